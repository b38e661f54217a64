/*
 * Reads imagenumber URLs from the extras into an array and pages through them with a ViewPager,
 * opening at the "position" extra. Each page is a new ImageView filled by one shared
 * StevenImageLoader. destroyItem removes that view again, so only the pages the ViewPager
 * currently holds stay attached.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dratanor.foodchain.manager.StevenImageLoader;

/**
 * The shop's pictures one per page, starting at the one tapped. The URLs come as image0 to
 * image{imagenumber-1}.
 */
public class PhotoPager extends AbsActivity {
	private ViewPager viewpager_photo_pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The extras must be present. An absent imagenumber reads as 0 and gives an empty pager,
		// and a missing imageN entry leaves null in that slot.
		final String[] images = new String[bundle.getInt("imagenumber")];
		for (int i = 0; i < images.length; i++) {
			images[i] = bundle.getString("image" + i);
		}
		final StevenImageLoader stevenImageLoader = new StevenImageLoader(this);
		viewpager_photo_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ImageView imageView = new ImageView(PhotoPager.this);
				stevenImageLoader.DisplayImage(images[position], imageView, "origin");
				((ViewPager) container).addView(imageView, 0);
				return imageView;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's view is its own key object, so a page matches only the exact view
				// that instantiateItem returned.
				return view == object;
			}
		});
		viewpager_photo_pager.setCurrentItem(bundle.getInt("position"));
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_photo_pager);
		viewpager_photo_pager = (ViewPager) findViewById(R.id.viewpager_photo_pager);
	}
}
