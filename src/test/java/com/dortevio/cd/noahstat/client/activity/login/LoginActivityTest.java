/*
 * Drives the login screen under Robolectric and checks what happens short of a successful login.
 * Empty fields or an unticked privacy box are refused on the spot, a wrong password shows the
 * server's own message, and an unreachable server gets a connection-failure toast. Each test
 * builds a fresh LoginActivity through tryLogin, which keeps it in the login field. The tests that
 * reach the server first start the local backend and select service index 0, so the login request
 * goes there.
 */
package com.dortevio.cd.noahstat.client.activity.login;

import android.widget.EditText;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.NetUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    /**
     * Builds and resumes a new screen each call, so the three attempts in one test do not share
     * field state. The privacy box is marked through setSelected, as AccountSteps and AppDriver do
     * too.
     */
    private void tryLogin(String user, String pwd, boolean agree) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.al_username_et)).setText(user);
        ((EditText) login.findViewById(R.id.al_pwd_et)).setText(pwd);
        login.findViewById(R.id.privacy_cb).setSelected(agree);
        login.findViewById(R.id.al_login_btn).performClick();
    }

    @Test
    public void refusesEmptyFieldsAndUntickedPrivacyWithoutAsking() {
        tryLogin("", "secret", true);
        assertEquals("用户名不能为空", AppDriver.lastToast());
        tryLogin("zhang", "", true);
        assertEquals("密码不能为空", AppDriver.lastToast());
        tryLogin("zhang", "secret", false);
        assertEquals("登录前请先阅读并同意相关协议", AppDriver.lastToast());
        // None of the three refusals may start another screen or close the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(false, login.isFinishing());
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndStays() {
        AppDriver.backend();
        NetUrl.setServiceIndex(0);
        tryLogin("admin", "654321", true);
        // waitFor returns false on timeout without failing, so the assertEquals that follows is
        // what fails if the toast never comes.
        AppDriver.waitFor(() -> "用户名或密码错误".equals(AppDriver.lastToast()));
        assertEquals("用户名或密码错误", AppDriver.lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsToldAsSuch() throws Exception {
        AppDriver.backend();
        NetUrl.setServiceIndex(0);
        // Takes a free port from a socket that is closed again at once, so nothing listens there,
        // and names it as the HTTP proxy port.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        try {
            tryLogin("admin", "123456", true);
            AppDriver.waitFor(() -> AppDriver.lastToast() != null);
            assertEquals("服务器连接失败", AppDriver.lastToast());
        } finally {
            // Calling backend() again points the app's HTTP back at the running backend, so later
            // tests in this JVM are not left with the dead port.
            AppDriver.backend();
        }
    }
}
