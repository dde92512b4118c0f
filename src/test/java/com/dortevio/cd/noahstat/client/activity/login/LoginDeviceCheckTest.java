/*
 * Covers what follows a correct password when the account may not simply log in from this device.
 * Under test are the SMS check screen with its wrong-code and right-code round trip, the notice
 * for a user with no phone number, the review notice that dials a number, and the hidden server
 * switch behind taps on the version label. The texted code is read from the backend's log.
 * Dialling is checked through the ACTION_DIAL intent the app starts.
 */
package com.dortevio.cd.noahstat.client.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceCheckTest {

    @Test
    public void otherDeviceChecksTheTextedCodeThenOffersToCallTheAdministrator() {
        // AppDriver.login returns whichever screen the login starts; for this account it is the
        // SMS check screen, and it shows the phone number masked.
        Activity sms = AppDriver.login("sales01", "abc123");
        assertTrue(sms instanceof LoginSMSCheckActivity);
        assertTrue(AppDriver.screenText(sms.getWindow().getDecorView()).contains("138****002"));

        sms.findViewById(R.id.alc_get_msg_tv).performClick();
        assertTrue(AppDriver.waitFor(() -> "验证码已发送".equals(AppDriver.lastToast())));
        String code = "";
        // Scans the whole backend log and keeps the last six characters of the last matching line.
        // The code stays empty if no such line was logged.
        for (String line : AppDriver.backend().log()) {
            code = line.startsWith("SMS to 13800000002: 验证码 ") ? line.substring(line.length() - 6) : code;
        }

        // Enters a code sure to differ from the real one: 000000, unless the sent code is itself
        // 000000, in which case 111111.
        AccountSteps.setText(sms, R.id.alc_login_check_et, code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.alc_check_code_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> "验证码错误".equals(AppDriver.lastToast())));

        AccountSteps.setText(sms, R.id.alc_login_check_et, code);
        sms.findViewById(R.id.alc_check_code_btn).performClick();
        // The dialog is found by the administrator's number in its text; its right button starts
        // the dial intent and must also finish the SMS screen.
        assertTrue(AppDriver.waitFor(() -> AccountSteps.dialogWith("13800000001") != null));
        AccountSteps.dialogWith("13800000001").findViewById(R.id.dtb_right_btn).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void userWithoutCellphoneGetsTheNoticeAndStays() {
        // Here the dialog is the only outcome: no new screen is started and the login screen stays
        // open.
        LoginActivity login = AccountSteps.submitLogin("nophone", "123456", false);
        assertTrue(AppDriver.waitFor(() -> AccountSteps.dialogWith("尚未绑定手机号") != null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void reviewNoticeShowsThePhoneAndDialsIt() {
        AppDriver.backend();
        // Opens the review screen straight from an intent carrying the phone extra, without going
        // through login. backend() still runs first, so that caches left by an earlier test are
        // emptied.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginTelCheckActivity.class);
        Activity notice = AppDriver.open(intent.putExtra("phone", "13800000001"));
        String text = AppDriver.screenText(notice.getWindow().getDecorView());
        assertTrue(text, text.contains("审核提示") && text.contains("13800000001"));
        notice.findViewById(R.id.altc_call_up_btn).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void sixTapsOnTheVersionSwitchTheServer() {
        AppDriver.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView version = login.findViewById(R.id.al_version_tv);
        try {
            // Five taps must open nothing; only the sixth opens the server list.
            for (int i = 0; i < 5; i++) {
                version.performClick();
            }
            assertNull(ShadowDialog.getLatestDialog());
            version.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            ListView items = dialog.getListView();
            // Picks the entry at index 2 and confirms. Idling the looper lets the choice take
            // effect before NetUrl.LOGIN, the saved index and the version label are checked.
            items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://api-test.edu-platform.example/salestat/userLogin?username=%s&password=%s&devicecode=%s",
                    NetUrl.LOGIN);
            assertEquals(2, Config.getServiceIndex(login));
            assertEquals("优学统计-test-3.11.0", version.getText().toString());
        } finally {
            // The service index is process-wide, so it is put back to 0 whether or not the
            // assertions pass, keeping later tests on the first server.
            NetUrl.setServiceIndex(0);
        }
    }
}
