package com.dortevio.cd.noahstat.client;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.dortevio.cd.noahstat.client.activity.StartOldActivity;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the launcher under Robolectric, its host here, with the backend stand-in
 * running, waits for the login screen, prints its visible text and saves a PNG of it to target/screen.png.
 * Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(StartOldActivity.class).setup().get();
        Activity next = AppDriver.follow();
        if (next != null) {
            screen = next;
        }
        if (!(screen instanceof LoginActivity)) {
            System.out.println("Not on the login screen: " + screen.getClass().getSimpleName());
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.print(AppDriver.screenText(root));
        File png = new File("target/screen.png");
        AppDriver.savePng(root, png);
        System.out.println("Screen saved to " + png.getPath());
    }
}
