/*
 * Runs the app from its launcher screen to the home screen and waits until the first page in the
 * news pager has its picture. It then prints every visible non-empty text in the window and saves
 * a PNG of the whole decor view. Native graphics mode is what lets drawing into the bitmap produce
 * real pixels.
 */
package com.dratanor.foodchain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, against the backend stand-in: the launcher screen, then the home
 * screen, whose texts it prints and whose picture it saves as target/premain.png. Run it with
 * mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Host.start(LoadingFoodchain.class);
		final PreMain home = Host.follow(PreMain.class);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The pager fills only after the news reply, so the test waits for both the adapter and a
		// first child.
		Host.waitUntil("the news", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// The first page hides its loading view once its picture arrives, so the screenshot shows
		// the image rather than the spinner.
		Host.waitUntil("the news picture", () -> pager.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE);
		System.out.println("Home screen (PreMain) shows:");
		printTexts(home.getWindow().getDecorView());
		System.out.println("News in the pager: " + pager.getAdapter().getCount());
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full color and alpha.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality of 100 has no effect. try-with-resources closes the
		// stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream("premain.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/premain.png");
	}

	/**
	 * Walks the tree depth first in child order, so texts print in layout order. Hidden or empty
	 * TextViews are skipped, but the visibility test applies only to TextViews, so the children of
	 * a hidden group are still visited.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@After
	public void tearDown() {
		Host.stop();
	}
}
