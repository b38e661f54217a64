/*
 * Fragment base that runs each lifecycle callback and then hands off to an abstract onAbs* hook,
 * in an order chosen around its own setup. The attach, create, activity-created and start hooks
 * run after setup and the super call. The stop, destroy, detach and destroy-view hooks run before
 * teardown, so subclass code always sees the fields still set. The background thread lives from
 * onActivityCreated or onStart until onStop. The helpers post to handlerUI without a null check.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class AbsFragment extends Fragment {
	protected Handler handlerUI, handlerBG;
	protected volatile HandlerThread handlerThread;
	protected Intent intent;
	protected Bundle bundle;
	protected AlertDialog.Builder alertDialog, customAlertDialog;
	protected SharedPreferences sharedPreferences;

	public AbsFragment() {
		super();
		// 以下都是onCreate才會建立的成員變數，在這裡先設為null
		handlerUI = null;
		intent = null;
		bundle = null;
	}

	@Override
	public void onAttach(Activity activity) {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		super.onAttach(activity);
		// The hook runs after super.onAttach, when sharedPreferences is already set.
		onAbsAttach();
	}

	@Override
	public void onDetach() {
		// The hook runs before the preferences are released, so it can still read them.
		onAbsDetach();
		sharedPreferences = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		intent = new Intent();
		bundle = new Bundle();
		handlerUI = new Handler(); // handlerBG是在handlerThreadSetting()中建立

		alertDialog = new AlertDialog.Builder(getActivity());
		customAlertDialog = new AlertDialog.Builder(getActivity());

		super.onCreate(savedInstanceState);
		// By the time this hook runs, handlerUI, intent, bundle and both builders exist.
		onAbsCreate();
	}

	public abstract void onAbsAttach();

	public abstract void onAbsDetach();

	public abstract void onAbsCreate();

	public abstract void onAbsDestroy();

	public abstract void onAbsDestroyView();

	@Override
	public void onDestroy() {
		// The subclass cleans up first, while the handler, intent and builders are still set.
		onAbsDestroy();
		customAlertDialog = null;
		alertDialog = null;
		handlerUI = null;
		bundle = null;
		intent = null;
		handlerThread = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No default view is built. Whatever onAbsCreateView returns, including null, becomes the
		// fragment's view.
		return onAbsCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		onAbsDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// handlerBG already exists when onAbsActivityCreated runs after this.
		handlerThreadSetting();
		super.onActivityCreated(savedInstanceState);
		onAbsActivityCreated();
	}

	@Override
	public void onStart() {
		handlerThreadSetting();
		// The thread is set up before onAbsStart, so the hook can post to handlerBG.
		super.onStart();
		onAbsStart();
	}

	@Override
	public void onStop() {
		// The hook runs while handlerBG is still set. Work it posts there that has not started is
		// dropped by the quit that follows.
		onAbsStop();
		handlerThreadSettingClear();
		super.onStop();
	}

	public abstract void onAbsStart();

	public abstract void onAbsStop();

	public abstract View onAbsCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public abstract void onAbsActivityCreated();

	/**
	 * 啟動背景執行緒並建立handlerBG
	 */
	private void handlerThreadSetting() {
		// Same flow as AbsActivity: the first call creates and starts the thread, then builds
		// handlerBG on its looper. A repeat call between onActivityCreated and onStart keeps the
		// thread and may only replace the handler.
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
	 * handlerThread is dropped after quit, so the next handlerThreadSetting builds a new thread
	 * rather than a handler on the quit looper.
	 */
	private void handlerThreadSettingClear() {
		handlerBG = null;
		handlerThread.quit();
		handlerThread.interrupt(); // 是用來flag欲取消執行緒
		handlerThread = null;
	}

	/**
	 * 用來跳轉下一個activity並將目前activity finish
	 * 
	 * @param className
	 *            class
	 */
	public void intentToNextClassAndFinish(Class<?> className) {
		// Needs onCreate to have run and the fragment to be attached, or intent or getActivity()
		// is null.
		intent.setClass(getActivity(), className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		getActivity().finish();
		System.gc();
	}
	
	public void intentToNextClass(Class<?> className) {
		intent.setClass(getActivity(), className);
		startActivity(intent);
		// The animations are set after startActivity so they apply to this launch.
		getActivity().overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		System.gc();
	}

	/**
	 * 顯示Toast
	 * 
	 * @param message
	 *            傳入的字串text
	 * @param isLENGTH_LONG
	 *            是否是LENGTH_LONG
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
				// This reuses the one builder from onCreate, so each call overwrites its title,
				// message and positive button.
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

	/**
	 * 改變元件visibility
	 * 
	 * @param view
	 *            傳入的元件
	 * @param isVisble
	 *            是否可見
	 */
	public void setChangeViewVisibility(final View view, final boolean isVisble) {
		// false maps to GONE, so the view's layout space collapses too.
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
