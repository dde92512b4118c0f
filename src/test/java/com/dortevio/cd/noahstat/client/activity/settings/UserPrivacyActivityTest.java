/*
 * Checks the privacy agreement page opened from the login screen. The consent dialog keeps
 * appearing until the current agreement version is accepted: declining closes the page, and
 * accepting stores the version and the agreement flag.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.app.Activity;
import android.app.Dialog;

import com.blankj.utilcode.util.SPUtils;
import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.engine.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserPrivacyActivityTest {

    /**
     * Builds a fresh login screen on each call, opens its privacy link and checks that the page
     * shows the newest agreement.
     */
    private static Activity openFromLogin() {
        AppDriver.backend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity page = AccountSteps.click(login, R.id.privacy_tv);
        // The default of true makes a missing extra fail this check, so the login screen must pass
        // false explicitly.
        assertFalse(page.getIntent().getBooleanExtra("is_show_disagree", true));
        assertTrue(AppDriver.waitFor(() -> AccountSteps.webUrl(page) != null));
        assertEquals("http://www.stats-vendor.example/agreement/privacy_v1.1.html", AccountSteps.webUrl(page));
        return page;
    }

    @Test
    public void loginLinkShowsTheNewestAgreementAndAsksConsentUntilItsVersionIsAgreed() {
        Activity page = openFromLogin();
        // The left button declines: the page closes and the stored agreement flag is false.
        AccountSteps.dialogWith("《用户隐私政策》").findViewById(R.id.dtb_left_btn).performClick();
        assertTrue(page.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("is_agree_user_privacy", true));

        page = openFromLogin();
        Dialog consent = AccountSteps.dialogWith("《用户隐私政策》");
        consent.findViewById(R.id.dtb_right_btn).performClick();
        // Accepting closes the dialog but keeps the page open.
        assertFalse(consent.isShowing() || page.isFinishing());
        assertEquals("1.1", Config.getPrivacyVersion(page));
        assertTrue(SPUtils.getInstance().getBoolean("is_agree_user_privacy", false));

        openFromLogin();
        // Once version 1.1 is agreed, opening the page again shows no consent dialog.
        assertNull(AccountSteps.dialogWith("《用户隐私政策》"));
    }
}
