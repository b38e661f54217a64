/*
 * DialogFragment base that follows AbsActivity's pattern. Preferences are held from onAttach to
 * onDetach. The handler, intent, bundle and builders live from onCreate to onDestroy. The
 * background thread is started in onActivityCreated and onStart and ended in onStop. Unlike the
 * activity version, the helpers do not check handlerUI or intent for null, so calling them before
 * onCreate or after onDestroy throws.
 */
package Abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

public abstract class AbsDialogFragment extends DialogFragment {
	/**
	 * 設定handlerBG, handlerUI
	 */
	protected Handler handlerUI;
	protected Handler handlerBG;
	protected volatile HandlerThread handlerThread;

	protected Intent intent;
	protected Bundle bundle;
	protected AlertDialog.Builder alertDialog, customAlertDialog;

	/**
	 * sharedPreferences
	 */
	protected SharedPreferences sharedPreferences;

	/**
	 * 初始化成員，實際建立於onCreate()
	 */
	public AbsDialogFragment() {
		super();

		handlerUI = null;
		intent = null;
		bundle = null;
	}

	/**
	 * 取得sharedPreferences
	 * 
	 * @param activity
	 *            fragment所附加的Activity
	 */
	@Override
	public void onAttach(Activity activity) { // 先於on Create
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {                   // 先於on Destroy
		sharedPreferences = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs on the main thread, so this Handler posts to the UI.
		handlerUI = new Handler();
		intent = new Intent();
		bundle = new Bundle();
		alertDialog = new AlertDialog.Builder(getActivity());
		customAlertDialog = new AlertDialog.Builder(getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		customAlertDialog = null;
		alertDialog = null;
		handlerUI = null;
		bundle = null;
		intent = null;
		// handlerThread is normally already null here, because onStop clears it earlier in the
		// lifecycle.
		handlerThread = null;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs again in onStart. That second call keeps the running thread, and handlerBG
		// either stays as it is or is replaced by a new Handler on the same looper.
		handlerThreadSetting();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		handlerThreadSetting();
		super.onStart();
	}

	@Override
	public void onStop() {
		// After this call handlerBG is null. This class has no null-checked posting helper, so
		// subclasses must check handlerBG themselves.
		handlerThreadSettingClear();
		super.onStop();
	}

	// 啟動背景執行緒並建立handlerBG
	private void handlerThreadSetting() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("AbsFragmentHandlerThread");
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
	 * As in AbsActivity, handlerThread is dropped after quit, so the next handlerThreadSetting
	 * builds a new thread rather than a handler on the quit looper.
	 */
	private void handlerThreadSettingClear() {
		handlerBG = null;
		handlerThread.quit();
		handlerThread.interrupt();
		handlerThread = null;
	}

	/**
	 * 跳轉下一個activity並將目前activity finish
	 * 
	 * @param className
	 *            class
	 */
	public void intentToNextClassAndFinish(Class<?> className) {
		// Requires a live intent (between onCreate and onDestroy) and an attached activity,
		// because getActivity() is used three times.
		intent.setClass(getActivity(), className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// This runs right after startActivity, so the slide animations apply to this transition.
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		getActivity().finish();
		System.gc();
	}
	
	/**
	 * The flags are not reset, so CLEAR_TOP left by intentToNextClassAndFinish still applies.
	 */
	public void intentToNextClass(Class<?> className) {
		intent.setClass(getActivity(), className);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		System.gc();
	}

	/**
	 * 使用静态函数makeText()来完成
	 * 
	 * @param message
	 *            DialogMessage (String)
	 * @param isLENGTH_LONG
	 *            Boolean
	 */
	public void setToast(final String message, final Boolean isLENGTH_LONG) {
		handlerUI.post(new Runnable() {
			@Override
			public void run() {
				if (isLENGTH_LONG) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 設定alertDialog，會需要點選positiveButton按鈕後，才會消失dialog。
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            訊息
	 * @param buttonName
	 *            positiveButton名稱
	 */
	public void setAlertDialog(final String title, final String message,
			final String buttonName) {
		handlerUI.post(new Runnable() {
			@Override
			public void run() {
				// The single builder from onCreate is reused, so each call overwrites the title,
				// message and positive button. Any other setting a subclass made on it stays.
				alertDialog.setTitle(title)
						.setMessage(message)
						.setPositiveButton(buttonName,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}

								}).show();
			}
		});
	}

	public void setChangeViewVisibility(final View view, final boolean isVisble) {
		// There is no null check, so posting after onDestroy throws.
		handlerUI.post(new Runnable() {
			@Override
			public void run() {
				if (isVisble) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		});
	}

}
