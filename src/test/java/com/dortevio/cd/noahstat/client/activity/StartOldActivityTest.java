/*
 * Launches the splash activity against AppDriver's backend and checks where it leads next. If the
 * update check cannot connect, it shows the version label and moves on to login. With auto-login
 * saved in preferences it goes straight to main, and when the backend lists a newer version it
 * shows the update dialog. Each test calls backend() before launching, and pointBack calls it
 * again after every test.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.Manifest;
import android.content.Context;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOldActivityTest {

    @After
    public void pointBack() {
        // Runs after each test, including the one that sets http.proxyPort.
        AppDriver.backend();
    }

    @Test
    public void splashShowsVersionThenLoginWhenUpdateCheckFails() throws Exception {
        AppDriver.backend();
        int deadPort;
        // Binding port 0 lets the system pick a free port; the try-with-resources closes the
        // socket, so nothing listens there afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // With the proxy port set to that closed port, the update check's HTTP request cannot
        // connect, the case the test's name covers.
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        // Storage permission is granted before setup so the splash does not stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StartOldActivity start = Robolectric.buildActivity(StartOldActivity.class).setup().get();
        assertEquals("优学统计 V3.11.0", ((TextView) start.findViewById(R.id.as_version_tv)).getText().toString());

        assertTrue(AppDriver.follow() instanceof LoginActivity);
    }

    private StartOldActivity launch() {
        AppDriver.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so its start-up work begins
        // before this returns.
        return Robolectric.buildActivity(StartOldActivity.class).setup().get();
    }

    @Test
    public void savedAutoLoginOpensMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_login", true).putString("username", "admin").putString("pwd", "e10adc3949ba59abbe56e057f20f883e").commit();
        launch();
        assertTrue(AppDriver.follow() instanceof MainActivity);
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        JsonArray updates = AppDriver.backend().data().getAsJsonArray("update");
        // deepCopy keeps the ver change off the existing record, so only the added copy is newer.
        JsonObject newer = updates.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("ver", "3.12.0");
        updates.add(newer);
        try {
            launch();
            // Waits until some shown dialog is still showing and its window text contains the
            // new-version prompt.
            assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                    d -> d.isShowing() && AppDriver.screenText(d.getWindow().getDecorView()).contains("发现新版本，是否现在更新？"))));
        } finally {
            // Removing the copy in finally restores the update list even when the assertion fails.
            updates.remove(newer);
        }
    }
}
