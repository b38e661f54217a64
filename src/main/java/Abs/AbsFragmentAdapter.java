/*
 * Backs a ViewPager with a plain list of fragments: pages appear in the order addFragment was
 * called, and getItem and getCount read that list directly.
 */
package Abs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class AbsFragmentAdapter extends FragmentStatePagerAdapter{

	
	ArrayList<Fragment> arrayListFragment=new ArrayList<Fragment>();
	
	public AbsFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment){
		arrayListFragment.add(fragment);
	}
	
	public void clearAllFragment(){
		// The pager learns of the emptied list only after notifyDataSetChanged is called.
		arrayListFragment.clear();
	}
	
	@Override
	public Fragment getItem(int arg0) {
		return arrayListFragment.get(arg0);
	}

	@Override
	public int getCount() {
		return arrayListFragment.size();
	}
	
	

}
