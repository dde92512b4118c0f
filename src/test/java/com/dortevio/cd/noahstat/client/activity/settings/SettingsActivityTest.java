/*
 * Exercises the settings screen and the screens it opens against the stub backend that AppDriver
 * serves: profile edits, password change, channel choice, web pages, auto login, logout and app
 * update. Results of child activities are fed back by hand with receiveResult, since Robolectric
 * does not deliver them on its own. Tests that change shared backend records (the admin user and
 * the update list) put them back in finally blocks, so later tests see the seed data.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.CoreApi;

import static com.dortevio.cd.noahstat.client.AccountSteps.click;
import static com.dortevio.cd.noahstat.client.AccountSteps.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each test that uses it logs in again as admin and opens settings from the main screen.
     */
    private static Activity settings() {
        return AccountSteps.settings(AppDriver.login("admin", "123456"));
    }

    @Test
    public void profileShowsTheAccountAndSavesNameAndPhone() {
        // The backend's own record for admin, so edits made through the screens show up in it, as
        // the checks at the end of the try block confirm.
        JsonObject admin = AppDriver.backend().user("admin");
        try {
            Activity info = click(settings(), R.id.as_profile_v);
            // The profile loads asynchronously, so the name is polled before the other fields are
            // read.
            assertTrue(AppDriver.waitFor(() -> "王建国".equals(text(info, R.id.aid_name_tv))));
            assertEquals("admin", text(info, R.id.aid_id_tv));
            assertEquals("13800000001", text(info, R.id.aid_cellphone_tv));

            Activity name = click(info, R.id.aui_user_name_ly);
            name.findViewById(R.id.amu_ok_btn).performClick();
            // An empty name is refused with a toast, and the screen stays open.
            assertEquals("姓名不能为空", AppDriver.lastToast());
            setText(name, R.id.amu_username_et, "王建");
            name.findViewById(R.id.amu_ok_btn).performClick();
            assertTrue(AppDriver.waitFor(name::isFinishing));
            // The finished child's result code and intent are handed to the profile screen by
            // hand. Without this the name field would keep its old value.
            shadowOf(info).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
            assertEquals("王建", text(info, R.id.aid_name_tv));

            Activity phone = click(info, R.id.aui_cellphone_ly);
            setText(phone, R.id.amc_cellphone_et, "13900000009");
            phone.findViewById(R.id.amc_ok_btn).performClick();
            assertTrue(AppDriver.waitFor(phone::isFinishing));
            shadowOf(info).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
            assertEquals("13900000009", text(info, R.id.aid_cellphone_tv));
            // Both changes reached the backend record, not only the screen.
            assertEquals("王建", admin.get("true_name").getAsString());
            assertEquals("13900000009", admin.get("cellPhone").getAsString());
        } finally {
            // Restores the seed values even when an assertion fails, because other tests read the
            // same record.
            admin.addProperty("true_name", "王建国");
            admin.addProperty("cellPhone", "13800000001");
        }
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        JsonObject admin = AppDriver.backend().user("admin");
        try {
            Activity info = click(settings(), R.id.as_profile_v);
            Activity pwd = click(info, R.id.aui_pwd_ly);
            // The checks run in this order: empty fields, then a repeat that does not match, each
            // answered at once by a toast, then a wrong old password, whose toast is awaited.
            pwd.findViewById(R.id.amp_ok_btn).performClick();
            assertEquals("密码不能为空", AppDriver.lastToast());
            setText(pwd, R.id.amp_old_pwd_et, "111111");
            setText(pwd, R.id.amp_new_pwd_et, "654321");
            setText(pwd, R.id.amp_new_pwd2_et, "654320");
            pwd.findViewById(R.id.amp_ok_btn).performClick();
            assertEquals("两次密码不同，请重新输入", AppDriver.lastToast());
            setText(pwd, R.id.amp_new_pwd2_et, "654321");
            pwd.findViewById(R.id.amp_ok_btn).performClick();
            assertTrue(AppDriver.waitFor(() -> "原密码错误".equals(AppDriver.lastToast())));
            // A wrong old password keeps the screen open and leaves the stored hash equal to that
            // of the original password.
            assertFalse(pwd.isFinishing());
            assertEquals(CoreApi.md5("123456"), CoreApi.passwordMd5(admin));

            setText(pwd, R.id.amp_old_pwd_et, "123456");
            pwd.findViewById(R.id.amp_ok_btn).performClick();
            assertTrue(AppDriver.waitFor(pwd::isFinishing));
            // After the right old password the screen closes and the stored hash matches the new
            // password.
            assertEquals(CoreApi.md5("654321"), CoreApi.passwordMd5(admin));
        } finally {
            admin.remove("password_md5");
        }
    }

    @Test
    public void channelChoiceIsSavedAndShownAgain() {
        Activity settings = settings();
        Activity channels = click(settings, R.id.channel_v);
        LinearLayout sales = channels.findViewById(R.id.sales_model_layout);
        LinearLayout acts = channels.findViewById(R.id.act_model_layout);
        // Child 1 is preselected in both rows before anything is tapped.
        assertTrue(sales.getChildAt(1).isSelected() && acts.getChildAt(1).isSelected());
        sales.getChildAt(3).performClick();
        acts.getChildAt(0).performClick();
        assertFalse(sales.getChildAt(1).isSelected() || acts.getChildAt(1).isSelected());
        // The stored flags equal the positions tapped: 3 for sales and 0 for activities.
        assertEquals(3, Config.getSalesChaneelFlag(channels));
        assertEquals(0, Config.getActsChaneelFlag(channels));

        // Reopening from the same settings screen shows the saved sales choice, child 3, labelled
        // 智慧实销.
        LinearLayout again = click(settings, R.id.channel_v).findViewById(R.id.sales_model_layout);
        assertTrue(again.getChildAt(3).isSelected());
        assertEquals("智慧实销", ((TextView) again.getChildAt(3).findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void helpPrivacyAndDeletionRowsOpenTheirPages() {
        Activity settings = settings();
        // The help row opens a web page at the fixed help address from NetUrl.
        assertEquals(NetUrl.GET_HELP_WORD, AccountSteps.webUrl(click(settings, R.id.as_help_v)));
        Activity privacy = click(settings, R.id.privacy_ly);
        // The privacy page sets its address asynchronously, so it is polled before being compared.
        assertTrue(AppDriver.waitFor(() -> AccountSteps.webUrl(privacy) != null));
        assertEquals("http://www.stats-vendor.example/agreement/privacy_v1.1.html", AccountSteps.webUrl(privacy));
        String notice = AppDriver.screenText(click(settings, R.id.delete_ly).getWindow().getDecorView());
        // The deletion row opens a notice whose text holds the heading and a contact number.
        assertTrue(notice, notice.contains("注销账号须知") && notice.contains("400-000-0000"));
    }

    @Test
    public void autoLoginOffForgetsTheCredentialsSoAnExpiredSessionEndsAtLogin() {
        // Logging in with auto login on stores the credentials in the config preferences.
        AccountSteps.submitLogin("admin", "123456", true);
        Activity settings = AccountSteps.settings(AppDriver.follow());
        SharedPreferences sp = settings.getSharedPreferences("config", 0);
        // The saved password is a 32-digit hex string, not the typed text.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", sp.getString("pwd", ""));
        try {
            settings.findViewById(R.id.as_autologin_siv).performClick();
            // Switching auto login off also clears both stored credentials.
            assertFalse(Config.getAutoLoginFlag(settings));
            assertFalse(sp.contains("username") || sp.contains("pwd"));

            // With sessions expired, the next request from the profile screen fails. The app then
            // shows the login screen with a toast and finishes both open screens.
            AppDriver.backend().expireSessions();
            Activity info = click(settings, R.id.as_profile_v);
            assertTrue(AppDriver.follow() instanceof LoginActivity);
            assertEquals("账号登录状态异常，请重新登录", AppDriver.lastToast());
            assertTrue(info.isFinishing() && settings.isFinishing());
        } finally {
            AccountSteps.reloginGuardOver();
        }
    }

    @Test
    public void logoutClosesTheScreensAndOpensLogin() {
        Activity main = AppDriver.login("admin", "123456");
        Activity settings = AccountSteps.settings(main);
        settings.findViewById(R.id.as_logout_v).performClick();
        // The right button of the confirmation dialog confirms. Both settings and the main screen
        // are finished on the way to login.
        AccountSteps.dialogWith("确定要退出登录吗").findViewById(R.id.dtb_right_btn).performClick();
        assertTrue(AppDriver.follow() instanceof LoginActivity);
        assertTrue(settings.isFinishing() && main.isFinishing());
    }

    @Test
    public void updateDownloadsTheNewerPackageAndInstallsItThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = settings();
        settings.findViewById(R.id.as_update_v).performClick();
        // With only the seed update record, the check finds nothing newer and says so in a toast.
        assertTrue(AppDriver.waitFor(() -> "当前已是最新版本".equals(AppDriver.lastToast())));

        JsonArray updates = AppDriver.backend().records("update");
        // A deep copy with a higher version is appended, so the seed record itself stays unchanged
        // and only the copy needs removing afterwards.
        JsonObject newer = updates.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("ver", "3.12.0");
        newer.addProperty("details", "<p>3.12.0 新增隐私协议</p>");
        updates.add(newer);
        try {
            settings.findViewById(R.id.as_update_v).performClick();
            // The update dialog shows the release notes of the appended record.
            assertTrue(AppDriver.waitFor(() -> AccountSteps.dialogWith("3.12.0 新增隐私协议") != null));
            Dialog notes = AccountSteps.dialogWith("新版本提示");
            notes.findViewById(R.id.dtb_right_btn).performClick();
            // The right button of the notes dialog leads to an install intent for the downloaded
            // package.
            Intent install = AccountSteps.nextIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is reached through the app's file provider as a content URI, not a file
            // path.
            assertEquals("content://com.dortevio.cd.noahstat.client.provider/files/NoahSalesClient.apk", install.getDataString());
            File apk = new File(settings.getFilesDir(), "NoahSalesClient.apk");
            // The downloaded file holds what the stub serves for that version: the package name
            // followed by the version.
            assertEquals("com.dortevio.cd.noahstat.client 3.12.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        } finally {
            // Runs even on failure, so the update check in other tests again finds no newer
            // version.
            updates.remove(newer);
        }
    }
}
