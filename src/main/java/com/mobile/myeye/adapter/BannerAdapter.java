/*
 * Pages a fixed set of prebuilt views in a ViewPager. Each view is added to the pager when its
 * page is created, removed when the page is destroyed, and serves as its own page key. The views
 * are copied into a private list once at construction, so later changes to the source collection
 * do not change the pages.
 */
package com.mobile.myeye.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BannerAdapter extends PagerAdapter {
	private ArrayList<View> mpageViews;

	public BannerAdapter(ArrayList<? extends View> pageViews) {
		mpageViews = new ArrayList<View>();
		if (pageViews != null) {
			// ArrayList.clone makes a shallow copy: a new list that holds the same view objects.
			mpageViews = (ArrayList<View>) pageViews.clone();
		}
	}

	public BannerAdapter(LinkedHashMap<?, ? extends View> pageViews) {
		mpageViews = new ArrayList<View>();
		if(pageViews != null && !pageViews.isEmpty()){
            // A LinkedHashMap returns its values in insertion order, and that order becomes the
            // page order.
            for (View value : pageViews.values()) {
				mpageViews.add(value);
			}
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mpageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return mpageViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mpageViews.get(position));
		return mpageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no paging state, and restoreState ignores any state it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}
}
