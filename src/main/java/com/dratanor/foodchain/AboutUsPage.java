/*
 * Screen whose top bar, when tapped, opens TNCPage carrying the terms text from
 * AppManager.tnc.earn_point_tc under the key "tnc".
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dratanor.foodchain.manager.AppManager;

public class AboutUsPage extends AbsActivity implements View.OnClickListener {
    private RelativeLayout rl_top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rl_top_bar is assigned only in findViewByID, so that method must have run inside
        // super.onCreate before the listener is set below.
        super.onCreate(savedInstanceState);
		
		/*
         * Item onClick
		 */
        rl_top_bar.setOnClickListener(this);
    }

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_about_us_page);
        rl_top_bar = (RelativeLayout) findViewById(R.id.rl_top_bar);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(rl_top_bar)) {
            // The terms text goes into the inherited bundle, which is then attached to the
            // inherited intent before the switch to TNCPage.
            bundle.putString("tnc", AppManager.tnc.earn_point_tc);
            intent.putExtras(bundle);
            intentToNextClass(TNCPage.class);

        }
    }

}
