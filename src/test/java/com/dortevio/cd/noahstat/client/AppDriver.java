package com.dortevio.cd.noahstat.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.machine.TerminalMachineResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as its host would: the backend stand-in in this JVM, the paused main looper
 * idled while requests are out, each started activity built from its intent.
 */
public final class AppDriver {

    public static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static BackendStub sStub;
    private static Application sApp;
    private static final List<RequestQueue> sQueues = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Starts the stand-in once per JVM and points the app's HTTP at it; gives the device its id. At a test's first
     * call empties the app's process-wide caches, which outlive a test in this JVM but are empty in a newly started app.
     */
    public static BackendStub backend() {
        if (sApp != RuntimeEnvironment.getApplication()) {
            sApp = RuntimeEnvironment.getApplication();
            Statics.sModels.clear();
            Statics.sModelIdMap.clear();
            Statics.sModelNameMap.clear();
            Statics.sHoliday.clear();
            Statics.sHolidayInfoMap.clear();
            Statics.selectedMachineVersionProduct = new TerminalMachineResult.MachineInfo();
            for (RequestQueue queue : sQueues) { // nor does a finished test's request answer into the next test
                queue.cancelAll(request -> true);
                queue.stop();
            }
            sQueues.clear();
        }
        if (sStub == null) {
            try {
                sStub = BackendStub.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        BackendStub.pointAppHere(sStub.port());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return sStub;
    }

    /** Runs the main looper, moving its clock on, until the condition holds or about ten seconds have passed. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the next activity the app starts and creates it, as the system would. */
    public static Activity follow() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (next[0] == null) {
            return null;
        }
        return open(next[0]);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (controller.get() instanceof BaseActivity) {
                oneAtATime((BaseActivity) controller.get());
            }
            Activity activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the screen the request queue Volley.newRequestQueue would, but with one network thread, so that answers
     * come in the order asked, as the stand-in answers them (with several threads a late answer to an earlier request
     * can overwrite a later one's, at random).
     */
    private static void oneAtATime(BaseActivity screen) throws ReflectiveOperationException {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()), 1);
        queue.start();
        sQueues.add(queue);
        Field field = BaseActivity.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        field.set(screen, queue);
    }

    /** Logs in through the login screen, privacy box ticked, and returns the screen that follows (MainActivity). */
    public static Activity login(String username, String password) {
        backend();
        NetUrl.setServiceIndex(0);
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.al_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.al_pwd_et)).setText(password);
        login.findViewById(R.id.privacy_cb).setSelected(true);
        login.findViewById(R.id.al_login_btn).performClick();
        return follow();
    }

    /** Taps the row of MainActivity (or another menu screen of act_main) titled so, and returns the screen it opens. */
    public static Activity openRow(Activity menu, String title) {
        ListView list = menu.findViewById(R.id.am_main_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (screenText(row).contains(title)) {
                list.performItemClick(row, i, i);
                return follow();
            }
        }
        throw new AssertionError("no row " + title + " in " + menu.getClass().getSimpleName());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of every shown TextView (buttons and fields too) of a window, one line each. */
    public static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Ends the views' entry animations, which hand-drawn frames never move on. */
    private static void endAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws a window into a PNG file (needs native graphics). */
    public static void savePng(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap)); // starts the layout animations
        endAnimations(root);
        bitmap.eraseColor(0);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
