/*
 * Opens a statistics web page in an android.webkit WebView and lets script in the page close the
 * screen. onCreate goes through initView, which wraps the WebView in a FrameLayout, makes that the
 * content view and calls initWebview. initWebview applies settings, progress callbacks and the
 * androidInterface bridge, then loads the release or test page for the user's phone number. No
 * script is injected after load; each navigation only shows and hides the loading dialog.
 */
package com.dortevio.cd.noahstat.client.activity.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class WebCommonActivity extends BaseActivity {

    private WebView mX5WebView;
    private FrameLayout mFrameLayout;

    public static String WEB_PAGE_AGENT_ACT = "web_page_agent_act";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
        // The application cache is off, while JavaScript, geolocation and window opening from
        // script stay on.
        webSetting.setAppCacheEnabled(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Plugins load only when the page requests them.
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        /**
         * WebViewClient
         */
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

                Debug.log(s);
                // The loading dialog appears on every page start and is dismissed in
                // onPageFinished.
                showXProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Debug.log(s);
                dismissXProgressDialog();

                super.onPageFinished(webView, s);
            }
        });

        // Script calls window.androidInterface.backFromH5() to close this activity.
        mX5WebView.addJavascriptInterface(new AndroidInterface(this), "androidInterface");

        String url;
        // 0 is the release server
        if (Config.getServiceIndex(getBContext()) == 0) {
            url = "https://release.salesportal.example/market/statistic_mobile/#/";
        } else {
            url = "http://test-b.salesportal.example/market/statistic_mobile/#/";
        }

        // The address ends in #/, so the appended query sits inside the fragment: for cellPhone
        // 5550100 the load is .../statistic_mobile/#/?phoneNumber=5550100. The fragment is not
        // sent in the request and is left for the page's script.
        url = url + "?phoneNumber=" + getGUser().cellPhone;
        mX5WebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
            } else {
                this.finish();
            }
            // Returning true keeps the back key from reaching the default handler after goBack or
            // finish has run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * An inner class, so finish() here refers to the enclosing activity.
     */
    public class AndroidInterface {
        private Context mContex;

        public AndroidInterface(Context c) {
            mContex = c;
        }

        @JavascriptInterface
        public void backFromH5() {
            finish();
        }
    }
}
