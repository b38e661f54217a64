/*
 * Sends requests to a server by HTTP POST and hands each answer to one registered listener. The
 * constructor builds a single client with 30-second connect and read timeouts and credentials from
 * AppManager, and creates the shared AppManager.aes if it is missing. Most startConnection
 * variants post two form fields, "php" with the encrypted apiType and "vars" with the encrypted
 * joined pairs, then decrypt the body and pass it, or error text from the exception, to the
 * listener with apiType. Requests run synchronously on the caller's thread and reuse the request,
 * response and result fields; close must come last.
 */
package com.dratanor.foodchain.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dratanor.foodchain.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager 
{
	/**
	 * Passed to the listener in place of a response when the one-argument startConnection hits a
	 * connect or socket timeout.
	 */
	public final static String HTTP_TIMEOUT = "TIMEOUT";
	
	/**
	 * Lets showToast hand a toast to the UI thread through runOnUiThread.
	 */
	private class DisplayToast implements Runnable 
	{
		String mText;
		Context mContext;

	     public DisplayToast(String text,Context context){
	        mText = text;
	        mContext = context;
	     }

	     public void run(){
	        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
	     }
	}
	
	/**
	 * Milliseconds, used for both the connection and the socket timeout.
	 */
	private final int TIMEOUT = 30000;
	
	DefaultHttpClient httpClient;
	HttpPost httpPost;
	HttpResponse httpResponse;
	HttpParams httpParameters;
	
	/**
	 * Gates showToast; setShowTimeOutToast(false) silences timeout toasts while the listener still
	 * gets HTTP_TIMEOUT.
	 */
	private boolean showTimeOutToast = true;
	String params = "";
	
	Context context = null;
	String strResult = "";
	Boolean isGetMethod;
	
    
    public HttpManager(Context context)
    {
    	this.context = context;
    	
    	// Takes the default parameters from a throwaway client, sets both timeouts on them, then
    	// builds the real client from them.
    	httpParameters = new DefaultHttpClient().getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		httpClient = new DefaultHttpClient(httpParameters);
		
		// The scope covers any host and port, so these credentials answer an authentication
		// challenge from whichever server a request reaches.
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(AppManager.serverUserName, AppManager.serverPassword);
	    httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);
		
	    // Every request method calls encrypt or decrypt on this object, which is created on first
	    // construction and then shared by all instances.
	    if (AppManager.aes == null) {
	    	AppManager.aes = new AES();
	    }
    }
    
    /**
     * Posts apiType to AppManager.serverLink with an empty vars payload; the only variant that
     * catches timeouts separately, showing a toast and reporting HTTP_TIMEOUT instead of a body.
     */
    public void startConnection(String apiType)
    {
    	strResult = "";
    	String postLink = AppManager.serverLink;
    	
    	String postString = "";
		httpPost = new HttpPost(postLink);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Log.i("====startConnection====", "postLink = " + AppManager.serverLink);
		
		try{
			Log.i("====startConnection====", apiType);
			// Both fields are encrypted from UTF-8 bytes; here vars is the encryption of an empty
			// string.
			params.add(new BasicNameValuePair("php", AppManager.aes.encrypt( apiType.getBytes("UTF-8") )));
			params.add(new BasicNameValuePair("vars", AppManager.aes.encrypt( postString.getBytes("UTF-8")) ));
			
			// Execute and get the response.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			try{
				httpResponse = httpClient.execute(httpPost);
			}
			catch( ConnectTimeoutException e)
			{
				showToast(context, context.getString(R.string.timeout) );
				Log.e("ConnectTimeoutException", "ConnectTimeoutException");
				
				if(myListener != null)
					myListener.OnHttpResponse(HTTP_TIMEOUT, apiType);
				
				// Returning skips the listener call at the end, so the listener is called once per
				// request on every path.
				return;
			}
			catch( SocketTimeoutException e )
			{
				Log.e("SocketTimeoutException", "SocketTimeoutException");
				showToast(context, context.getString(R.string.timeout) );
				
				if(myListener != null)
					myListener.OnHttpResponse(HTTP_TIMEOUT, apiType);
				
				return;
			}

			strResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			strResult = AppManager.aes.decrypt( strResult );
		}
		catch(Exception e) 
		{
			// Any other failure, in encrypting, sending, reading or decrypting, becomes text like
			// "message : cause" that reaches the listener through the same call as a server
			// answer.
			strResult = e.getMessage() + " : " + e.getCause();
		}
		
		if(myListener != null)
			myListener.OnHttpResponse(strResult, apiType);
    }
    
  //send post string except image
  	public void startConnection(String apiType, ArrayList<BasicNameValuePair> postArrayList)
  	{
  		// Same link as the one-argument variant, but vars carries the pairs joined by "&";
  		// timeouts land in the generic catch, with no toast and no HTTP_TIMEOUT.
  		strResult = "";
      	String postLink = AppManager.serverLink;
      	
      	// Turns [a=1, b=2] into "a=1&b=2", and an empty list into "". Values are not URL-encoded.
      	String postString = TextUtils.join("&", postArrayList);
      	
  		httpPost = new HttpPost(postLink);
  		
  		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
  		
  		try{
  			Log.i("====startConnection====", postLink);
  			Log.i("====startConnection====", apiType);
  			params.add(new BasicNameValuePair("php", AppManager.aes.encrypt( apiType.getBytes("UTF-8") )));
  			params.add(new BasicNameValuePair("vars", AppManager.aes.encrypt( postString.getBytes("UTF-8")) ));
  			
  			// Execute and get the response.
  			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
  			
  			httpResponse = httpClient.execute(httpPost);
  			Log.i(apiType, "httpResponse = " + httpResponse.getEntity());
  			strResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
  			Log.i(apiType, "strResult = " + strResult);
  			
  			strResult = AppManager.aes.decrypt( strResult );
  			
  		}catch(Exception e) {
  			Log.e("Exception", e.getMessage() + " " + e.getClass() );
  			strResult = e.getMessage() + " : " + e.getCause();
  		}
  		
  		if(myListener != null)
			myListener.OnHttpResponse(strResult, apiType);
  		
  		// Clears the result after the listener has run; the other variants leave the last result
  		// in strResult until their next call.
  		strResult = "";
  	}

  //send post string except image
  	public void startConnection(String postLink, String apiType)
  	{
  		// Like the one-argument variant but posts to the given postLink; timeouts become error
  		// text, not HTTP_TIMEOUT.
  		strResult = "";
      	String postString = "";
  		httpPost = new HttpPost(postLink);
  		
  		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
  		
  		Log.i("====startConnection====", "postString = " + apiType);
  		
  		try{
  			params.add(new BasicNameValuePair("php", AppManager.aes.encrypt( apiType.getBytes("UTF-8") )));
  			params.add(new BasicNameValuePair("vars", AppManager.aes.encrypt( postString.getBytes("UTF-8")) ));
  			
  			// Execute and get the response.
  			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
  			
  			httpResponse = httpClient.execute(httpPost);
  			strResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
  			
  			strResult = AppManager.aes.decrypt( strResult );
  			
  		}catch(Exception e) {
  			strResult = e.getMessage() + " : " + e.getCause();
  		}
  		
  		if(myListener != null)
			myListener.OnHttpResponse(strResult, apiType);
  	}
  	
    //send post string except image
  	public void startConnection(String postLink, String apiType, ArrayList<BasicNameValuePair> postArrayList)
  	{
  		// Given link plus joined pairs; the logged strResult is the body before decryption.
  		strResult = "";
      	
      	String postString = TextUtils.join("&", postArrayList);
      	
  		httpPost = new HttpPost(postLink);
  		
  		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
  		
  		try{
  			params.add(new BasicNameValuePair("php", AppManager.aes.encrypt( apiType.getBytes("UTF-8") )));
  			params.add(new BasicNameValuePair("vars", AppManager.aes.encrypt( postString.getBytes("UTF-8")) ));
  			
  			// Execute and get the response.
  			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
  			
  			httpResponse = httpClient.execute(httpPost);
  			strResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
  			Log.i("====startConnection====", apiType +" strResult = " + strResult);
  			strResult = AppManager.aes.decrypt( strResult );
  			
  		}catch(Exception e) {
  			strResult = e.getMessage() + " : " + e.getCause();
  		}
  		
  		if(myListener != null)
			myListener.OnHttpResponse(strResult, apiType);
  	}
  	
    //send the given post pairs as they are, without encrypting them
  	public void startConnectionForImage(String postLink, String apiType, ArrayList<BasicNameValuePair> postArrayList)
  	{
  		// The pairs are posted as plain form fields with no php/vars wrapping and no encryption,
  		// yet the response is still decrypted.
  		strResult = "";
  		httpPost = new HttpPost(postLink);
  		
  		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
  		
  		try{
  			
  			// Fewer than two pairs throws IndexOutOfBoundsException here, which the catch turns
  			// into error text; params is only logged, while the entity is built from the whole
  			// postArrayList.
  			params.add(postArrayList.get(0));
  			params.add(postArrayList.get(1));  
  			
  			Log.i("====startConnection====", "params = " + params.toString());
  			
  			// Execute and get the response.
  			httpPost.setEntity(new UrlEncodedFormEntity(postArrayList, "UTF-8"));
  			
  			httpResponse = httpClient.execute(httpPost);
  			strResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
  			Log.i("====startConnection====", apiType +" strResult = " + strResult);
  			strResult = AppManager.aes.decrypt( strResult );
  			
  		}catch(Exception e) {
  			strResult = e.getMessage() + " : " + e.getCause();
  		}
  		
  		if(myListener != null)
			myListener.OnHttpResponse(strResult, apiType);
  	}
    
    /**
     * One listener at a time; a new one replaces the old, and while it is null results are
     * dropped.
     */
    private OnHttpResponseListener myListener;
    
    public static interface OnHttpResponseListener {
         /**
          * Receives the decrypted response, HTTP_TIMEOUT or error text, together with the apiType
          * sent, so one listener can tell requests apart.
          */
         public void OnHttpResponse(String response, String apiType);
    }

    public void setOnHttpResponseListener(OnHttpResponseListener eventListener) {
         myListener = eventListener;
    }
    
    public void showToast(Context context, String text)
    {
    	// The context is cast to Activity to reach runOnUiThread, so a non-Activity context throws
    	// ClassCastException when a timeout toast is due.
    	if(showTimeOutToast)
    	{
	    	((Activity) context).runOnUiThread(new DisplayToast(text, context));
    	}
    }

	public boolean isShowTimeOutToast() {
		return showTimeOutToast;
	}

	public void setShowTimeOutToast(boolean showTimeOutToast) {
		this.showTimeOutToast = showTimeOutToast;
	}

	/**
	 * Shuts the client's connections down and clears context and listener, so the instance must
	 * not send requests afterwards.
	 */
	public void close()
    {
    	// Shuts the connection manager down before dropping the references to context and
    	// listener.
    	httpClient.getConnectionManager().shutdown();
    	httpPost = null;
    	
    	params = null;
    	httpResponse = null;
    	context = null;
    	strResult = null;
    	myListener = null;
    }
}
