/*
 * Feeds a ViewPager a practically endless run of pages. A ViewFactory builds each page on demand
 * from its offset relative to a start index in the middle of the range.
 */
package com.mobile.myeye.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.myeye.xinterface.ViewFactory;

public class CalendarPagerAdapter extends PagerAdapter {

	private ViewFactory mFactory;
	public static final int INF = 0x7fffffff;
	/**
	 * INF is Integer.MAX_VALUE and START_INDEX is 2^30 - 1 = 1073741823, about halfway. Page
	 * START_INDEX asks the factory for offset 0, START_INDEX + 1 for 1, and START_INDEX - 1 for
	 * -1.
	 */
	public static final int START_INDEX = 0x40000000 - 1;

	public CalendarPagerAdapter(ViewFactory factory) {
		mFactory = factory;
	}

	@Override
	public int getCount() {
		return INF;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View v = mFactory.makeView(position - START_INDEX);
		System.out.println("ItemInstantiate-->" + START_INDEX + "," + position);
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		System.out.println("Itemdestroy-->" + START_INDEX + "," + position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
		// the factory is asked for each page again.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
