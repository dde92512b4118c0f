/*
 * Covers the splash's update path, with a newer update record added to the backend before each
 * test and removed in finally. One test leaves storage ungranted at launch, answers the permission
 * request with a grant, and still expects the update dialog. The other accepts the dialog and
 * expects several outcomes: a logged download request, a failure toast, a move to login, and no
 * APK left in the files directory.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOldUpdateTest {

    /** Adds an update record newer than this build; the caller removes it. */
    private static JsonObject newerUpdate() {
        // The returned array is the backend's live update list, so adding to it changes what the
        // app is served until the record is removed.
        JsonArray updates = AppDriver.backend().records("update");
        // A deep copy of the first record, so raising ver to 3.12.0 leaves the original record as
        // it was.
        JsonObject newer = updates.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("ver", "3.12.0");
        updates.add(newer);
        return newer;
    }

    @Test
    public void grantingStorageOnTheFirstStartStillChecksForUpdates() {
        JsonObject newer = newerUpdate();
        try {
            StartOldActivity start = Robolectric.buildActivity(StartOldActivity.class).setup().get();
            // With storage not granted beforehand, setup leads the splash to request permissions;
            // that request is read back here.
            ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
            // Returning the splash's own request code and permissions with a grant stands for the
            // user allowing the request.
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(AppDriver.waitFor(() -> AccountSteps.dialogWith("发现新版本") != null));
        } finally {
            AppDriver.backend().records("update").remove(newer);
        }
    }

    @Test
    public void startDownloadsTheNewerPackageAndRefusesOneNotSignedAsThisApp() {
        JsonObject newer = newerUpdate();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity start = Robolectric.buildActivity(StartOldActivity.class).setup().get();
            assertTrue(AppDriver.waitFor(() -> AccountSteps.dialogWith("发现新版本") != null));
            // The log size is taken before the tap, so only requests made after it are searched
            // below.
            int before = AppDriver.backend().log().size();
            // The dialog's right button accepts the update.
            AccountSteps.dialogWith("发现新版本").findViewById(R.id.dtb_right_btn).performClick();

            assertTrue(AppDriver.follow() instanceof LoginActivity);
            // By the test's name, the downloaded package is not signed as this app, and the splash
            // reports it as a failed download.
            assertEquals("下载更新文件失败!", AppDriver.lastToast());
            assertTrue(AppDriver.backend().log().subList(before, AppDriver.backend().log().size())
                    .contains("GET www.stats-vendor.example/download/NoahSalesClient.apk"));
            // No APK is left in the app's files directory after the download is refused.
            assertFalse(new File(start.getFilesDir(), "NoahSalesClient.apk").exists());
        } finally {
            AppDriver.backend().records("update").remove(newer);
        }
    }
}
