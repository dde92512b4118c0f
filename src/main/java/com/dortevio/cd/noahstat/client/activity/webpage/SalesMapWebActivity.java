/*
 * Shows a sales-map web page full screen in an android.webkit WebView and lets script in the page
 * close the screen. onCreate removes the title bar and turns on full screen. initView then wraps
 * the WebView in a FrameLayout, sets that as the content view, and calls initWebview. initWebview
 * applies settings, attaches page callbacks and the androidInterface bridge, and loads the release
 * or test address with the signed-in user's id appended. The back key steps through the page
 * history before the activity finishes.
 */
package com.dortevio.cd.noahstat.client.activity.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.utils.Debug;

public class SalesMapWebActivity extends BaseActivity {
    private WebView mX5WebView;
    private FrameLayout mFrameLayout;
    /**
     * This release address ends with a slash, so the query follows it: for userid 42 the load is
     * .../salemap/?userid=42.
     */
    private String salesMapWebUrlRelease = "https://release.salesportal.example/edu-market-mobile/salemap/";
    /**
     * The test address has no trailing slash, which gives .../salemap?userid=42 for the same user.
     */
    private String salesMapWebUrlTest = "https://test-a.salesportal.example/edu-market-mobile/salemap";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to run before
        // setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        // 整体框架
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //WebView
        mX5WebView = new WebView(this);
        mX5WebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mFrameLayout.addView(mX5WebView);

        setContentView(mFrameLayout);


        initWebview();
    }

    private void initWebview() {
        WebSettings webSetting = mX5WebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Zoom is off in the WebView itself; the viewport tag added after each load still sets the
        // page's own scale limits.
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);


        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // enable javascript
        webSetting.setJavaScriptEnabled(true);

        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);


        /**
         * WebViewClient
         */
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.log(url);
                // The dialog is raised on every page start and dismissed in onPageFinished, so
                // each navigation inside the page shows it again.
                showXProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                String jsScript = "var script = document.createElement('meta');"
                        + "script.name = 'viewport';"
                        + "script.content=\"width=device-width, initial-scale=0.5,maximum-scale=3.0, minimum-scale=0.5, user-scalable=yes\";"
                        + "document.getElementsByTagName('head')[0].appendChild(script);";
                // Calls the page's global function comeFromAPP with no arguments once loading
                // ends, before the viewport script below runs.
                mX5WebView.loadUrl("javascript:comeFromAPP()");
                // Appends a viewport meta tag to head, so the loaded page is laid out at an
                // initial scale of 0.5 and can zoom from 0.5 to 3.0.
                mX5WebView.loadUrl("javascript:" + jsScript);
                Debug.log(url);
                dismissXProgressDialog();

                super.onPageFinished(view, url);
            }

        });

        // Script reaches this bridge as window.androidInterface; only methods marked
        // @JavascriptInterface can be called from it.
        mX5WebView.addJavascriptInterface(new SalesMapInterface(this), "androidInterface");

        String url;

        // 0 is the release server
        if (Config.getServiceIndex(getBContext()) == 0) {
            url = salesMapWebUrlRelease;
        } else {
            url = salesMapWebUrlTest;
        }

        url = url + "?userid=" + getGUser().userid;
        mX5WebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mX5WebView.canGoBack())
                mX5WebView.goBack();
            else
                this.finish();
            // Returning true consumes the back key, so the default handling does not also close
            // the activity after goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A non-static inner class, so the finish() call below closes the enclosing activity.
     */
    public class SalesMapInterface {
        private Context mContex;

        public SalesMapInterface(Context c) {
            mContex = c;
        }

        @JavascriptInterface
        public void backFromH5() {
            finish();
        }
    }
}
