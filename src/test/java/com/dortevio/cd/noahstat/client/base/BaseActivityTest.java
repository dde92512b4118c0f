/*
 * Checks silent re-login. After a login that keeps its credentials, the backend stub expires every
 * session. Opening the profile screen must then make the app log in again and repeat the failed
 * request, without closing either activity. The stub's request log, read from a mark taken before
 * the click, shows the order of the calls.
 */
package com.dortevio.cd.noahstat.client.base;

import android.app.Activity;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AccountSteps;
import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void expiredSessionLogsInAgainWithTheSavedCredentialsAndRepeatsTheRequest() {
        AccountSteps.submitLogin("admin", "123456", true);
        Activity main = AppDriver.follow();
        // Waits until the model list has loaded, so that its requests fall before the mark taken
        // below.
        assertTrue(AppDriver.waitFor(() -> !Statics.sModels.isEmpty()));
        Activity settings = AccountSteps.settings(main);
        BackendStub stub = AppDriver.backend();
        stub.expireSessions();
        // Only requests made after this mark are counted.
        int before = stub.log().size();
        try {
            Activity info = AccountSteps.click(settings, R.id.as_profile_v);
            TextView name = info.findViewById(R.id.aid_name_tv);
            assertTrue(AppDriver.waitFor(() -> "王建国".equals(name.getText().toString())));
            List<String> log = stub.log().subList(before, stub.log().size());
            // Exactly three requests are expected: the profile query that meets the expired
            // session, one login, then the same query again. The joined log is the failure
            // message.
            assertEquals(String.join("\n", log), 3, log.size());
            assertTrue(log.get(0).endsWith("queryPersonInfo") && log.get(1).endsWith("userLogin") && log.get(2).endsWith("queryPersonInfo"));
            assertTrue(!info.isFinishing() && !main.isFinishing());
        } finally {
            // This runs even when an assertion fails, so the re-login state left by this test does
            // not leak into other tests.
            AccountSteps.reloginGuardOver();
        }
    }
}
