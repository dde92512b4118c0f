/*
 * Displays the sales-map web page full screen in a com.tencent.smtt.sdk WebView and lets the page
 * close the screen. onCreate drops the title bar and enables full screen, and initView then builds
 * a FrameLayout around the WebView, sets it as content and calls initWebview. initWebview enables
 * zoom, JavaScript and DOM storage, attaches the page callbacks and the bridge named android, and
 * loads the release or test address with the user's id appended. The back key walks the page
 * history before finishing.
 */
package com.dortevio.cd.noahstat.client.activity.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SalesMapWebNewActivity extends BaseActivity {
    private WebView mX5WebView;
    private FrameLayout mFrameLayout;
    /**
     * The release address names a page, so for userid 42 the request is
     * .../salemap/index.html?userid=42.
     */
    private String salesMapWebUrl = "http://market.salesportal.example/salemap/index.html";
    private String salesMapWebUrlTest = "https://test-a.salesportal.example/edu-market-mobile/salemap";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView in initView, because window features cannot be requested
        // once content has been added.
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
        // Pinch zoom is on, while setDisplayZoomControls(false) below keeps the on-screen zoom
        // buttons hidden.
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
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
        mX5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                Debug.log(s);
                // Shown at each page start and removed in onPageFinished, so the dialog covers
                // every navigation, not only the first load.
                showXProgressDialog(R.string.tip_loading_data);
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                String jsScript = "var script = document.createElement('meta');"
                        + "script.name = 'viewport';"
                        + "script.content=\"width=device-width, initial-scale=0.5,maximum-scale=3.0, minimum-scale=0.5, user-scalable=yes\";"
                        + "document.getElementsByTagName('head')[0].appendChild(script);";
                // Invokes the page's global function comeFromAPP once loading completes, before
                // the viewport tag is injected.
                mX5WebView.loadUrl("javascript:comeFromAPP()");
                // The injected tag sets width to the device width, initial scale to 0.5 and the
                // pinch range to 0.5 through 3.0.
                mX5WebView.loadUrl("javascript:" + jsScript);
                Debug.log(s);
                dismissXProgressDialog();

                super.onPageFinished(webView, s);
            }
        });

        // Script reaches this bridge as window.android, for example android.backFromH5(), which
        // closes this activity.
        mX5WebView.addJavascriptInterface(new SalesMapInterface(this), "android");

        // 0 is the release server; the page is the logged-in user's
        String url = Config.getServiceIndex(getBContext()) == 0 ? salesMapWebUrl : salesMapWebUrlTest;
        mX5WebView.loadUrl(url + "?userid=" + getGUser().userid);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mX5WebView.canGoBack())
                mX5WebView.goBack();
            else
                this.finish();
            // The key is consumed so it never reaches the default handling, which would finish the
            // screen as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner and non-static, so its finish() call acts on the enclosing activity.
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
