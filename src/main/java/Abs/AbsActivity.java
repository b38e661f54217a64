/*
 * Base Activity that builds shared helpers in onCreate: the image loader, default preferences, a
 * reusable Intent and Bundle, a main-thread Handler and dialog builders. It then calls the
 * subclass's findViewByID and loads the stored member login into AppManager before super.onCreate.
 * A background HandlerThread and its handlerBG exist only from onStart to onStop, so postHandlerBg
 * succeeds only in that window. The toast, dialog, visibility and progress helpers post to
 * handlerUI and do nothing once onDestroy has nulled it. The navigation helpers reuse the single
 * intent field, so extras and flags placed on it carry into later launches.
 */
package Abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dratanor.foodchain.LoginSelectEntryPage;
import com.dratanor.foodchain.MenuList;
import com.dratanor.foodchain.R;
import com.dratanor.foodchain.manager.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 抽象的Activity基底類別，封裝重複使用的設定，如handler、intent、dialog、setToast()等等，
 * 繼承此AbsActivity的Activity可以免去重複性高的設定。
 */
public abstract class AbsActivity extends Activity {
	/**
	 * Set through setProgressBar. While it is null, isLoading returns false and onLoading and
	 * onFinishLoading do nothing.
	 */
	private ProgressBar progressBar;
	/**
	 * UniversalImageLoader圖片載入
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 宣告Handler及Thread
	 */
	protected volatile HandlerThread handlerThread;
	/**
	 * handlerUI is built in onCreate with no Looper argument, so it runs its posts on the main
	 * thread. handlerBG runs on handlerThread and is non-null only between onStart and onStop.
	 */
	protected Handler handlerUI,handlerBG;
	/**
	 * Shared by every intentToNext* method. Each call only replaces the target class, and some
	 * calls replace the flags, so extras a subclass put on it stay for later launches.
	 */
	protected Intent intent;
	protected AlertDialog.Builder alertDialog,customAlertDialog,customAlertDialog2;
	protected SharedPreferences sharedPreferences;
	/**
	 * Captured at construction so code inside posted Runnables can reach the activity, where a
	 * bare this would mean the Runnable.
	 */
	private Context context = this;
	/**
	 * Only the four-argument setAlertDialog stores its dialog here, and only the most recent one.
	 * onDestroy dismisses it.
	 */
	protected AlertDialog lastDialog = null;
	protected Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ImageLoader.getInstance() is a process-wide singleton, so this runs again for every
		// activity built on this class.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		intent = new Intent();
		bundle = new Bundle();
		handlerUI = new Handler();
		alertDialog = new AlertDialog.Builder(this);
		customAlertDialog = new AlertDialog.Builder(this);
		customAlertDialog2 = new AlertDialog.Builder(this);	
		// The subclass hook runs before the login fields are loaded and before super.onCreate.
		findViewByID();
	
		// 從偏好設定讀取登入會員資料
		AppManager.setLoginID(AppManager.getPrefString(context,
				AppManager.Prefs_Folder.MEMBER, "LOGINID"));
		AppManager.setEmail(AppManager.getPrefString(context,
				AppManager.Prefs_Folder.MEMBER, "EMAIL"));
		AppManager.setName(AppManager.getPrefString(context,
				AppManager.Prefs_Folder.MEMBER, "MEMBER_NAME"));
		// A non-empty stored LOGINID turns the login flag on. An empty one leaves the flag as it
		// was, because this code never sets it to false.
		if (AppManager.getLoginID().length() > 0) {
			AppManager.setLogin(true);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * 保存啟動intent的extras
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){ 
	    super.onSaveInstanceState(savedInstanceState);
	    // The launching intent's extras are copied into the saved state, so savedInstanceState in
	    // a recreated activity also carries them.
	    Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null) {
	    	savedInstanceState.putAll(bundle); 
	    }
	}
	
	/**
	 * 清除在destroy後還殘留的資料
	 */
	@Override
	protected void onDestroy() {
		// These calls clear the caches of the shared loader, so destroying any one subclass
		// activity empties the memory and disc caches for every screen.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();

		// From here on the field is null, so subclass code that touches imageLoader after
		// onDestroy would throw.
		imageLoader = null;

		customAlertDialog2 = null;
		customAlertDialog = null;
		alertDialog = null;
		// With handlerUI null, every helper that checks it becomes a no-op, so callbacks that
		// arrive late show no toast or dialog.
		handlerUI = null;
		bundle = null;
		intent = null;
		sharedPreferences = null;
		// The last non-cancelable dialog is dismissed here so it does not outlive the window it
		// was shown in.
		if (lastDialog != null) {
			lastDialog.dismiss();
		}
		lastDialog = null;

		super.onDestroy();
	}

	/**
	 * 把按下menu鍵的方法寫在這裡，在其他繼承此方法的class中，就不必再override此方法。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens MenuList with AppManager.searchCuisine under "type", or shows a toast
		// when there is no network. Other keys go to super, but its result is ignored. True is
		// returned for every key, so each key-up counts as consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (AppManager.checkNetwork(this)) {
				Intent intent = new Intent(this, MenuList.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", AppManager.searchCuisine);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				setToast(getString(R.string.noNetWork), true);
			}
		} else {
			super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * 在一個activity開始時設定handlerThreadSetting
	 */
	@Override
	protected void onStart() {
		// The thread is set up before super.onStart, so handlerBG is ready when a subclass's
		// onStart runs its code after calling super.
		handlerThreadSetting();
		super.onStart();
	}
	
	/**
	 * 在一個Activity停止時，把handlerThreadSetting清除
	 */
	@Override
	protected void onStop() {
		// After this call, postHandlerBg returns false until the next onStart.
		handlerThreadSettingClear();
		super.onStop();
	}

	/**
	 * 轉換到下一個activity，清除目前的task並結束目前的activity
	 * @param className class
	 */
	public void intentToNextClassAndClear(Class<?> className) {
		// When intent is null (after onDestroy) this does nothing, unlike the other navigation
		// helpers, which recreate the intent.
		if (intent != null) {
			intent.setClass(this, className);
			// CLEAR_TASK together with NEW_TASK replaces the whole task, so Back cannot return to
			// earlier screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
			System.gc();
		}
	}
	
	/**
	 * 轉換到下一個activity，並結束目前的activity
	 * @param className class
	 */
	public void intentToNextClassAndFinish(Class<?> className) {
		if (intent == null) {
			intent = new Intent();
		}
		// setFlags replaces any earlier flags. CLEAR_TOP then stays on the shared intent for later
		// intentToNextClass calls.
		intent.setClass(this, className);
		// 如果task中已有此Activity，則清除其上方的所有Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		System.gc();
	}

	/**
	 * 轉換到下一個activity
	 * @param className
	 */
	public void intentToNextClass(Class<?> className) {
		if (intent == null) {
			intent = new Intent();
		}
		// The flags are not reset here, so flags from an earlier ...AndFinish or ...AndClear call
		// still apply.
		intent.setClass(this, className);
		startActivity(intent);
		System.gc();
	}

	/**
	 * 轉換到下一個activity，並要求得到回傳結果
	 * 
	 * @param className
	 *            把intent的要轉換的class設定，外部傳進來。
	 * @param requestCode
	 *            把identifying設定，外部傳進來。
	 */
	public void intentToNextClassForResult(Class<?> className, int requestCode) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(this, className);
		// The result comes back through onActivityResult with this same requestCode.
		startActivityForResult(intent, requestCode);
		System.gc();
	}

	/**
	 * 顯示Toast
	 * @param message
	 *            傳入的字串
	 * @param isLENGTH_LONG
	 *            是否是LENGTH_LONG
	 */
	public void setToast(final String message, final Boolean isLENGTH_LONG) {
		// The toast is built on the main looper, so callers may use this from a handlerBG task.
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					// isLENGTH_LONG is a Boolean, so a null value fails while unboxing inside the
					// posted Runnable, not at the call.
					if (isLENGTH_LONG) {
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 設定alertDialog，會需要點選positiveButton按鈕後，才會消失dialog。
	 * @param message
	 * 
	 * @param buttonName
	 *            positiveButton名稱
	 */
	public void setAlertDialog(final String message, final String buttonName) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					// A new builder is made on every call so that a title or buttons from an
					// earlier dialog do not carry over. The shared field is overwritten each time.
					alertDialog = new AlertDialog.Builder(context);
					alertDialog
							.setMessage(message)
							.setPositiveButton(
									buttonName,
									new DialogInterface.OnClickListener() {
										// The listener is empty: an AlertDialog button dismisses
										// the dialog by default, so a tap only closes it.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			});
		}
	}

	/**
	 * 設定alertDialog，會需要點選positiveButton按鈕後，才會消失dialog。
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					alertDialog
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(
									buttonName,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			});
		}
	}

	/**
	 * 設定不可取消的alertDialog，會需要點選positiveButton按鈕後，才會消失dialog，並記錄在lastDialog。
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 * @param onClick
	 *            當positiveButton按鈕按下時觸發的事件
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName,
			final DialogInterface.OnClickListener onClick) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					// setCancelable(false) stops Back and outside taps, so only the button closes
					// the dialog. The shown dialog replaces whatever lastDialog held before.
					lastDialog = alertDialog.setTitle(title)
							.setCancelable(false).setMessage(message)
							.setPositiveButton(buttonName, onClick).show();
				}
			});
		}
	}

	/**
	 * 設定alertDialog
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 * @param onClick
	 *            當positiveButton按鈕按下時觸發的事件
	 * @param nbuttonName
	 *            negativeButton名稱
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName,
			final DialogInterface.OnClickListener onClick,
			final String nbuttonName) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					alertDialog
							.setTitle(title)
							.setCancelable(false)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, null)
							.show();
				}
			});
		}
	}

	/**
	 * 設定alertDialog
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 * @param onClick
	 *            當positiveButton按鈕按下時觸發的事件
	 * @param nbuttonName
	 *            negativeButton名稱
	 * @param negativeOnClick
	 *            當negativeButton按鈕按下時觸發的事件
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName,
			final DialogInterface.OnClickListener onClick,
			final String nbuttonName,
			final DialogInterface.OnClickListener negativeOnClick) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(title).setCancelable(false)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, negativeOnClick)
							.show();
				}
			});
		}
	}

	/**
	 * 設定可取消的alertDialog
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 * @param onClick
	 *            當positiveButton按鈕按下時觸發的事件
	 * @param nbuttonName
	 *            negativeButton名稱
	 * @param negativeOnClick
	 *            當negativeButton按鈕按下時觸發的事件
	 */
	public void setCancelableAlertDialog(final String title,
			final String message, final String buttonName,
			final DialogInterface.OnClickListener onClick,
			final String nbuttonName,
			final DialogInterface.OnClickListener negativeOnClick) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					// This is the only variant with setCancelable(true), so Back or an outside tap
					// also closes the dialog without calling either listener.
					alertDialog.setTitle(title).setCancelable(true)
							.setMessage(message)
							.setPositiveButton(buttonName, onClick)
							.setNegativeButton(nbuttonName, negativeOnClick)
							.show();
				}
			});
		}
	}

	/**
	 * 顯示需要登入訊息，會詢問使用者是否要登入。
	 */
	public void setNeedLoginDialog() {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					alertDialog = new AlertDialog.Builder(context);
					alertDialog
							.setTitle("")
							.setCancelable(true)
							.setMessage(getString(R.string.need_login))
							.setPositiveButton(getString(R.string.cancel), null)
							.setNegativeButton(getString(R.string.login),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											intentToNextClass(LoginSelectEntryPage.class);
										}
									}).show();
				}
			});
		}
	}

	/**
	 * 改變元件visibility
	 */
	public void setChangeViewVisibility(final View view,
			final Boolean isVisible) {
		if (handlerUI != null) {
			handlerUI.post(new Runnable() {
				@Override
				public void run() {
					// false maps to GONE, not INVISIBLE, so the view also gives up its layout
					// space.
					if (isVisible) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 啟動背景執行緒並建立handlerBG
	 */
	private void handlerThreadSetting() {
		// On the first onStart the field is null, so a new thread is created in NEW and started,
		// and then handlerBG is built on its looper. HandlerThread.getLooper blocks until that
		// looper is ready. onStop nulls both fields, so each later onStart takes the same path.
		// The TERMINATED and WAITING branches only apply when a thread was kept.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("AbsActivityHandlerThread");
		}
		if (handlerThread.getState() == Thread.State.NEW) {
			handlerThread.start();
		} else if (handlerThread.getState() == Thread.State.TERMINATED) {
			handlerThread = new HandlerThread("handlerThread");
			handlerThread.start();
		} else if (handlerThread.getState() == Thread.State.WAITING) {
			handlerBG = new Handler(handlerThread.getLooper());
		}

		if (handlerBG == null) {
			handlerBG = new Handler(handlerThread.getLooper());
		}
	}

	/**
	 * 停止背景執行緒
	 */
	private void handlerThreadSettingClear() {
		// handlerBG is nulled first so posts fail at once. quit ends the looper and drops queued
		// work. Nulling the thread makes the next onStart build a fresh one. handlerThread must be
		// non-null here.
		handlerBG = null;
		handlerThread.quit();
		handlerThread.interrupt();
		handlerThread = null;
	}

	/**
	 * 加入要在UI執行緒執行的任務
	 * @param r
	 *            Runnable要被執行的內容
	 */
	public boolean postHandlerUi(Runnable r) {
		// A null Runnable posts nothing, but the method still returns true when handlerUI exists.
		// The result reports whether the handler is available, not whether work was queued.
		if (r == null) {
			if (handlerUI == null) {
				return false;
			}
			return true;
		} else {
			if (handlerUI == null) {
				return false;
			}
			handlerUI.post(r);
			return true;
		}
	}

	/**
	 * 加入要在UI執行緒執行的任務
	 * 
	 * @param r
	 *            Runnable要被執行的內容
	 * @param delayMillis
	 *            表示任務延遲的時間單位為millis(千分之一秒)
	 */
	public boolean postHandlerUi(Runnable r, int delayMillis) {
		if (r == null) {
			if (handlerUI == null) {
				return false;
			}
			return true;
		} else {
			if (handlerUI == null) {
				return false;
			}
			// The delay counts from now. The task runs on the main thread unless onDestroy has
			// dropped the handler first.
			handlerUI.postDelayed(r, delayMillis);
			return true;
		}
	}

	/**
	 * 加入要在背景執行任務
	 * 
	 * @param r
	 *            Runnable要被執行的內容
	 */
	public boolean postHandlerBg(Runnable r) {
		// Returns false outside the onStart to onStop window, because handlerBG is null there.
		if (r == null) {
			if (handlerBG == null) {
				return false;
			}
			return true;
		} else {
			if (handlerBG == null) {
				return false;
			}
			handlerBG.post(r);
			return true;
		}
	}

	/**
	 * 加入要在背景執行任務
	 * 
	 * @param r
	 *            Runnable要被執行的內容
	 * @param delayMillis
	 *            表示任務延遲的時間單位為millis(千分之一秒)
	 */
	public boolean postHandlerBg(Runnable r, int delayMillis) {
		if (r == null) {
			if (handlerBG == null) {
				return false;
			}
			return true;
		} else {
			if (handlerBG == null) {
				return false;
			}
			// This is queued on handlerThread. Work not yet run when onStop calls quit is dropped.
			handlerBG.postDelayed(r, delayMillis);
			return true;
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public boolean isLoading() {
		// The visibility is read directly, so right after onLoading, before its post has run, this
		// still returns false.
		return (progressBar != null && progressBar.getVisibility() == View.VISIBLE);
	}

	/**
	 * 當要開始背景下載資料時呼叫
	 */
	public void onLoading() {
		if (progressBar != null) {
			// The change is posted, not applied at once, so this may be called from a background
			// task. Show and hide requests take effect in the order they were posted.
			postHandlerUi(new Runnable() {	
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * 當背景下載資料結束後呼叫
	 */
	public void onFinishLoading() {
		if (progressBar != null) {
			postHandlerUi(new Runnable() {	
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 在onCreate中呼叫，用於取得畫面元件
	 */
	protected abstract void findViewByID();
}
