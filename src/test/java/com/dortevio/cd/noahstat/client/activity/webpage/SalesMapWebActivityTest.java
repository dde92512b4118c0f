/*
 * Checks two web map screens. Opening the map row after login loads a URL that carries the user's
 * id, and calling backFromH5 through the page's JavaScript bridge makes the activity finish. The
 * first screen is reached through the main list. The second is started directly by an intent.
 */
package com.dortevio.cd.noahstat.client.activity.webpage;

import android.app.Activity;
import android.content.Intent;

import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesMapWebActivityTest {

    @Test
    public void mapPagesOpenForTheUserAndCloseOnBackFromH5() {
        // login returns the main activity, and openRow taps the row with this label and returns
        // the screen that the tap starts.
        Activity map = AppDriver.openRow(AppDriver.login("admin", "123456"), "销售作战室");
        assertEquals("https://release.salesportal.example/edu-market-mobile/salemap/?userid=1001", AccountSteps.webUrl(map));
        ((SalesMapWebActivity.SalesMapInterface) shadowOf(AccountSteps.webView(map.getWindow().getDecorView()))
                .getJavascriptInterface("androidInterface")).backFromH5();
        // backFromH5 is called through the bridge just above, which is looked up on the WebView
        // shadow under the name the screen registered. The two screens use different names,
        // "androidInterface" and "android".
        assertTrue(map.isFinishing());

        // This intent has no extras, so the userid in this screen's URL cannot come from the
        // intent.
        Activity x5 = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SalesMapWebNewActivity.class));
        assertEquals("http://market.salesportal.example/salemap/index.html?userid=1001", AccountSteps.webUrl(x5));
        ((SalesMapWebNewActivity.SalesMapInterface) shadowOf(AccountSteps.webView(x5.getWindow().getDecorView()))
                .getJavascriptInterface("android")).backFromH5();
        assertTrue(x5.isFinishing());
    }
}
