/*
 * Shows web pages in a WebView, one for each HkPartTimeLink in the list AppManager supplies,
 * chosen through a spinner. Each link builds its URL from the shared token. The first link loads
 * in onCreate when the network is available, and picking another entry loads that entry's URL. A
 * refresh button reloads the current page, and back either calls intentToNextClassAndClear with
 * PreMain or finishes, depending on the backToMain extra.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.HkPartTime;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dratanor.foodchain.manager.AppManager;

public class HumanWebPage extends AbsActivity 
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private Spinner humanWebPageSpinner;

	private boolean backToMain = false;

	private HkPartTime hkPartTime;
	private String url;
	
	private WebView webview_credit_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			// If the extras or this key are missing, backToMain stays false and back simply
			// finishes.
			backToMain = b.getBoolean("backToMain", false);
		}
		
		hkPartTime = AppManager.getHkPartTime();
		
		ArrayAdapter<HkPartTime.HkPartTimeLink> dataAdapter = new ArrayAdapter<HkPartTime.HkPartTimeLink>(
				this, android.R.layout.simple_spinner_item, hkPartTime.getHkPartTimeLinkList());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		humanWebPageSpinner.setAdapter(dataAdapter);
		humanWebPageSpinner.setOnItemSelectedListener(this);
		
		if (AppManager.checkNetwork(this)) {
			int num = 0;
			// Needs a non-empty link list, since get(0) on an empty list throws
			// IndexOutOfBoundsException.
			url = hkPartTime.getHkPartTimeLinkList().get(num).getUrl(hkPartTime.getToken());
			webview_credit_record.setWebViewClient(new MyWebViewClient());
			WebSettings webSettings = webview_credit_record.getSettings(); 
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			// Cookies are accepted before the first loadUrl, so the page's cookies are kept from
			// the first load.
			CookieSyncManager.createInstance(this);      
			CookieManager cookieManager = CookieManager .getInstance();
			cookieManager.setAcceptCookie(true);
			webview_credit_record.loadUrl(url);
		}else{
			setToast(getString(R.string.noNetWork),true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Runs window.location.reload inside the page instead of loading the stored url again, so
		// the page the user has navigated to is the one that reloads.
		webview_credit_record.loadUrl("javascript:window.location.reload( true )");
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_human_web_page);
		webview_credit_record = (WebView)findViewById(R.id.webview_credit_record);
		humanWebPageSpinner = (Spinner)findViewById(R.id.humanWebPageSpinner);
		findViewById(R.id.humanWebPageRefrash).setOnClickListener(this);
	}
	
	/**
	 * Setting any WebViewClient keeps link navigation inside this WebView instead of handing it to
	 * another app. onPageFinished only delegates to the base class.
	 */
	private class MyWebViewClient extends WebViewClient {    
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        }
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Also called for the spinner's initial selection. The position indexes the same list the
		// adapter shows, so position 0 is the first link.
		url = hkPartTime.getHkPartTimeLinkList().get(position).getUrl(hkPartTime.getToken());
		webview_credit_record.loadUrl(url);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * override the back pressed button
	 */
	@Override
	public void onBackPressed() {
		onFinish();
	}
	
	private void onFinish(){
		if(backToMain){
			intentToNextClassAndClear(PreMain.class);
		}else{
			finish();
		}
		 
	}

	
}
