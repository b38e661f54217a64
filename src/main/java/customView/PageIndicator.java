package customView;

import android.support.v4.view.ViewPager;

/**
* A PageIndicator is responsible to show an visual indicator on the total views
* number and the current visible view.
*/
public interface PageIndicator extends ViewPager.OnPageChangeListener {
   /**
    * Bind the indicator to a ViewPager.
    *
    * @param view The view pager.
    */
   void setViewPager(ViewPager view);

   /**
    * Bind the indicator to a ViewPager.
    *
    * @param view The view pager.
    * @param initialPosition The initial position on the viewpager.
    */
   void setViewPager(ViewPager view, int initialPosition);

   /**
    * Set the current page of both the ViewPager and indicator.
    *
    * @param item The item to select
    */
   void setCurrentItem(int item);

   /**
    * Set a page change listener which will receive forwarded events.
    *
    * @param listener The page change listener.
    */
   void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

   /**
    * Notify the indicator that the fragment list has changed.
    */
   void notifyDataSetChanged();
}
