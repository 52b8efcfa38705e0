/*
 * Builds the padded icon buttons placed into an activity's custom title bar. The back-button
 * overloads either supply a BackListener that finishes the activity or take a caller's listener.
 * Every public method ends in createButton, which assembles the ImageView, so all buttons share
 * the same sizing and padding.
 */
package com.galravia.orchard.decoratelive.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.utils.CommonUtils;

public class CustomTitleFactory {

	public static ImageView createBackButton(Activity activity){
		return createBackButton(activity, new BackListener(activity));
	}

	public static ImageView createBackButton(Activity activity, View.OnClickListener clickListener){
		return createButton(activity, R.drawable.icon_back, clickListener);
	}

	public static ImageView createTrashButton(Activity activity, View.OnClickListener clickListener) {
		return createButton(activity, R.drawable.icon_trash, clickListener);
	}

	/**
	 * The drawable id is set as the image content, not as the view background. The view sizes
	 * itself to that image, and CommonUtils.dip2px(10.0F) padding on all four sides widens the
	 * clickable area around the icon.
	 */
	public static ImageView createButton(Activity activity, int background_drawable_id, View.OnClickListener clickListener) {
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(background_drawable_id);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		imageView.setPadding(
				CommonUtils.dip2px(10.0F), 
				CommonUtils.dip2px(10.0F),
				CommonUtils.dip2px(10.0F),
				CommonUtils.dip2px(10.0F)
				);
		imageView.setOnClickListener(clickListener);
		return imageView;
	}
}
