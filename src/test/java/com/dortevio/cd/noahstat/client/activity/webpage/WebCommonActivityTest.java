/*
 * Checks that the top-right text button on the activations screen opens a web page whose URL
 * carries the logged-in user's phone number as phoneNumber.
 */
package com.dortevio.cd.noahstat.client.activity.webpage;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCommonActivityTest {

    @Test
    public void activationsWebIconOpensTheStatisticsPageForTheUsersPhone() {
        Activity active = AppDriver.openRow(AppDriver.login("admin", "123456"), "小机激活数据");
        active.findViewById(R.id.bar_top_right_text_btn).performClick();
        // follow returns the activity that the click above started.
        Activity web = AppDriver.follow();
        ViewGroup content = web.findViewById(android.R.id.content);
        // The WebView is found by position, as the first child of the first child of the content
        // frame. A change in how the page nests its views breaks this lookup.
        WebView view = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("https://release.salesportal.example/market/statistic_mobile/#/?phoneNumber=13800000001",
                shadowOf(view).getLastLoadedUrl());
    }
}
