package com.dortevio.cd.noahstat.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account and settings tests share, on top of AppDriver. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Fills in and submits the login screen, privacy agreed, the auto-login box as given; returns the login screen. */
    public static LoginActivity submitLogin(String user, String pwd, boolean autoLogin) {
        AppDriver.backend();
        NetUrl.setServiceIndex(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.al_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.al_pwd_et)).setText(pwd);
        login.findViewById(R.id.privacy_cb).setSelected(true);
        login.findViewById(R.id.al_auto_login_cb).setSelected(autoLogin);
        login.findViewById(R.id.al_login_btn).performClick();
        return login;
    }

    /** Taps the view and returns the screen it starts. */
    public static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return AppDriver.follow();
    }

    /** Taps the settings button of MainActivity's top bar. */
    public static Activity settings(Activity main) {
        return click(main, R.id.btb_top_right_btn);
    }

    public static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The URL last given to the first web view of the screen. */
    public static String webUrl(Activity a) {
        return shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    public static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The shown dialog whose text contains the words. */
    public static Dialog dialogWith(String words) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppDriver.screenText(d.getWindow().getDecorView()).contains(words)) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the next started intent without building its activity. */
    public static Intent nextIntent() {
        final Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets BaseActivity's ten-second guard against repeated re-login run out. */
    public static void reloginGuardOver() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
