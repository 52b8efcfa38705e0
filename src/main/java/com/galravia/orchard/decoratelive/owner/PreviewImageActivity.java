/*
 * Shows one locally stored picture full screen and lets the user either go back or ask for it to
 * be removed. onCreate reads the picture's Uri and its slot index from the launching intent, then
 * hands the file to Universal Image Loader for display. The back button finishes with
 * RESULT_CANCELED and no index. The trash button finishes with RESULT_OK and the same index it
 * received, so the caller removes that slot. Analytics sessions are opened and closed in onResume
 * and onPause.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class PreviewImageActivity extends Activity{
	private ImageView imageView;
	private Uri imageUri;
	/**
	 * Slot position chosen by the caller, passed back unchanged by the trash button.
	 */
	private Integer index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt must come after
		// it; initTitle then finds the custom_title views only because that layout is now
		// installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_preview_image);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		initTitle();
		Bundle bundle=getIntent().getExtras();
		// Expects the "image" Uri and "index" int extras that ReleaseDecorateLiveActivity's
		// preview listener puts; getInt yields 0 when the index is absent.
		imageUri=(Uri) bundle.get("image");
		index=bundle.getInt("index");
		imageView=(ImageView) this.findViewById(R.id.image_preview);
		loadImage();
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
	private void loadImage(){
		// The loader is a process-wide singleton that must be initialised before displayImage;
		// here it gets a default configuration built from the application context.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		DisplayImageOptions options = DisplayImageOptions.createSimple();
		// The loader takes a scheme-prefixed string, so the local path is turned into a file URI.
		ImageLoader.getInstance().displayImage("file:///" + imageUri.getPath(), imageView, options);
	}
	private void initTitle() {
		LinearLayout left=(LinearLayout)findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createBackButton(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelled result carries no index; the caller's PREVIEW_IMAGE branch acts only
				// on RESULT_OK, so nothing is deleted.
				Intent result=new Intent(PreviewImageActivity.this, ReleaseDecorateLiveActivity.class);
				PreviewImageActivity.this.setResult(RESULT_CANCELED, result);
				PreviewImageActivity.this.finish();
			}
		}));
		
		LinearLayout right=(LinearLayout)findViewById(R.id.custom_title_right);
		right.addView(CustomTitleFactory.createTrashButton(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result=new Intent(PreviewImageActivity.this, ReleaseDecorateLiveActivity.class);
				// This index is what the caller passes to deleteImage.
				result.putExtra("index", index);
				PreviewImageActivity.this.setResult(RESULT_OK, result);
				PreviewImageActivity.this.finish();
			}
		}));
		
		TextView mid=(TextView)findViewById(R.id.custom_title_mid);
		mid.setText("图片预览");
	}
	
	
	class PreviewImageAsyncTask extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			DisplayMetrics dm = getResources().getDisplayMetrics();  
	        int w_screen = dm.widthPixels;  
	        int h_screen = dm.heightPixels;
			//压缩照片
			Bitmap bitmap=BitmapUtils.getImage(imageUri.getPath(), w_screen, h_screen, true);
			Log.i("图片预览","width:"+bitmap.getWidth()+",height:"+bitmap.getHeight());
			imageView.setImageBitmap(bitmap);  
			return true;
		}
		
	}

}
