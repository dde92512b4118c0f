package com.dortevio.cd.noahstat.client.activity;

import android.Manifest;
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

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOldActivityTest {

    @After
    public void pointBack() {
        AppDriver.backend();
    }

    @Test
    public void splashShowsVersionThenLoginWhenUpdateCheckFails() throws Exception {
        AppDriver.backend();
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StartOldActivity start = Robolectric.buildActivity(StartOldActivity.class).setup().get();
        assertEquals("优学统计 V3.11.0", ((TextView) start.findViewById(R.id.as_version_tv)).getText().toString());

        assertTrue(AppDriver.follow() instanceof LoginActivity);
    }
}
