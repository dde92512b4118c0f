/*
 * Displays a help page in a WebView and picks its address from intent extras. initView turns
 * JavaScript on and caching off, and attaches a client that shows a progress dialog when a page
 * starts and dismisses it when the page finishes. The address comes from a fixed pageType lookup
 * in getPageType, but a non-empty helpDocsUrl extra overrides it. onDestroy tears the WebView
 * down.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;

public class HelpActivity extends BaseActivity {

	private WebView mHelpWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.act_help);
		
		setTopBarView(true,null, "帮助文档", null, null);
		mHelpWv = (WebView) findViewById(R.id.ah_help_wv);
		WebSettings webSettings = mHelpWv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network, so edited help pages appear on the
		// next visit.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mHelpWv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showXProgressDialog(R.string.tip_loading_data);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissXProgressDialog();
			}
		});

		// Starting from an empty string keeps loadUrl from ever getting null when neither extra
		// yields an address. For example, pageType stock_info with no helpDocsUrl loads the page
		// mapped to stock_info, while any non-empty helpDocsUrl wins regardless of pageType.
		String url = "";
		if(getPageType()!=null){
			url = getPageType();
		}
		String pageUrl = getIntent().getStringExtra("helpDocsUrl");
		if(!TextUtils.isEmpty(pageUrl)){

			url = pageUrl;
		}

		mHelpWv.loadUrl(url);
	}
	/**
	 * Maps the pageType extra to a help address through an equals chain. It returns null for a
	 * missing or empty extra, and also for an unknown value, because url stays null when no branch
	 * matches.
	 */
	private String getPageType(){
		String pagetype = getIntent().getStringExtra("pageType");
		String url = null;
		if(TextUtils.isEmpty(pagetype)){

			return null;
		}
		if(pagetype.equals("StockAgentActivity_stock_theory")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_1.html";
		}
		else if(pagetype.equals("stock_info")){
			url = "http://product.helpdocs.example/special/new/instruction/ins_3.html";

		}else if(pagetype.equals("stock_out_info")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_4.html";
		}
		else if(pagetype.equals("stock_sale_info")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_5.html";
		}
		else if(pagetype.equals("stock_act_info")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_6.html";
		}
		else if(pagetype.equals("stock_increase_count_info")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_7.html";
		}
		else if(pagetype.equals("product_sale_stock")){

			url = "http://product.helpdocs.example/special/new/instruction/ins_8.html";
		}
		else if(pagetype.equals("settting_help")){
			
			url = NetUrl.GET_HELP_WORD;
			
		}else if(pagetype.equals("NetworkStateActivity_network_state")){

			url = "http://product.helpdocs.example/special/new/Hins/";
		}else if(pagetype.equals("ebag_help")){

			url = "http://product.helpdocs.example/special/new/ebookIns/ins2.html";
		}

		return url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are cleared and the WebView destroyed when the screen closes, so its
		// resources are released with the activity.
		mHelpWv.removeAllViews();
		mHelpWv.destroy();
	}

}
