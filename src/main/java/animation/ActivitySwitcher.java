/*
 * Turns a view about the vertical axis through the display's centre. animationIn starts it edge-on
 * and transparent at -90 degrees and brings it to 0 degrees and fully opaque. animationOut turns
 * it on to 90 degrees while fading it out, then calls the listener. Both run for 300 ms and set
 * the pivot first, so they can be called in either order.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns a screen's container in when it opens and out before it closes, about the middle of the
 * display.
 */
public class ActivitySwitcher {
	private static final long DURATION = 300;

	public interface AnimationFinishedListener {
		/** Called on the UI thread when the out animation has ended. */
		void onAnimationFinished();
	}

	public static void animationIn(View container, WindowManager windowManager) {
		setPivot(container, windowManager);
		container.setRotationY(-90f);
		container.setAlpha(0f);
		// Clearing the listener keeps a callback left on the same view by an earlier animationOut
		// from firing when this animation ends.
		container.animate().rotationY(0f).alpha(1f).setDuration(DURATION).setListener(null);
	}

	public static void animationOut(View container, WindowManager windowManager,
			final AnimationFinishedListener listener) {
		setPivot(container, windowManager);
		container.animate().rotationY(90f).alpha(0f).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (listener != null) {
							listener.onAnimationFinished();
						}
					}
				});
	}

	private static void setPivot(View container, WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		container.setPivotX(metrics.widthPixels / 2f);
		container.setPivotY(metrics.heightPixels / 2f);
	}
}
