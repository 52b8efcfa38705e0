/*
 * Full-screen pager over the image addresses passed in the intent. onCreate reads the array and
 * attaches an adapter that builds one ImageView per page and loads it through ImageLoader with the
 * live-picture placeholder. It then jumps to the page whose address matches "current". The layout
 * and the title's back button come from the BaseActivity hooks below.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravia.orchard.decoratelive.BaseActivity;
import com.galravia.orchard.decoratelive.DisplayImageOptionsFactory;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * 直播图片浏览：左右滑动查看"images"中的图片，从"current"开始
 */
public class ImageListViewActivity extends BaseActivity {
	String[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the viewpager lookup, because the layout is supplied through getLayout and
		// not set here.
		super.onCreate(savedInstanceState);
		// Callers must pass the images extra: getCount and Arrays.asList both use the array with
		// no null check.
		images = getIntent().getStringArrayExtra("images");
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		// 点的是本地图片（没有地址）时从第一张开始
		int current = Arrays.asList(images).indexOf(getIntent().getStringExtra("current"));
		// indexOf gives -1 when "current" is absent or not in the array, and Math.max turns that
		// into page 0. Example: images A, B, C with current B opens page 1.
		viewPager.setCurrentItem(Math.max(current, 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_image_list_view;
	}

	@Override
	protected void initTitleLeft(LinearLayout left) {
		left.addView(CustomTitleFactory.createBackButton(this));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageListViewActivity.this);
			// Pages are built only when the pager asks for them, so only the current and nearby
			// images load. A null address shows the placeholder through the empty-URI option.
			ImageLoader.getInstance().displayImage(images[position], imageView, DisplayImageOptionsFactory.getLivePictureOptions());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The ImageView returned by instantiateItem is itself the page key, as
			// isViewFromObject expects, so removing it is all the cleanup a page needs.
			container.removeView((View) object);
		}
	}
}
