/*
 * Gives the app's screens a common base: it wraps each screen's layout in a shared base layout
 * that holds top-bar ViewStubs and date panels, and sends every HTTP call through one lazily
 * created Volley queue per screen. A response whose msgCode is 314 starts a silent re-login with
 * the saved credentials and then replays the original request. If that re-login fails, the logout
 * action is broadcast, and every live BaseActivity, through its BaseReceiver, finishes and clears
 * the login flag. Login state and user data are kept in BaseApplication, so all screens share
 * them. setContentView must run before setTopBarView or setTopDateView, because both look up views
 * inside the base layout.
 */
package com.dortevio.cd.noahstat.client.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;
import com.dortevio.cd.noahstat.client.ui.XProgressDialog;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.NetUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.engine.Config;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

    /**
     * Created lazily by showXProgressDialog and set back to null on each dismiss, so the next show
     * builds a fresh dialog.
     */
    private XProgressDialog mProgressDialog;

    /**
     * Bound to the thread that constructs the activity; it backs post, postDelayed and removePost,
     * and also the reset of the re-login cooldown.
     */
    private Handler mHandler = new Handler();

    /**
     * True from onResume until onStop; showToast checks it so nothing is toasted while the screen
     * is not visible.
     */
    private boolean bShowing = false;

    /**
     * Created on the first request by getRequestQueue and stopped in onDestroy; it stays null if
     * the screen never sends a request, which cancelAllRequest and onDestroy both check.
     */
    private RequestQueue mRequestQueue;

    /**
     * Maps each top-bar ViewStub id to the view it inflated, because a ViewStub can be inflated
     * only once; a later setTopBarView call with the same style reuses the cached view.
     */
    private HashMap<Integer, View> mTopBarCache;

    /**
     * A single Toast is reused, so a new message replaces the text on screen instead of queueing
     * another toast.
     */
    private Toast mToast;

    private BaseReceiver mBaseReceiver;

    /**
     * These views are assigned only by setTopBarView and setTopDateView and stay null until one of
     * them has run.
     */
    protected View backBtn;
    protected ImageView rightImg;
    protected ImageView addDateBtn;
    protected TextView leftTextView, rightTextView, textView;

    protected LinearLayout curDateLayout, comDateLayout;
    protected TextView curDateS, curDateE, curDateChiS, comDateChiE;
    protected TextView comDateS, comDateE,curDateChiE, comDateChiS;

    /**
     * The top bar currently in use; switching to another style hides this one.
     */
    private View mTopBarView;

    /**
     * Static, so it is shared by all screens: it is set when a re-login starts and cleared 10 s
     * later, and a further 314 inside that window counts as a failed re-login instead of starting
     * another.
     */
    private static boolean sbHasReLogin = false;

    //requests the model list up front when already logged in
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        asyncInit();
        super.onCreate(savedInstanceState);
        // The receiver listens for Config.BROADCAST_LOGOUT, so a logout broadcast sent from any
        // screen also finishes this one; onDestroy unregisters it.
        mBaseReceiver = new BaseReceiver();
        IntentFilter filter = new IntentFilter(Config.BROADCAST_LOGOUT);
        registerReceiver(mBaseReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the queue stops, so no response listener runs
        // against the destroyed screen.
        cancelAllRequest();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        unregisterReceiver(mBaseReceiver);
        super.onDestroy();
    }

    private void setTransparent() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void asyncInit() {
        if(isLogined()) {
            // The model list is requested only while the shared Statics.sModels is still empty, so
            // screens created later do not fetch it again.
            if(Statics.sModels.isEmpty()) {
                Statics.requestModels(this);
            }
        }
    }

    public void showInputMethod(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && im != null) {
            im.showSoftInput(view, 0);
        }
    }

    /**
     * bgAlpha is the whole window's alpha, from 0.0 transparent to 1.0 opaque; for example, 0.5
     * fades the screen while something is shown over it, and 1.0 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        Window wd = getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.alpha = bgAlpha;
        wd.setAttributes(lp);
        wd.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //base view
    @Override
    public void setContentView(int layoutResID) {
        // The screen's own layout is added into ab_root_layout of act_base and fills it, so the
        // top-bar stubs and date panels of the base layout sit alongside the screen content.
        View baseView = LayoutInflater.from(this).inflate(R.layout.act_base, null);
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        ViewGroup viewGroup = (ViewGroup) baseView.findViewById(R.id.ab_root_layout);
        viewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(baseView);
    }

    /**
     * The date views live in the base layout, so this must follow setContentView; a null listener
     * leaves that panel's click handling as it was, and GONE makes the comparison panel take no
     * space.
     */
    public void setTopDateView(boolean isShowComLayout, View.OnClickListener curLayoutListener, View.OnClickListener comLayoutListener) {
        curDateS = (TextView) findViewById(R.id.current_date_tv);
        curDateE = (TextView) findViewById(R.id.current_date_e_tv);
        curDateChiS = (TextView) findViewById(R.id.current_date_chi_tv);
        curDateChiE = (TextView) findViewById(R.id.current_date_e_chi_tv);
        addDateBtn = (ImageView) findViewById(R.id.add_btn);
        comDateS = (TextView) findViewById(R.id.compare_date_tv);
        comDateE = (TextView) findViewById(R.id.compare_date_e_tv);
        comDateChiS = (TextView) findViewById(R.id.compare_date_chi_tv);
        comDateChiE = (TextView) findViewById(R.id.compare_date_e_chi_tv);

        curDateLayout = (LinearLayout) findViewById(R.id.current_date_layout);
        comDateLayout = (LinearLayout) findViewById(R.id.compare_date_layout);
        if (curLayoutListener != null) {
            curDateLayout.setOnClickListener(curLayoutListener);
        }
        if (comLayoutListener != null) {
            comDateLayout.setOnClickListener(comLayoutListener);
        }
        if (isShowComLayout)
            comDateLayout.setVisibility(View.VISIBLE);
        else comDateLayout.setVisibility(View.GONE);
    }

    /**
     * A null or empty argument leaves that end's text unchanged, so one end can be updated alone;
     * each date is shown both as given and through Utils.getChiMonthAndDay. setTopDateView must
     * have run first, because it fills these fields.
     */
    public void setCurrentDate(String date_s, String date_e) {
        if(!TextUtils.isEmpty(date_s)) {
            curDateS.setText(date_s);
            curDateChiS.setText(Utils.getChiMonthAndDay(date_s));
        }

        if(!TextUtils.isEmpty(date_e)) {
            curDateE.setText(date_e);
            curDateChiE.setText(Utils.getChiMonthAndDay(date_e));
        }
    }

    /**
     * Works the same way as setCurrentDate for the comparison panel, and also depends on
     * setTopDateView having filled the fields.
     */
    public void setCompareDate(String date_s, String date_e) {
        if(!TextUtils.isEmpty(date_s)) {
            comDateS.setText(date_s);
            comDateChiS.setText(Utils.getChiMonthAndDay(date_s));
        }
        if(!TextUtils.isEmpty(date_e)) {
            comDateE.setText(date_e);
            comDateChiE.setText(Utils.getChiMonthAndDay(date_e));
        }
    }

    /**
     * This style has a back button, a title and a text button on the right, and comes from stub
     * ab_top_vs; a null backListener makes the back button finish the screen.
     */
    public void setTopBarView(boolean showBackBtn, View.OnClickListener backListener, String middleTitle,
                              String rightText, View.OnClickListener rightListener) {
        if (mTopBarCache == null) {
            mTopBarCache = new HashMap<>();
        }
        // The stub is inflated the first time only; after that the cached view is returned,
        // because inflating a stub a second time is not possible.
        View view = mTopBarCache.get(R.id.ab_top_vs);
        if (view == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs);
            view = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs, view);
        }
        // If a different style was shown before, that bar is hidden and this one is made visible,
        // so only one top bar is on screen at a time.
        if (mTopBarView != null && mTopBarView != view) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = view;
            mTopBarView.setVisibility(View.VISIBLE);
        } else {
            mTopBarView = view;
        }

        backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);

        if (showBackBtn) {
            if (backListener == null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                backBtn.setOnClickListener(backListener);
            }
        } else {
            backBtn.setVisibility(View.GONE);
        }

        textView = (TextView) mTopBarView.findViewById(R.id.btb_top_title_tv);
        // An empty title hides the title view; an empty rightText hides the right button and
        // leaves its listener unset.
        if(! TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
        } else {
            textView.setVisibility(View.GONE);
        }

        rightTextView = (TextView) mTopBarView.findViewById(R.id.btb_top_right_btn);
        if(! TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(rightListener);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * This style has a text button on the left instead of a back arrow and comes from stub
     * ab_top_vs2; an empty leftBtnText hides that button, and no finish() default is supplied.
     */
    public void setTopBarView(String leftBtnText, View.OnClickListener leftListener, String middleTitle,
                              String rightText, View.OnClickListener rightListener) {
        if (mTopBarCache == null) {
            mTopBarCache = new HashMap<>();
        }
        View view = mTopBarCache.get(R.id.ab_top_vs2);
        if (view == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs2);
            view = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs2, view);
        }
        if (mTopBarView != null && mTopBarView != view) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = view;
            mTopBarView.setVisibility(View.VISIBLE);
        } else {
            mTopBarView = view;
        }
        leftTextView = (TextView) mTopBarView.findViewById(R.id.btb_top_left_btn);
        if(! TextUtils.isEmpty(leftBtnText)) {
            leftTextView.setText(leftBtnText);
            leftTextView.setOnClickListener(leftListener);
        } else {
            leftTextView.setVisibility(View.GONE);
        }

        textView = (TextView) mTopBarView.findViewById(R.id.btb_top_title_tv);
        if(! TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
        } else {
            textView.setVisibility(View.GONE);
        }

        rightTextView = (TextView) mTopBarView.findViewById(R.id.btb_top_right_btn);
        if(! TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(rightListener);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * This style has an image on the right and comes from stub ab_top_vs3; resource ids are
     * positive, so rightImgRes 0 (or below) means no image and hides the view.
     */
    public void setTopBarView(boolean showBackBtn, View.OnClickListener backListener, String middleTitle,
                              int rightImgRes, View.OnClickListener rightListener) {
        if (mTopBarCache == null) {
            mTopBarCache = new HashMap<>();
        }
        View view = mTopBarCache.get(R.id.ab_top_vs3);
        if (view == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.ab_top_vs3);
            view = viewStub.inflate();
            mTopBarCache.put(R.id.ab_top_vs3, view);
        }
        if (mTopBarView != null && mTopBarView != view) {
            mTopBarView.setVisibility(View.GONE);
            mTopBarView = view;
            mTopBarView.setVisibility(View.VISIBLE);
        }else {
            mTopBarView = view;
        }

        backBtn = mTopBarView.findViewById(R.id.btb_top_left_btn);

        if (showBackBtn) {
            if (backListener == null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                backBtn.setOnClickListener(backListener);
            }
        } else {
            backBtn.setVisibility(View.GONE);
        }

        textView = (TextView) mTopBarView.findViewById(R.id.btb_top_title_tv);
        if(! TextUtils.isEmpty(middleTitle)) {
            textView.setText(middleTitle);
        } else {
            textView.setVisibility(View.GONE);
        }

        rightImg = (ImageView) mTopBarView.findViewById(R.id.btb_top_right_btn);
        if(rightImgRes > 0) {
            rightImg.setImageResource(rightImgRes);
            rightImg.setOnClickListener(rightListener);
        } else {
            rightImg.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the title of whichever top bar is current, and does nothing before any setTopBarView
     * call.
     */
    protected void setTopTitle(String title) {
        if (mTopBarView != null) {
            TextView textView = (TextView) mTopBarView.findViewById(R.id.btb_top_title_tv);
            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    public void showToast(String str) {
        // Returns without showing anything while the screen is not visible or the text is empty.
        if (!isShowing()) return;
        if (TextUtils.isEmpty(str)) return;
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    protected void showToast(int strRes) {
        showToast(getString(strRes));
    }

    public void clearCookieStore() {
        BaseApplication application = (BaseApplication) getApplication();
        application.clearCookieStore();
    }

    /**
     * Storing a user also marks the application as logged in, so callers need no separate
     * setLogined(true).
     */
    public void setGUser(GUser user, String gUserStr) {
        BaseApplication application = (BaseApplication) getApplication();
        application.setGUser(user,gUserStr);
        application.setLogined(true);
    }

    public GUser getGUser() {
        BaseApplication application = (BaseApplication) getApplication();
        return application.getGUser();
    }

    public void setLogined(boolean isLogined) {
        BaseApplication application = (BaseApplication) getApplication();
        application.setLogined(isLogined);
    }

    public boolean isLogined() {
        BaseApplication application = (BaseApplication) getApplication();
        return application.isLogined();
    }

    /**
     * synchronized so that concurrent first calls cannot create two queues.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * for a request
     * @param url
     * @param listener
     * @param errorListener
     * @return
     */
    public StringRequest requestString(final String url, final Response.Listener<String> listener,
                                       final Response.ErrorListener errorListener) {
        // The default timeout is 120 * 1000 = 120000 ms.
        return requestString(url, listener, errorListener, 120 * 1000);
    }

    /**
     * for a request and set timeout time
     * @param url
     * @param listener
     * @param errorListener
     * @param timeOut
     * @return
     */
    public StringRequest requestString(final String url, final Response.Listener<String> listener,
                                       final Response.ErrorListener errorListener, int timeOut) {
        // the query may carry credentials, so only the path is logged
        int queryStart = url != null ? url.indexOf('?') : -1;
        Debug.log("url-->" + (queryStart >= 0 ? url.substring(0, queryStart) : url));
        // Volley's StringRequest with only a URL issues a GET and delivers the body as a String on
        // the main thread.
        StringRequest sq = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Debug.log(s);
                //314重登陆
                try {
                    // A body that is not JSON or has no msgCode raises JSONException and falls
                    // through to the caller's listener unchanged.
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    // On 314 the caller's listener is not called now; it receives the replayed
                    // response after autoReLogin succeeds.
                    if (msgCode == 314) {//重登陆
                        autoReLogin(url, listener, errorListener);
                        return;
                    }
                } catch (JSONException e) {
                }
                if (listener != null) {
                    listener.onResponse(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = "网络访问失败";
                // Each Volley error class maps to a fixed message, and the caller receives a new
                // VolleyError carrying only that message, without the original cause.
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError or it would never be reached.
                if (volleyError instanceof TimeoutError) {// time out
                    error =  "网络请求超时";
                } else if (volleyError instanceof NoConnectionError) {
                    // With the network down a toast is shown and the error keeps the default
                    // message; with a connection present, the server is reported as unreachable.
                    if (!NetUtils.isNetConnected(getApplicationContext()))  {
                        showToast("网络连接异常");
                    } else {
                        error = "服务器连接失败";
                    }
                } else if (volleyError instanceof ServerError) {// server exception
                    error = "获取数据失败";
                } else if (volleyError instanceof ParseError) {
                    error = "数据解析错误";
                } else if (volleyError instanceof NetworkError) {// net interrupt
                    error =  "服务器连接失败";
                } else if (volleyError instanceof AuthFailureError) {
                    error = "身份验证失败";
                }
                Debug.log("error:" + error);
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError(error));
                }
            }
        });
        // Zero retries with a 0.0 backoff means a single attempt, so timeOut is the whole wait;
        // with the default that is 120000 ms.
        sq.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 0.0f));
        getRequestQueue().add(sq);
        return sq;
    }

    /**
     * After a recreation the framework restores the fragments it held; they have no listener and
     * stand in no stack of the screen, so they are removed before the screen adds its own.
     */
    protected void removeRestoredFragments(int containerId) {
        FragmentManager manager = getFragmentManager();
        Fragment restored;
        while ((restored = manager.findFragmentById(containerId)) != null) {
            manager.beginTransaction().remove(restored).commit();
            // Running the removal at once lets the next findFragmentById see the fragment below
            // it; without it the loop would find the same fragment again and never end.
            manager.executePendingTransactions();
        }
    }

    /**
     * cancel all running request
     */
    public void cancelAllRequest() {
        if (mRequestQueue == null) {
            return;
        }
        // The filter accepts every request, so everything queued or in flight on this screen's
        // queue is cancelled.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * jump to another activity
     *
     * @param targetActivityClass
     */
    public void startActivity(Class<?> targetActivityClass) {
        // This goes through the overridden startActivity(Intent), so it also gets the new-task
        // flag and the default animation.
        Intent intent = new Intent(this, targetActivityClass);
        startActivity(intent);
    }

    /**
     * activity switch animation
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        // Every intent started from these screens gets FLAG_ACTIVITY_NEW_TASK, and
        // overridePendingTransition must follow the start call to apply to that transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * activity switch animation(modify)
     *
     * @param intent
     * @param inId
     * @param outId
     */
    public void startActivity(Intent intent, int inId, int outId) {
        // The overridden startActivity(Intent) already applies the default animation; the custom
        // pair replaces it only when both ids are positive, so for example inId 0 keeps
        // push_right_in and push_left_out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if ((inId > 0) && (outId > 0)) {
            overridePendingTransition(inId, outId);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onResume() {
        // Set before super so that toasts triggered during resume are allowed; it stays true
        // through onPause until onStop.
        bShowing = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden whenever the screen leaves the foreground.
        hideInputMethod();
        super.onPause();
    }

    /**
     * Hide the input method
     */
    protected void hideInputMethod() {
        // peekDecorView returns null if the window has no decor yet, in which case nothing is
        // done.
        View view = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bShowing = false;
    }

    public boolean isShowing() {
        return bShowing;
    }

    /**
     * The delay is in milliseconds; removePost cancels a runnable that is still pending, but not
     * one that is already running.
     */
    public void postDelayed(Runnable runnable, int delay) {
        mHandler.postDelayed(runnable, delay);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void removePost(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void showXProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new XProgressDialog(this);
        }
        // A dialog that is already showing is reused and only its message changes.
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void showXProgressDialog(int msgRes) {
        showXProgressDialog(getString(msgRes));
    }

    /**
     * Both dismiss methods null the field, so the next showXProgressDialog creates a new dialog.
     */
    public void dismissXProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    public void forceDismissXProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.forceDismiss();
        mProgressDialog = null;
    }

    /**
     * Because every BaseActivity registers one of these, a single logout broadcast finishes all
     * live screens and clears the shared login flag.
     */
    class BaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.BROADCAST_LOGOUT.equals(action)) {
                finish();
                setLogined(false);
            }
        }
    }

    public void sendBroadcast(String action) {

        // Sends an intent carrying only the action, with no extras.
        Intent intent = new Intent(action);
        sendBroadcast(intent);//发广播
    }

    /**
     * synchronized together with the static flag, so a second 314 within the cooldown goes
     * straight to onReLoginFailed. The login call itself uses requestString, so a 314 answer to it
     * re-enters here and fails on the flag instead of looping.
     */
    private synchronized void autoReLogin(final String tempUrl, final Response.Listener tempListener,
                                          final Response.ErrorListener tempErrorListener) {
        if (sbHasReLogin) {
            onReLoginFailed();
            return;
        }
        sbHasReLogin = true;
        // The flag is cleared after 10 * 1000 = 10000 ms by this screen's handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                sbHasReLogin = false;
            }
        }, 10 * 1000);
        // Uses the username and password value saved under Config.SP_FILE_CONFIG; missing keys
        // give empty strings. The device's ANDROID_ID is sent as the device code.
        SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        String username = sp.getString(Config.SP_KEY_USERNAME,"");
        String md5Pwd = sp.getString(Config.SP_KEY_PWD,"");
        String deviceCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = String.format(NetUrl.LOGIN, Uri.encode(username), md5Pwd, deviceCode);
        String versionName = Utils.getVerName(getBContext());
        if (!TextUtils.isEmpty(versionName)) {
            url += "&version=" + versionName;
        }
        // The cookies are cleared before logging in, so the old session cookie is not sent with
        // the login request.
        clearCookieStore();
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int code = jo.getInt("msgCode");
                    // Only msgCode 300 counts as success; any other code, a parse failure or a
                    // device mismatch ends in onReLoginFailed.
                    if (code == 300) {
                        String data = jo.getString("data");
                        Gson gson = new Gson();
                        GUser gUser = gson.fromJson(data, GUser.class);
                        String tDeviceCode = gUser.devicecode;
                        String deviceCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        // An empty devicecode from the server is accepted; otherwise it must equal
                        // this device's ANDROID_ID. On a match the user is stored and the original
                        // request is replayed with the default 120 s timeout.
                        if (TextUtils.isEmpty(tDeviceCode) || deviceCode.equals(tDeviceCode)) {
                            setGUser(gUser, data);
                            requestString(tempUrl, tempListener, tempErrorListener);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onReLoginFailed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onReLoginFailed();
            }
        });
    }

    /**
     * The toast appears only if this screen is visible. The broadcast finishes every registered
     * BaseActivity, this one included, and LoginActivity then starts through the overridden
     * startActivity.
     */
    private void onReLoginFailed() {
        showToast("账号登录状态异常，请重新登录");
        sendBroadcast(Config.BROADCAST_LOGOUT);
        startActivity(LoginActivity.class);
    }

    /**
     * Returns the activity itself; autoReLogin uses it to read the version name, and subclasses
     * can override it.
     */
    protected Context getBContext() {
        return this;
    }
}
