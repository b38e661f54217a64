package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.content.Intent;
import android.os.Bundle;

import animation.ActivitySwitcher;

public class ShopDetailPre extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle bundle = getIntent().getExtras();		
        // This screen reads "id" and passes it on to ShopDetail under the same key. The extras
        // must not be null here.
        final String shopID = bundle.getString("id");
		
		/* After a short delay, animate this screen out,
		 * then start ShopDetail and close this screen.*/
		final ShopDetailPre pre = this;
		handlerUI.postDelayed(new Runnable(){
			@Override
			public void run(){
				/* Create an Intent that will start ShopDetail. */
				Intent mainIntent = new Intent(pre, ShopDetail.class);
				
		        Bundle b = new Bundle();
		        b.putString("id", shopID);
		        mainIntent.putExtras(b); //Put the id to the next Intent
		        
		        // The ActivitySwitcher animation already played, so the system transition is
		        // suppressed.
		        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		       
        		ActivitySwitcher.AnimationFinishedListener listener = new ActivitySwitcher.AnimationFinishedListener() {
        			@Override
        			public void onAnimationFinished() {
        				// Starting ShopDetail and finishing happen only after the out-animation
        				// ends.
        				startActivity(mainIntent);
        				ShopDetailPre.this.finish();
        			}
        		};
		        
        		
        		ActivitySwitcher.animationOut(findViewById(R.id.rl_shop_detail_pre_container),getWindowManager(), listener);	            
			}
		},700); // 0.7 second.
	}
	
	@Override
	protected void onDestroy() {
		// Leaving before the delay ends opens no shop page.
		handlerUI.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The entry animation plays on every resume, including when returning to this screen.
		ActivitySwitcher.animationIn(findViewById(R.id.rl_shop_detail_pre_container), getWindowManager());
		
		super.onResume();
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_shop_detail_pre);
	}

}
