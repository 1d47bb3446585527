/*
 * Shows four full-screen guide images in a ViewPager, plus a skip image that opens the login
 * screen and finishes this one. MyBaseActivity drives setup: initParams builds one ImageView per
 * drawable, initUI finds the pager and the skip image, and callFunc attaches the adapter. The page
 * views therefore exist before the pager first asks for them.
 */
package com.evdeto.jlpay;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.Utils;

public class GuideActivity extends MyBaseActivity {
	private ViewPager guide_vp;
	private ImageView guideSkip_iv;

	private ImageView[] mImageViews;

	private int[] imgIdArray;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initUI() {
		guide_vp = (ViewPager) findViewById(R.id.guide_vp);
		guideSkip_iv = (ImageView) findViewById(R.id.guideSkip_iv);
	}

	@Override
	public void registerEvent() {
		guideSkip_iv.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		imgIdArray = new int[] { R.drawable.guide01, R.drawable.guide02,
				R.drawable.guide03, R.drawable.guide04 };
		// Each page gets one view, created once here and reused by the adapter instead of being
		// inflated per position.
		mImageViews = new ImageView[imgIdArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}
	}

	@Override
	public void callFunc() {
		guide_vp.setAdapter(new MyAdapter());
		guide_vp.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guideSkip_iv:
			Utils.startActivity(this, new Intent(this, LoginActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义适配器
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgIdArray.length;
		}

		/**
		 * Removes the same prebuilt view that instantiateItem added for this position. The view
		 * stays in mImageViews, so paging back re-adds that instance.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position]);

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mImageViews[position], 0);

			return mImageViews[position];
		}

		/**
		 * instantiateItem returns the page view itself as the page key, so matching a view to its
		 * key is a plain identity check.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}
}
