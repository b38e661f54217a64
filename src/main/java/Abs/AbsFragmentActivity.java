/*
 * Base activity that gives screens shared helpers. onCreate sets up a main-thread handler,
 * preferences, an intent, a bundle and a dialog builder, and onDestroy drops them again. A
 * background HandlerThread is started in onStart and quit in onStop, so postHandlerBg only queues
 * work between those two calls and returns false otherwise. The toast, dialog and visibility
 * helpers all post through handlerUI, so they can be called from any thread, but they do nothing
 * once onDestroy has nulled that handler. The menu key opens the cuisine menu list, and subclasses
 * must supply findViewByID.
 */
package Abs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dratanor.foodchain.MenuList;
import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.AppManager;

public abstract class AbsFragmentActivity extends FragmentActivity{
	/**
	 * Created in onCreate, which runs on the main thread, so it posts to the main looper. It is
	 * null after onDestroy, and every helper checks for that before posting.
	 */
	protected Handler handlerUI;
	protected FragmentManager fragmentManager;
	/**
	 * Lives only between onStart and onStop. handlerThreadSettingClear quits it and sets it to
	 * null, so the next onStart builds a fresh thread.
	 */
	protected volatile HandlerThread handlerThread;
	/**
	 * Bound to handlerThread's looper. It is null outside onStart..onStop, which makes
	 * postHandlerBg return false.
	 */
	protected Handler handlerBG;
	/**
	 * Reused by both intentToNextClass methods. A class or flag set by one call stays on it for
	 * the next, so after intentToNextClassAndFinish it still carries FLAG_ACTIVITY_CLEAR_TOP.
	 */
	protected Intent intent;
	protected Bundle bundle;
	protected SharedPreferences sharedPreferences;
	protected AlertDialog.Builder alertDialog;
	/**
	 * Kept so the anonymous Runnables in the dialog helpers can build an AlertDialog.Builder on
	 * the activity itself rather than on the base context.
	 */
	protected Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All fields are filled before super.onCreate, so they already exist while
		// FragmentActivity restores any saved fragments during that call.
		context=this;
		fragmentManager=getSupportFragmentManager();
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		intent=new Intent();
		bundle=new Bundle();
		handlerUI = new Handler();
		alertDialog=new AlertDialog.Builder(this);
		
		super.onCreate(savedInstanceState);		
	}
	@Override
	protected void onDestroy() {
		// handlerBG is not cleared here because onStop, which runs before onDestroy, has already
		// set it to null.
		alertDialog=null;
		handlerThread = null;
		handlerUI=null;		
		bundle=null;
		intent=null;
		sharedPreferences=null;
		fragmentManager=null;
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onStart() {
		// Pairs with the teardown in onStop, so a background thread exists each time the activity
		// becomes visible.
		handlerThreadSetting();		
		
		super.onStart();
	}	
	@Override
	protected void onStop() {	
		handlerThreadSettingClear();
		
		super.onStop();
	}
	
	
	/**
	 * 
	 * @param keyCode
	 * @param event
	 * @uses FragmentActivity onKeyUp
	 * @return Boolean
	 * The menu key opens the cuisine menu list when the network is available
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Every key path ends in return true, including keys passed to super, so every key-up is
		// reported as handled.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(AppManager.checkNetwork(this)){
				// The local intent and bundle shadow the shared fields, so the menu launch leaves
				// the reused intent untouched.
				Intent intent=new Intent(this, MenuList.class);
				Bundle bundle=new Bundle();
				bundle.putString("type", AppManager.searchCuisine);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else{
				// setToast posts to handlerUI, so the message is shown on the main thread.
				setToast(getString(R.string.noNetWork),true);
			}
		}
		else{
			super.onKeyUp(keyCode, event);
		}			
		return true;
	}
	
	/**
	 * 
	 * @param className
	 * @uses Activity startActivity
	 * @uses flag FLAG_ACTIVITY_CLEAR_TOP
	 * For Android app jump to next class and clear the activities above it
	 */
	public void intentToNextClassAndFinish(Class<?> className){	
		if(intent==null){
			intent=new Intent();
		}
		// With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs in the task, Android closes
		// every activity above it and delivers the intent to it. setFlags replaces any flags left
		// on the shared intent.
		intent.setClass(this, className);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		
		// System.gc is only a request to the runtime, which may ignore it.
		System.gc();
	}
	
	/**
	 * 
	 * @param className
	 * @uses Activity startActivity
	 * For Android app jump to next class
	 */
	public void intentToNextClass(Class<?> className){
		// Flags are not reset on the shared intent, so CLEAR_TOP left by
		// intentToNextClassAndFinish still applies here.
		if(intent==null){
			intent=new Intent();
		}
		intent.setClass(this, className);
		
		startActivity(intent);
		
		System.gc();
	}
	
	/**
	 * 
	 * @param message
	 * @param isLENGTH_LONG
	 * Use for set Toast text on getBaseContext
	 */
	public void setToast(final String message,final Boolean isLENGTH_LONG){
		// Posting lets background-thread callers raise a toast. After onDestroy the message is
		// dropped. A null isLENGTH_LONG throws when it is unboxed inside the posted Runnable.
		if(handlerUI!=null){
			handlerUI.post(new Runnable() {						
				@Override
				public void run() {
					if(isLENGTH_LONG){
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * @param title
	 * @param message
	 * @param buttonName
	 * Shows an alert dialog with a single button that only closes it
	 */
	public void setAlertDialog(final String title,final String message,final String buttonName){		
	
		if(handlerUI!=null){
			handlerUI.post(new Runnable() {						
				@Override
				public void run() {
					// A fresh builder is made for each dialog and stored back into the shared
					// field, replacing the one from onCreate.
					alertDialog=new AlertDialog.Builder(context);
					alertDialog
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {							
						// The empty listener still gives the dialog its single button. Clicking it
						// closes the dialog, since AlertDialog buttons dismiss by default.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();						
				}
			});
		}
	}
	
	/**
	 * 
	 * @param title
	 * @param message
	 * @param buttonName
	 * @param onClick
	 * @param nbuttonName
	 * @param nonClick
	 * Shows a non-cancelable alert dialog with a positive and a negative button
	 */
	public void setAlertDialog(final String title,final String message,final String buttonName,final android.content.DialogInterface.OnClickListener onClick,final String nbuttonName,final android.content.DialogInterface.OnClickListener nonClick){
		
		if(handlerUI!=null){
			handlerUI.post(new Runnable() {						
				@Override
				public void run() {
					// setCancelable(false) stops the back key and outside touches from closing the
					// dialog, so it ends only through one of the two buttons, whose listeners come
					// from the caller.
					alertDialog=new AlertDialog.Builder(context);
					alertDialog
					.setTitle(title)
					.setCancelable(false)
					.setMessage(message)
					.setPositiveButton(buttonName, onClick)
					.setNegativeButton(nbuttonName,nonClick)
					.show();						
				}
			});
		}
	}

		
	
	/**
	 * INVISIBLE or GONE becomes VISIBLE, and VISIBLE becomes GONE. A view toggled twice from
	 * INVISIBLE ends up GONE, not INVISIBLE.
	 */
	public void setChangeViewVisibility(final View view){
		if(handlerUI!=null){
			handlerUI.post(new Runnable() {						
				@Override
				public void run() {
					if(view.getVisibility()==View.INVISIBLE||view.getVisibility()==View.GONE){
						view.setVisibility(View.VISIBLE);
					}
					else{
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * false maps to GONE rather than INVISIBLE, so the view also gives up its layout space. A null
	 * isVisible throws when unboxed on the main thread.
	 */
	public void setChangeViewVisibility(final View view,final Boolean isVisible){
		if(handlerUI!=null){
			handlerUI.post(new Runnable() {						
				@Override
				public void run() {
					if(isVisible){
						view.setVisibility(View.VISIBLE);
					}
					else{
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	
	/**
	 * Chooses a step by thread state: a NEW thread is started, a TERMINATED one is replaced by a
	 * newly started thread, and a WAITING one, whose looper is idle, gets a fresh handler. Since
	 * onStop nulls the field, each onStart reaches here with a new, NEW-state thread.
	 */
	private void handlerThreadSetting(){
		if(handlerThread==null){
			handlerThread=new HandlerThread("AbsFragmentActivityHandlerThread");	
		}
		
		if(handlerThread.getState() == Thread.State.NEW){
			handlerThread.start();
		}
		else if(handlerThread.getState() == Thread.State.TERMINATED){
				handlerThread=new HandlerThread("handlerThread");
				handlerThread.start();
		}
		else if(handlerThread.getState() == Thread.State.WAITING){
			handlerBG=new Handler(handlerThread.getLooper());
		}			
	
		// getLooper blocks until the started thread has prepared its looper. An existing handler
		// is kept in states that none of the branches above handle.
		if(handlerBG==null){
			handlerBG=new Handler(handlerThread.getLooper());
		}
	}
	
	/**
	 * The looper is quit, so the thread ends, and the reference is dropped, so the next onStart
	 * creates a new one.
	 */
	private void handlerThreadSettingClear(){
		handlerBG = null;
		handlerThread.quit();
		handlerThread.interrupt();
		handlerThread = null;
	}
	
	/**
	 * Returns false only when handlerUI is gone. A null Runnable is not posted, but the call still
	 * returns true while the handler exists.
	 */
	public boolean postHandlerUi(Runnable r){
		if(r==null){
			if(handlerUI==null){
				return false;
			}
		}
		else{
			if(handlerUI==null){
				return false;
			}
			else{
				handlerUI.post(r);
			}
		}
		
		return true;
	}
	
	/**
	 * delay is in milliseconds, counted on the main looper's uptime clock.
	 */
	public boolean postHandlerUi(final Runnable r,final int delay){
		if(r==null){
			if(handlerUI==null){
				return false;
			}
		}
		else{
			if(handlerUI==null){
				return false;
			}
			else{
				
				handlerUI.postDelayed(r, delay);
			}
		}
		
		return true;
	}
	
	/**
	 * Runs r on the background thread. Between onStop and the next onStart handlerBG is null, so
	 * this returns false and queues nothing.
	 */
	public boolean postHandlerBg(final Runnable r){
		if(r==null){
			if(handlerBG==null){
				return false;
			}
		}
		else{
			if(handlerBG==null){
				return false;
			}
			else{
				
				handlerBG.post(r);
			}
		}
		
		return true;
	}
	
	/**
	 * Delayed work still queued when onStop quits the looper is dropped, because quit discards
	 * pending messages.
	 */
	public boolean postHandlerBg(final Runnable r,final int delay){
		if(r==null){
			if(handlerBG==null){
				return false;
			}
		}
		else{
			if(handlerBG==null){
				return false;
			}
			else{
				
				handlerBG.postDelayed(r, delay);
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Abstract hook that each subclass implements. Nothing in this class calls it, so a subclass
	 * has to invoke it itself.
	 */
	protected abstract void findViewByID();

}
