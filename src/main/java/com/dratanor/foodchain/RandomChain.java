/*
 * Shows a gallery of identical cards. Tapping one picks a random shop ID from the local allshop
 * table and, after an exit animation, opens ShopDetail for it. isClicked lets only the first tap
 * start a transition during the life of this activity instance.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import animation.ActivitySwitcher;

import com.dratanor.foodchain.manager.AppManager;

import customView.InfiniteGallery;

import java.util.Random;

public class RandomChain extends AbsActivity implements AdapterView.OnItemClickListener {

	private InfiniteGallery ig_random;
	/**
	 * Set on the first tap and never reset here, so later taps are ignored.
	 */
	private boolean isClicked = false;
	private int[] resourceImages = { R.drawable.food_chain_card,
			R.drawable.food_chain_card, R.drawable.food_chain_card,
			R.drawable.food_chain_card, R.drawable.food_chain_card,
			R.drawable.food_chain_card };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ig_random is read straight after super.onCreate, so findViewByID must already have set
		// it.
		ig_random.setResourceImages(resourceImages);
		ig_random.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// Plays the enter animation each time the screen resumes.
		ActivitySwitcher.animationIn(
				findViewById(R.id.ll_random_chain_container), getWindowManager());
		super.onResume();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_random_chain);
		ig_random = (InfiniteGallery) findViewById(R.id.ig_random);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Recorded on every tap, including ignored ones.
		AppManager.userRecordAction = "randomchain";
		if (!isClicked) {
			isClicked = true;
			final Intent intent = new Intent(this, ShopDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", getRandomShop());
			intent.putExtras(bundle);
			// ActivitySwitcher plays the transition, so the default animation is suppressed and
			// the activity starts only once the out-animation finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ActivitySwitcher.animationOut(
					findViewById(R.id.ll_random_chain_container),
					getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {

						@Override
						public void onAnimationFinished() {
							startActivity(intent);
						}
					});
		}
	}
	
	private String getRandomShop() {
		String id = "";
		Random randomGenerator = new Random();
		SQLiteDatabase myDataBase = null;
		try {
			myDataBase = SQLiteDatabase.openDatabase(AppManager.DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
			String selectQuery = "SELECT * FROM " + "allshop";
			Cursor cursor = myDataBase.rawQuery(selectQuery, null);
			int shopNumber = cursor.getCount();
			// With five rows an index from 0 to 4 is drawn. With an empty table nextInt(0) throws,
			// and the catch turns that into an empty id.
			int randomShop = randomGenerator.nextInt(shopNumber);
			// Draws again until the cursor can move to the drawn row.
			while (!cursor.moveToPosition(randomShop)) {
				randomShop = randomGenerator.nextInt(shopNumber);
			}
			id = cursor.getString(cursor
					.getColumnIndex("ID"));
			cursor.close();
		} catch (Exception e) {
			// no shop could be read; an empty id is returned
		} finally {
			// The database is closed on every path, including failures.
			if (myDataBase != null) {
				myDataBase.close();
			}
		}
		return id;
	}

}
