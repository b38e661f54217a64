/*
 * Base service that keeps a background HandlerThread for its whole life: onCreate starts the
 * thread and builds handlerBG on its looper, and onDestroy quits the looper and drops both
 * references. onBind returns null, so bound clients receive no binder. Subclasses post their work
 * through handlerBG.
 */
package Abs;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public class AbsService extends Service{
	protected volatile HandlerThread handlerThread;
	protected Handler handlerBG;

	@Override
	public IBinder onBind(Intent intent) {	
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		handlerThreadSetting();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		handlerThreadSettingClear();
	}
	
	/**
	 * This is called only from onCreate, where the field starts null, so the thread is created in
	 * state NEW and started. getLooper then waits for its looper.
	 */
	private void handlerThreadSetting(){
		if(handlerThread==null){
			handlerThread=new HandlerThread("AbsActivityHandlerThread");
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
	
		if(handlerBG==null){
			handlerBG=new Handler(handlerThread.getLooper());
		}
	}
	
	/**
	 * quit discards messages still queued, so posted work that has not yet run is lost when the
	 * service is destroyed.
	 */
	private void handlerThreadSettingClear(){
		handlerBG=null;
		handlerThread.quit();
		handlerThread.interrupt();
		handlerThread =null;
	}

}
