/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, and destroyItem removes it again.
 */
package com.evdeto.jlpay.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class VerticalFragementPagerAdapter extends PagerAdapter {

	private List<View> pagers;

	public VerticalFragementPagerAdapter(List<View> viewPagers) {
		this.pagers = viewPagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pagers.get(position));
		return pagers.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because the key returned is the view itself.
		return view == object;
	}
}
