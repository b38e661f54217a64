/*
 * Drives the logged-in member screen: on start it posts the stored token and login id to the
 * doLoginByToken API. It then renders the reply as a QR code of the card number plus name, points,
 * phone, email and point-expiry lines. Every HTTP reply returns through OnHttpResponse, which
 * dispatches on the API type and always hides the progress bar at the end. The progress bar's
 * visibility doubles as the in-flight guard for the token login. The share icon offers plain-text
 * sharing or a Facebook flow that asks for email read permission and then opens a feed dialog. A
 * contact picked elsewhere comes back through onActivityResult and becomes the invitee for
 * getInvitationCode.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.HkPartTime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.dratanor.foodchain.manager.AppManager;
import com.dratanor.foodchain.manager.CodeGenerator;
import com.dratanor.foodchain.manager.HttpManager;
import com.dratanor.foodchain.manager.MyRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginedPage extends AbsActivity implements View.OnClickListener, HttpManager.OnHttpResponseListener
{
	/**
	 * Bundle key under which pendingPublishReauthorization survives activity recreation; written
	 * in onSaveInstanceState and read back in onCreate.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
    /**
     * Set by publishStory when the session lacks publish_actions and a publish permission request
     * has been sent.
     */
    private boolean pendingPublishReauthorization = false;
    
	/**
	 * Filled from the name in a successful doLoginByToken reply; it stays empty in share messages
	 * until that reply arrives.
	 */
	private String userName = "";
	
	private TextView textview_logined_username, textview_logined_credit, textview_logined_tel, textview_logined_email, textview_logined_refno, textview_logined_point_expiry;
	private ImageView imageview_logined_user_qrcode, imageView_info_icon, imageView_refresh_icon;
	private Button button_logined_logout;
	private LinearLayout ll_tran_container;
	private UiLifecycleHelper uiHelper;
	private ProgressBar progressbar_loginedPage;
	/**
	 * Becomes true after the first result "0" reply, so onStart stops refetching; the refresh icon
	 * and "point" pushes still refetch.
	 */
	private boolean isLoadedMember = false;
	/**
	 * Invitation code from the last successful doLoginByToken reply, inserted into the
	 * share-to-friend message.
	 */
	private String	mgm_invitation_code = "";
	
	/** Whether this page was opened right after login.*/
	private boolean isJustLogin = false;

	/**
	 * Set once the Facebook session first opens; later opened-session callbacks go to publishStory
	 * instead of requesting permissions again.
	 */
	boolean isFetching = false;
	
    /**
     * Passed to uiHelper so that session state changes it tracks reach onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        // uiHelper must exist before any lifecycle forward below (onResume, onPause,
        // onSaveInstanceState, onActivityResult) touches it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) 
        {
            // Restores the reauthorization flag after recreation; it defaults to false on a fresh
            // start.
            pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
        }
        
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null )
        {
        	// Decides in onBackPressed whether Back returns to PreMain or does the default action.
        	isJustLogin = bundle.getBoolean("isJustLogin", false);
        }
        
		// These views are assigned only in findViewByID, so that method must already have run here
		// or these calls would hit null fields.
		button_logined_logout.setOnClickListener(this);
		ll_tran_container.setOnClickListener(this);
		imageView_info_icon.setOnClickListener(this);
		imageView_refresh_icon.setOnClickListener(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
        Session session = Session.getActiveSession();
        // Only opened or closed sessions are replayed to onSessionStateChange; sessions in any
        // other state are skipped.
        if (session != null && (session.isOpened() || session.isClosed()) ) 
        {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
        
		// While resumed, a push of type "point" (case-insensitive) triggers a fresh member reload;
		// the listener returns true for exactly that type and false otherwise.
		AppManager.setReceiveMessagePushListener(new AppManager.ReceiveMessagePushListener() {
			@Override
			public boolean onReceive(String type) {
				if ( type.equalsIgnoreCase("point") ) {
					http_doLoginByToken();
				}
				return type.equalsIgnoreCase("point");
			}
		});
	}
	
    @Override
    public void onPause() 
    {
        super.onPause();
        uiHelper.onPause();
        // Unregistered on pause so pushes do not trigger reloads while the screen is not in the
        // foreground.
        AppManager.setReceiveMessagePushListener(null);
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Loads the member only until one successful reply has set isLoadedMember.
    	if ( !isLoadedMember ) {
    		http_doLoginByToken();
    	}
    }
    
    /**
     * Without a network connection it shows a toast and sends nothing. Otherwise the parameters
     * are assembled inside a runnable posted to handlerBG, and the reply arrives in
     * OnHttpResponse.
     */
    private void http_doLoginByToken()
    {
    	if(!AppManager.checkNetwork(this)) 
    	{
			setToast( getString(R.string.dialog_no_network), true );
    	} 
    	else 
    	{
            final HttpManager httpManager = new HttpManager(this);
    		//listener
    		httpManager.setOnHttpResponseListener(this);
    		
    		// A visible progress bar means a request is still pending, so repeated refresh taps or
    		// pushes are dropped until OnHttpResponse hides it.
    		if (progressbar_loginedPage.getVisibility() != View.VISIBLE) 
    		{
				setChangeViewVisibility(progressbar_loginedPage, true);
    			
    			handlerBG.post(new MyRunnable()
    			{
    				@Override
    				public void run()
    				{
						//PUSH
						String pushKey		=	GCMRegistrar.getRegistrationId(LoginedPage.this);
						
						// Kept as the version sent if the package lookup throws
						// NameNotFoundException.
						String appVersion	=	"0.01";
						try {
							appVersion = AppManager.getAppsVersion(LoginedPage.this);
						} catch (PackageManager.NameNotFoundException e) {
						}
						
    					// params
						String token 		= 	AppManager.getPrefString(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
						String loginid 		= 	AppManager.getPrefString(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
						
						ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
						postArrayList.add(new BasicNameValuePair("loginid", loginid));
						postArrayList.add(new BasicNameValuePair("token", token));
						postArrayList.add(new BasicNameValuePair("pushkey", pushKey));
						postArrayList.add(new BasicNameValuePair("version", appVersion));
						postArrayList.add(new BasicNameValuePair("platform", "android"));
						Log.i(AppManager.API.doLoginByToken, postArrayList.toString());
						// The API name doubles as the apiType that OnHttpResponse compares against
						// to route this reply.
						httpManager.startConnection(AppManager.API.doLoginByToken, postArrayList);
    				}
    			});
    		}

    	}
    }
    
    /**
     * Requests an invitation code for one phone number or email chosen in the contact dialog; the
     * result is handled in the getInvitationCode branch of OnHttpResponse.
     */
    private void http_getInvitationCode(final String invitee)
    {
    	if(!AppManager.checkNetwork(this)) 
    	{
			setToast( getString(R.string.dialog_no_network), true );
    	} 
    	else 
    	{
            final HttpManager httpManager = new HttpManager(this);
    		httpManager.setOnHttpResponseListener(this);
    		
    		// Shown without the visibility check, so a token login attempted while this is pending
    		// is skipped by its guard.
    		progressbar_loginedPage.setVisibility(View.VISIBLE);
			handlerBG.post(new Runnable()
			{
				@Override
				public void run()
				{
					String token 		= 	AppManager.getPrefString(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					String loginid 		= 	AppManager.getPrefString(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
					
					//params
					ArrayList<BasicNameValuePair> postArrayList = new ArrayList<BasicNameValuePair>();
					postArrayList.add(new BasicNameValuePair("loginid", loginid));
					postArrayList.add(new BasicNameValuePair("token", token));
					postArrayList.add(new BasicNameValuePair("invitee", invitee));	// PHONE or EMAIL
					httpManager.startConnection(AppManager.API.getInvitationCode, postArrayList);
				}
			});
    	}
    }

	@Override
	protected void findViewByID() 
	{
		// The layout must be set before the findViewById lookups below, or they would all return
		// null.
		setContentView(R.layout.activity_logined_page);
		
		textview_logined_username = (TextView) findViewById(R.id.textview_logined_username);
		textview_logined_credit = (TextView) findViewById(R.id.textview_logined_credit);
		button_logined_logout = (Button) findViewById(R.id.button_logined_logout);
		imageview_logined_user_qrcode = (ImageView) findViewById(R.id.imageview_logined_user_qrcode);
		ll_tran_container = (LinearLayout) findViewById(R.id.ll_tran_container);
		imageView_info_icon  = (ImageView) findViewById(R.id.imageView_info_icon);
		imageView_refresh_icon  = (ImageView) findViewById(R.id.imageView_refresh_icon);
		textview_logined_tel = (TextView) findViewById(R.id.textview_logined_tel);
		textview_logined_email = (TextView) findViewById(R.id.textview_logined_email);
		textview_logined_refno = (TextView) findViewById(R.id.textview_logined_refno);
		textview_logined_point_expiry = (TextView) findViewById(R.id.textview_logined_point_expiry);
		progressbar_loginedPage = (ProgressBar) findViewById(R.id.progressbar_loginedPage);
		
		// The share icon is held only locally because onClick recognises it by its id rather than
		// by a field.
		ImageView imageview_logined_share = (ImageView) findViewById(R.id.imageview_logined_share);
		imageview_logined_share.setOnClickListener( this );
	}
	
	@Override
	public void onClick(View v)
	{
		// Logout removes the token, login id, email and member name from the MEMBER prefs and
		// resets the in-memory login state before going to PreMain.
		if(v.equals(button_logined_logout)) 
		{
			// ----- clear sharedPrefs (TOKEN, ID, EMAIL, NAME) -----
			AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
			AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
			AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "EMAIL");
			AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME");
			AppManager.setLogin(false);
			AppManager.setLoginID("");
			AppManager.setPassword("");
			AppManager.setEmail("");

			intentToNextClassAndClear(PreMain.class);
			setToast( getString(R.string.logout_success), true);
		}
		else if(v.equals(ll_tran_container)) 
		{
			intentToNextClass(CreditTransactionPage.class);
		}
		else if(v.equals(imageView_info_icon))
		{
			// The terms text travels in the inherited bundle, attached to the inherited intent,
			// before TNCPage is opened.
			bundle.putString("tnc", AppManager.tnc.earn_point_tc);
			this.intent.putExtras(bundle);
			intentToNextClass(TNCPage.class);
		}
		else if(v.equals(imageView_refresh_icon))
		{
			// Forces a reload even after isLoadedMember is true; it is still subject to the
			// in-flight guard.
			http_doLoginByToken();

		}
		
		// Matched by id in a separate if, so this test also runs after any of the branches above.
		if (v.getId() == R.id.imageview_logined_share) {
			setCancelableAlertDialog(getString(R.string.share), getString(R.string.share_foodchain), 
					getString(R.string.invite_friend), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// The resource is formatted with the member name, the invitation code
							// and a link, all taken from the last successful member reply.
							String str =getString(R.string.share_to_friend_message, userName, mgm_invitation_code, "http://share.example/app");
							doShare(str);								
						}
					},
					getString(R.string.share_to_facebook), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							performFacebookLogin();
						}
						
					});
		}
	}

	/**
	 * Do Facebook Authen 
	 */
    private void performFacebookLogin() 
    {
    	Log.d("FACEBOOK", "performFacebookLogin");
    	
        // Built once per tap and used only on the first opened-session callback below.
        final Session.NewPermissionsRequest newPermissionsRequest =new Session.NewPermissionsRequest(this, Arrays.asList("email"));
        Session.openActiveSession(this, true, new Session.StatusCallback() 
                {
                    @Override
                    public void call(final Session session, SessionState state, Exception exception) 
                    {
                    	Log.d("FACEBOOK", "call");
                        // The first callback with an open session enters here; isFetching keeps
                        // later callbacks out of this branch.
                        if ( session.isOpened() && !isFetching ) 
                        {
                        	Log.d("FACEBOOK", "if (session.isOpened() && !isFetching)");
                        	
                            isFetching = true;
                            
                            // Asking for email read permission changes the session again, and that
                            // later callback reaches the publishStory branch.
                            session.requestNewReadPermissions(newPermissionsRequest);

                            // ask for the current user's name
                            Request request = Request.newMeRequest(session, 
                                    new Request.GraphUserCallback() 
                                {
                                    @Override
                                    public void onCompleted(GraphUser user, Response response) 
                                    {
                                    }
                                });
                            // The /me request runs asynchronously and its callback does nothing
                            // with the user.
                            request.executeAsync();
                        } 
                        else if(!session.isOpened())
                        {
                        	Log.d("FACEBOOK", "!session.isOpened()");
                        }
                        else
                        {
                        	Log.d("FACEBOOK", "isFetching");
                        	
                        	// Reached when the session is open and the permission step has already
                        	// run.
                        	publishStory();
                        }
                    }
                });
    }
    
    /**
     * Only logs the transition; no UI or field depends on it.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
        if ( state.isOpened() ) 
        {
            Log.i("onSessionStateChange", "Logged in...");
        } 
        else if ( state.isClosed() ) 
        {
            Log.i("onSessionStateChange", "Logged out...");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Stored before uiHelper saves its own state so that onCreate can restore the flag.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        uiHelper.onSaveInstanceState(outState);
    }

	@Override
	public void OnHttpResponse(String response, String apiType)
	{
		// With no UI handler, the reply is dropped entirely, including the final progress-bar
		// hide.
		if(handlerUI==null) return;
		
		if(apiType.compareTo(AppManager.API.doLoginByToken)==0) 
		{
			JSONObject jsonObject;
			Log.e(apiType, response);
			
			try 
			{
				jsonObject = new JSONObject(response);
				String result = jsonObject.getString("result");
				// The result is compared as a string: "0" means a valid member, "100" a rejected
				// token, and any other value changes nothing here.
				if(result.compareTo("0")==0) //registered member
				{
					final String name =jsonObject.getString("name");
					userName = name;
					
					// ----- setup membership -----
					final String card_no=jsonObject.optString("card_no");
					// optString gives an empty string for a missing key and the text "null" for a
					// JSON null; the display step below maps the latter to 0.
					final String credit=jsonObject.optString("point");
					final String email	=jsonObject.optString("email");
					final String mobile	=jsonObject.optString("mobile");
					mgm_invitation_code = jsonObject.optString("mgm_invitation_code");
					// Only the string "1", case-insensitively, counts as a Facebook login; it
					// controls contact-line visibility and the menu key.
					AppManager.isFacebookLogin = jsonObject.optString("is_facebook").equalsIgnoreCase("1");
					toJSONObject(card_no);
					
					// ----- setup POINT EXPIRY -----
					final JSONObject recent_exp = jsonObject.optJSONObject("recent_exp");
					final String point = recent_exp==null?"":recent_exp.optString("point");
					final String expiry = recent_exp==null?"":recent_exp.optString("expiry");
					
					// ----- HK part-time data -----
					JSONObject tJobJsonObject	= 	jsonObject.optJSONObject("hkparttime");
					// The part-time data is replaced on every successful reply, and set to null
					// when the reply has none.
					if ( tJobJsonObject != null )
						AppManager.setHkPartTime(new HkPartTime(tJobJsonObject));
					else
						AppManager.setHkPartTime(null);
					
					// Persisted to the MEMBER prefs only when the reply carries the object.
					if ( tJobJsonObject != null )
					AppManager.putStringToPref(LoginedPage.this
											  ,AppManager.Prefs_Folder.MEMBER
											  ,tJobJsonObject.toString()
											  ,"HKPARTTIME");
					
					if(handlerUI!=null) 
					{
			
						// View updates are posted to handlerUI; the captured final strings carry
						// the parsed values into the runnable.
						handlerUI.post(new Runnable()
						{
				
							@Override
							public void run()
							{
								// 1. QrCode
								DisplayMetrics displaymetrics = new DisplayMetrics();
								LoginedPage.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
								// A square QR code at 80% of screen width; for example, 1080 px
								// wide gives (int)(1080 * 0.80) = 864 px per side.
								int width = (int) (displaymetrics.widthPixels * 0.80);
								
								Bitmap bitmap;
								CodeGenerator codeGenerator = new CodeGenerator();
								bitmap = codeGenerator.encodeAsBitmap(card_no, BarcodeFormat.QR_CODE, width, width, null);
								imageview_logined_user_qrcode.setImageBitmap(bitmap);
								imageview_logined_user_qrcode.setBackgroundColor(LoginedPage.this.getResources().getColor(R.color.foodchain_list_background2));

								
								textview_logined_username.setText(
									new StringBuilder(getString(R.string.textview_logined_username))
										.append(name)
										.toString()
								);
								textview_logined_credit.setText(
									new StringBuilder(getString(R.string.textview_logined_credit))
										.append(credit.equals("null")?0:credit)
										.toString()
								);
								textview_logined_tel.setText(
									new StringBuilder(getString(R.string.textview_logined_tel))
										.append(mobile)
										.toString()
								);
								textview_logined_email.setText(
									new StringBuilder(getString(R.string.textview_logined_email))
										.append(email)
										.toString()
								);
								textview_logined_refno.setText(
									new StringBuilder(getString(R.string.textview_logined_refno))
										.append(card_no)
										.toString()
								);
								// ----- TELL EMAIL TEXTVIEW VISIBILITY -----
								textview_logined_tel  .setVisibility( !AppManager.isFacebookLogin ? View.VISIBLE : View.GONE );
								textview_logined_email.setVisibility(  AppManager.isFacebookLogin ? View.GONE    : View.VISIBLE );
								
								// ----- POINT EXPIRY -----
								if ( point.length() > 0 && expiry.length() > 0 )
								{
									textview_logined_point_expiry.setVisibility(View.VISIBLE);
									textview_logined_point_expiry.setText(new StringBuilder()
											.append(getString(R.string.textview_logined_point_expiry1))
											.append(point)
											.append(getString(R.string.textview_logined_point_expiry2))
											.append(expiry)
											.append(getString(R.string.textview_logined_point_expiry3))
											.toString()
									);
								}
								else
									textview_logined_point_expiry.setVisibility(View.GONE);
								
							}
						});
					}
					// Set even when handlerUI was null at that point, which blocks later onStart
					// reloads.
					isLoadedMember = true;
					
				} 
				else if(result.compareTo("100")==0) // doLoginByToken error
				{
					// ----- clear sharedPrefs (TOKEN, ID) -----
					AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "TOKEN");
					AppManager.removeFromPref(LoginedPage.this, AppManager.Prefs_Folder.MEMBER, "LOGINID");
					AppManager.setLogin(false);
					AppManager.setLoginID("");
					AppManager.setPassword("");
					AppManager.setEmail("");

					// The dialog finishes this activity on OK rather than navigating elsewhere.
					setAlertDialog(getString(R.string.dialog_fail), getString(R.string.logined_by_other_device), "OK", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							LoginedPage.this.finish();
							
						}
					});
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
			
		}
		else if (apiType.compareTo(AppManager.API.getInvitationCode) == 0 ) 
		{
			Log.e(apiType, response);
			String invitee ;
			JSONObject jsonObject;
			try 
			{
				jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("result");
				switch ( result ) 
				{
				case 0: 
					invitee = jsonObject.getString("invitee");
					String str = getString(R.string.share_to_friend_message, userName, mgm_invitation_code, "http://share.example/app");
					break;
				case 100: 
					// Result 100 shows the server's own resultmessage; other results give no
					// feedback.
					setToast( jsonObject.getString("resultmessage"), false );
					break;
				default:
					
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
		}
		

		// Runs for every reply that gets past the handlerUI check, including ones that failed JSON
		// parsing, which also releases the in-flight guard.
		handlerUI.post(new Runnable()
		{
			@Override
			public void run()
			{
				progressbar_loginedPage.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sends plain text through ACTION_SEND and starts it directly, without a chooser.
	 */
	private void doShare(String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Every key-up is reported as consumed. The menu key opens Setting only for non-Facebook
		// logins.
		switch ( keyCode ) 
		{
		case KeyEvent.KEYCODE_MENU:
			if ( !AppManager.isFacebookLogin )
				intentToNextClass(Setting.class);
			break;
		default:
			super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Wraps the card number as {"membership":{"card_no":...}}. putOpt skips a null value, leaving
	 * membership empty, and a JSONException yields null.
	 */
	private String toJSONObject(String QRcode)
	{
		String resultWord = null;
		JSONObject rootJsonObj 	=	null;
		JSONObject membershipJsonObj 	=	null;
		try {
			
			rootJsonObj	=	new JSONObject();
			membershipJsonObj 	= 	new JSONObject();
			membershipJsonObj.putOpt("card_no", QRcode);
			rootJsonObj.putOpt("membership", membershipJsonObj);
			
			resultWord=	rootJsonObj.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return resultWord;
	}

	/**
	 * Returns false at the first element of subset missing from superset; an empty subset returns
	 * true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
		    if (!superset.contains(string)) {
		        return false;
		    }
		}
		return true;
	}

	/**
	 * If the active session lacks publish_actions, it flags a pending reauthorization and requests
	 * it. Otherwise it opens a feed dialog with fixed name, description, link and picture. Nothing
	 * happens without an active session.
	 */
	private void publishStory() {

		Session session = Session.getActiveSession();
		if (session != null){
	
			// Check for publish permissions	
    		List<String> permissions = session.getPermissions();
    		if (!isSubsetOf(PERMISSIONS, permissions)) {

    			pendingPublishReauthorization = true;
	    	    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
	    	    session.requestNewPublishPermissions(newPermissionsRequest);
	    	    
            } else {

    			Bundle params = new Bundle();
    		     params.putString("name", getString(R.string.app_name));
    		      params.putString("caption", "");
    		      params.putString("description", getString(R.string.lets_try_foodchain));
    		      params.putString("link", "https://fanpage.example/page");
    		      params.putString("picture", "http://i.imgur.com/eY1xoCM.png");

    		      // The dialog is bound to the active session at build time; a toast confirms
    		      // completion only when the dialog returns values.
    		      WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
    		      Session.getActiveSession(),
    		          params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

    		              @Override
    		              public void onComplete(Bundle values,
    		                  FacebookException error) {
    		                  if (values != null) {
    		                      setToast("success post to fb", true);
    		                  }
    		              }

    		          })).build();

    		      feedDialog.show();

				
            }
        }        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
        // Every result goes to uiHelper first, whatever the request code.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode)
        {
        // Request code 0 is also passed to the active session so its login can finish.
        case 0:
			// start Facebook Login
			Log.e("onActivityResult",  "requestCode = "+requestCode);
	        
	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	        break;
		case 1:
			// -1 equals Activity.RESULT_OK; any other result code is ignored.
			if (resultCode == -1) {
				Uri result = data.getData();
				Cursor c = getContentResolver().query(result, null, null, null, null);
				if (c.moveToFirst()) {
					// The contact's _id is used to filter the phone and email data tables by
					// contact_id.
					String contactId = c.getString(c.getColumnIndex("_id")) ;
					final ArrayList<String> contactList = new ArrayList<String>();
					// Pass i = 0 reads phone numbers and pass i = 1 reads email addresses; both
					// land in one list that the dialog shows.
					for (int i = 0; i < 2; i++) {
						Cursor pCur = getContentResolver().query( 
								i ==0 ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null, 
								"contact_id" + " = " + contactId, 
								null, 
								null);
						while (pCur.moveToNext()) {
						    String phone = pCur.getString(pCur.getColumnIndex("data1"));
						    // Values are normalised by removing the literal "+852", spaces and
						    // hyphens, so "+852 1234-5678" becomes "12345678".
						    phone = phone.replace("+852", "");
						    phone = phone.replaceAll(" ", "");
						    phone = phone.replaceAll("-", "");
						    
						    phone = phone.trim();
						    if ( i == 0 ) {
						    	// Phones are kept only when they are all digits and at least 7
						    	// long; "12345678" passes, while "123456" or "1234ABC" do not.
						    	if ( phone.matches("[0-9]+") &&  phone.length() >= 7  )
						    		contactList.add(phone);
						    } else {
						    	
						    	// An email must match the whole pattern, ending in a dot-separated
						    	// domain, before it is listed.
						    	if ( phone.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$") )
						    		contactList.add(phone);
						    }
						}
						pCur.close();
					}
					
					// With no valid phone or email, a toast is shown and no dialog opens.
					if ( contactList.size() == 0 ) {
						setToast("No Vaild Contact", false);
						break;
					}
					
					String[]	contactArray	= 	new String[contactList.size()];
					for ( int i = 0; i < contactList.size(); i++ )
						contactArray[i]	=	contactList.get(i);
					
					// The items keep the list order (phones first, then emails), so which indexes
					// straight into contactList.
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginedPage.this);
					builder.setTitle(getString(R.string.please_choose));
					builder.setCancelable(true);
					builder.setItems(contactArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen phone or email becomes the invitee for the
							// invitation-code request.
							http_getInvitationCode(contactList.get(which));
						}
					});
					builder.show();
				}
				c.close();
			}
			break;
		}
	        
	}

	@Override
	public void onBackPressed()
	{
		// Go back to PreMain when this page was opened right after login.
		if ( isJustLogin )
		{
			// After a fresh login, Back opens PreMain and closes this page instead of returning to
			// the login flow.
			Intent intent = new Intent(this, PreMain.class);
			startActivity(intent);
			finish();
		}
		else
			super.onBackPressed();
	}

}
