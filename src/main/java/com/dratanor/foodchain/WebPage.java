/*
 * Displays a web page whose address comes from the "url" extra, in a WebView with JavaScript, zoom
 * controls and a wide viewport turned on. A progress bar is shown when loading starts, and
 * MyWebViewClient hides it once the page finishes.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dratanor.foodchain.manager.AppManager;

public class WebPage extends AbsActivity {

	private ProgressDialog progressDialog;
	private WebView webview_credit_record;
	private ProgressBar progressbar_webpage;
	
	private String url;
	private String urlGET;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	// Without a network only a toast is shown, and the WebView stays empty.
    	if(AppManager.checkNetwork(WebPage.this)){
    		Bundle bundle = getIntent().getExtras();
    		url = bundle.getString("url");
    		// The custom client is set before loadUrl so that its onPageFinished can hide the
    		// progress bar.
    		webview_credit_record.setWebViewClient(new MyWebViewClient());
    		WebSettings webSettings = webview_credit_record.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		webSettings.setSupportMultipleWindows(false);
    		webSettings.setSupportZoom(true);
    		webSettings.setLoadWithOverviewMode(true);
    		webSettings.setUseWideViewPort(true);
    		webSettings.setBuiltInZoomControls(true);
    		webSettings.setPluginState(PluginState.ON);
    		
    		progressbar_webpage.setVisibility(View.VISIBLE);
	    	webview_credit_record.loadUrl(url);
    	}else{
    		setToast(getString(R.string.noNetWork), true);
    	}

		
	}
	
	
	
	@Override
	public void onBackPressed(){
		// Back closes the screen at once; pages visited inside the WebView are not stepped back
		// through.
		finish();
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		
		@Override
	    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,String host, String realm) {

	    }


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The bar is hidden only while handlerUI is non-null.
			if(handlerUI!=null){
				progressbar_webpage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_web_page);
		webview_credit_record = (WebView) findViewById(R.id.webview);
		progressbar_webpage = (ProgressBar) findViewById(R.id.progressbar_webpage);
	}
}
