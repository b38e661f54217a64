/*
 * Shows a coupon ready to be redeemed: its reference number, a QR code built from the "qrcode"
 * extra, and an animated logo. A detail button opens MyCouponDetail, and the back key asks for
 * confirmation before the screen closes.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import Item.Coupon.CouponChild;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.dratanor.foodchain.manager.CodeGenerator;

public class UseCoupon extends AbsActivity implements OnClickListener{

	private TextView textview_use_coupon_ref_no;
	private ImageView imageview_use_coupon_qrcode;
	private ImageView imageview_use_coupon_anime_logo;
	private ImageView imageview_use_coupon_detail;
	
	private CouponChild coupon;
	private String shopID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Kept only to pass on to MyCouponDetail from onClick.
			coupon = (CouponChild) bundle.getSerializable("coupon");
			shopID = bundle.getString("shop_id");
			String ref_no = bundle.getString("ref_no");
			String qrcode = bundle.getString("qrcode");
			// Appends the number to whatever text the layout already gives the view, rather than
			// replacing it.
			textview_use_coupon_ref_no.setText(textview_use_coupon_ref_no.getText()+ref_no);
			
			CodeGenerator codeGenerator = new CodeGenerator();
			DisplayMetrics displaymetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    
		    int window_width = displaymetrics.widthPixels;
		    // The QR code is a square 90% of the screen width; for example, a width of 1080 pixels
		    // gives 972 by 972.
		    int width = (int)(window_width*0.9);
		    imageview_use_coupon_qrcode.setImageBitmap(codeGenerator.encodeAsBitmap(qrcode, BarcodeFormat.QR_CODE, width, width, null));
		    
		    final AnimationDrawable frameAnimation = (AnimationDrawable) imageview_use_coupon_anime_logo.getDrawable();
		    frameAnimation.setCallback(imageview_use_coupon_anime_logo);
		    frameAnimation.setVisible(true, true);
		    // Posted so the frame animation starts from the view's message queue after onCreate.
		    imageview_use_coupon_anime_logo.post(new Runnable() {
		        public void run() {
		        	frameAnimation.start();
		        }
		    });
			
		}
		

	}
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_use_coupon);
		textview_use_coupon_ref_no = (TextView) findViewById(R.id.textview_use_coupon_ref_no);
		imageview_use_coupon_qrcode = (ImageView) findViewById(R.id.imageview_use_coupon_qrcode);
		imageview_use_coupon_anime_logo = (ImageView) findViewById(R.id.imageview_use_coupon_anime_logo);
		imageview_use_coupon_detail = (ImageView) findViewById(R.id.imageview_use_coupon_detail);
		
		// The listener is wired here, as soon as the view is bound, rather than in onCreate.
		imageview_use_coupon_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_use_coupon_detail:
			Intent intent = new Intent(UseCoupon.this, MyCouponDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("coupon", coupon);
			bundle.putString("shop_id", shopID);
			bundle.putBoolean("isReadOnly", true);
			// The detail screen gets the coupon and shop id this screen received, with both flags
			// set to true.
			bundle.putBoolean("isUsingCoupon", true);
			intent.putExtras(bundle);
			startActivity(intent);
		break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back never closes the screen directly. Cancel dismisses the dialog with no action, and
		// only the confirm-and-exit button calls finish.
		setAlertDialog(getString(R.string.alert), getString(R.string.please_confirm_coupon_is_used), getString(R.string.cancel), null, getString(R.string.confirm_and_exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
}
