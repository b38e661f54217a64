/*
 * Small ExpandableListActivity base that creates a reusable Intent and calls the subclass's
 * findViewByID before super.onCreate. The intent is nulled in onDestroy, so the navigation helpers
 * work only between those two callbacks.
 */
package Abs;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbsExpandableListActivity extends ExpandableListActivity {
	protected Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		intent = new Intent();
		findViewByID();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		intent = null;
		super.onDestroy();
	}

	public void intentToNextClassAndFinish(Class<?> className) {
		intent.setClass(this, className);
		// CLEAR_TOP stays on the shared intent, so a later intentToNextClass also uses it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		System.gc();
	}

	public void intentToNextClass(Class<?> className) {
		intent.setClass(this, className);
		startActivity(intent);
		System.gc();
	}

	protected abstract void findViewByID();
}
