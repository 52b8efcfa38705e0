/*
 * Screen that publishes a post for one site: a required description plus up to three photos.
 * Photos come from the camera or the gallery through AddImageDialogFragment. onActivityResult
 * decodes each one to a small bitmap and appends it to the parallel lists bitmaps and imageUris.
 * refreshImages then redraws the three fixed slots: filled slots open PreviewImageActivity, and an
 * OK result from it deletes that slot, while empty slots offer to add a photo. The finish button
 * sends the description and file Uris through DecorateLiveService. On success the activity returns
 * a DecorateLive built on the device to its caller. The Uri list and the camera target survive
 * recreation through the instance state.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.R;
import com.galravia.orchard.decoratelive.common.BackListener;
import com.galravia.orchard.decoratelive.common.CustomTitleFactory;
import com.galravia.orchard.decoratelive.domain.live.DecorateLive;
import com.galravia.orchard.decoratelive.domain.live.DecorateLiveService;
import com.galravia.orchard.decoratelive.domain.live.ReleaseDecorateLiveHandler;
import com.galravia.orchard.decoratelive.utils.BitmapUtils;
import com.galravia.orchard.decoratelive.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 发布直播
 */
public class ReleaseDecorateLiveActivity extends Activity{
	
	/**
	 * The three request codes tell gallery, camera and preview results apart in onActivityResult.
	 */
	protected static final int SELECT_IMAGE_CODE = 100;
	protected static final int CAMERA_CODE=200;
	protected static final int PREVIEW_IMAGE=300;
	/**
	 * Slots in layout order 1 to 3. bitmaps and imageUris are parallel: the same index is the same
	 * photo, and neither list grows past three.
	 */
	List<ImageView> imageViews;
	List<Bitmap> bitmaps;
	List<Uri> imageUris;
	/**
	 * Holds the camera's target file between launching the camera and the CAMERA_CODE result, kept
	 * across recreation. It also holds the last file picked from the gallery.
	 */
	Uri imageUri;

	/**
	 * Kept as a field so the handler's onFinish can dismiss it.
	 */
	ProgressDialog progressDialog;
	
	DecorateLiveService decorateLiveService;
	
	Long siteId;
	String siteName;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		decorateLiveService=new DecorateLiveService();
		Intent intent=getIntent();
		// Falls back to 0 when the launching intent has no siteId.
		siteId= intent.getLongExtra("siteId", 0);
		siteName= intent.getStringExtra("siteName");
		this.setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_release_decorate_live);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		TextView mSiteName=(TextView)findViewById(R.id.site_name);
		mSiteName.setText(siteName);
		initTitle();
		// initImage must run before the restore below, because addImage writes into the lists it
		// creates.
		initImage();
		// Recreated while the camera was open: its target file and the photos added so far.
		if(savedInstanceState!=null){
			imageUri=savedInstanceState.getParcelable("imageUri");
			for(Uri uri:savedInstanceState.<Uri>getParcelableArrayList("imageUris")){
				// Bitmaps are not saved in the bundle, so each one is decoded again from its file
				// path at the same 195 by 195 size used when it was first added.
				addImage(BitmapUtils.getImage(uri.getPath(), 195, 195, true), uri);
			}
			refreshImages();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
		// putParcelableArrayList needs an ArrayList, so the list is copied into one.
		outState.putParcelableArrayList("imageUris", new ArrayList<Uri>(imageUris));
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
	
	private void initImage(){
		imageViews=new ArrayList<ImageView>();
		bitmaps=new ArrayList<Bitmap>();
		imageUris=new ArrayList<Uri>();
		imageViews.add((ImageView) findViewById(R.id.imageview1));
		imageViews.add((ImageView) findViewById(R.id.imageview2));
		imageViews.add((ImageView) findViewById(R.id.imageview3));
		for(ImageView imageView:imageViews){
			// Every slot starts with the add listener; refreshImages swaps it for the preview
			// listener once a slot holds a photo.
			imageView.setOnClickListener(new AddImageOnClickListener());
		}
		
	}
	
	private void initTitle(){
		LinearLayout left=(LinearLayout)findViewById(R.id.custom_title_left);
		left.addView(CustomTitleFactory.createButton(this, R.drawable.icon_close, new BackListener(this)));
		LinearLayout right=(LinearLayout)findViewById(R.id.custom_title_right);
		right.addView(CustomTitleFactory.createButton(this, R.drawable.icon_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseDecorateLive();
			}
		}));
		TextView middle=(TextView)findViewById(R.id.custom_title_mid);
		middle.setText("发布直播");
	}
	
	private void releaseDecorateLive(){
		final EditText description=(EditText) findViewById(R.id.live_decription);
		// Only the description is required. With no photos, an empty imageUris list is sent.
		if(description.getText().toString().equals("")){
			Toast.makeText(
					DecorateSiteApplication.getInstance(),
					"请填写直播内容",
					Toast.LENGTH_SHORT
				).show();
		}else{
			// The dialog is indeterminate and cancelable, so the back key can close it while the
			// request keeps running.
			progressDialog = ProgressDialog.show(this, null, "正在发布直播...", true, true);
			decorateLiveService.releaseDecorateLive(siteId,description.getText().toString(),imageUris,
					new ReleaseDecorateLiveHandler(this){

						@Override
						public void onSuccess(Object object) {
							// The success payload is cast to a map; only siteLiveId and roleName
							// are read from it.
							Map<String,Object> result=(Map<String,Object>)object;
							Long liveId=(Long) result.get("siteLiveId");
							String roleName=(String) result.get("roleName");
							Intent intent=new Intent();
							DecorateLive decorateLive=new DecorateLive();
							// Image paths are filled in slot order. With two photos, bitmap1 and
							// bitmap2 get local file paths and bitmap3 stays unset.
							if(imageUris.size()>0){
								decorateLive.setBitmap1(imageUris.get(0).getPath());
							}
							if(imageUris.size()>1){
								decorateLive.setBitmap2(imageUris.get(1).getPath());
							}
							if(imageUris.size()>2){
								decorateLive.setBitmap3(imageUris.get(2).getPath());
							}
							// Apart from the id and role name, the post is assembled locally:
							// device clock time, zero replies, and the current logged-in user's
							// id, logo and name.
							decorateLive.setCreateTime(new Date());
							decorateLive.setDescription(description.getText().toString());
							decorateLive.setDisplay(true);
							decorateLive.setId(liveId);
							decorateLive.setIsNew(true);
							decorateLive.setReplyCount(0);
							decorateLive.setName("");
							decorateLive.setRoleName(roleName);
							decorateLive.setUserId(DecorateSiteApplication.getInstance().getCurrentUser().getId());
							decorateLive.setUserLogo(DecorateSiteApplication.getInstance().getCurrentUser().getLogo());
							decorateLive.setUserName(DecorateSiteApplication.getInstance().getCurrentUser().getUsername());
							intent.putExtra("live", decorateLive);
							ReleaseDecorateLiveActivity.this.setResult(RESULT_OK, intent);
							ReleaseDecorateLiveActivity.this.finish();
						}
						@Override
						public Boolean isShowDialog() {
							// Returns false; progress is shown instead by the ProgressDialog
							// opened before the call and closed in onFinish.
							return false;
						}

						@Override
						public void onFinish() {
							ReleaseDecorateLiveActivity.this.progressDialog.dismiss();
						}
				
			});

		}
	}
	
	/**
	 * Each click creates a fresh chooser fragment whose two callbacks start the camera or the
	 * gallery for a result.
	 */
	public class AddImageOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AddImageDialogFragment dialog=new AddImageDialogFragment();
			dialog.setAddImageListener(new AddImageDialogFragment.AddImageListener(){

				@Override
				public void camera() {
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The target file is chosen before launch and kept in the field. The
					// CAMERA_CODE branch reads the photo from this path instead of the result
					// intent.
					imageUri=FileUtils.getOutputImageFileUri();
					// A null Uri means no file could be prepared, so the camera is not started.
					if(imageUri==null){
						Toast.makeText(DecorateSiteApplication.getInstance(), "无法保存照片", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i("imageUri",imageUri.getPath());
					intent.putExtra(MediaStore.EXTRA_OUTPUT,  imageUri);
					startActivityForResult(intent, CAMERA_CODE);
				}

				@Override
				public void selectImage() {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The gallery returns a content Uri in the result intent's data.
					startActivityForResult(intent, SELECT_IMAGE_CODE);
				}
				
			});
			dialog.show(getFragmentManager(), "dialog");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("选择图片","requestCode:"+requestCode);
		Cursor cursor;
	     if (requestCode == SELECT_IMAGE_CODE) {
			Log.i("选择图片","返回结果");
			if(resultCode==RESULT_OK){
		       Uri selectedImageUri = data.getData();  
		       // The content Uri is resolved to its absolute path through the MediaStore DATA
		       // column. The path is then stored as a file Uri, so every entry in imageUris has a
		       // getPath that is a real file path, the form that BitmapUtils and the preview
		       // screen read.
		       String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
		       cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null); 
		       cursor.moveToFirst(); 
		       int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
		       String imagePath = cursor.getString(columnIndex); 
		       cursor.close();
		       imageUri=Uri.fromFile(new File(imagePath));
		       
		        //压缩照片
		       	Bitmap bitmap=BitmapUtils.getImage(imagePath, 195, 195, true);
				Log.i("压缩后图片","width:"+bitmap.getWidth()+",height:"+bitmap.getHeight());
				// Filled slots carry the preview listener, so a new photo can only be added from
				// an empty slot, and the three-photo limit in addImage holds.
				addImage(bitmap, imageUri);
				refreshImages();
			}
	      }
	     
	     // Reads the path saved before the camera launched, or the one restored in onCreate after
	     // recreation.
	     if(requestCode==CAMERA_CODE){
	    	 Log.i("拍照","返回结果,result:"+resultCode);
	    	 Log.i("拍照","图片地址,uri:"+imageUri.getPath());
	    	 if(resultCode==RESULT_OK){
	    		Bitmap bitmap=BitmapUtils.getImage(imageUri.getPath(), 195, 195, true);
	            addImage(bitmap, imageUri);
	            refreshImages();
	          }
	        }
	     if(requestCode==PREVIEW_IMAGE){
			Log.i("预览图片","返回结果");
	    	 if(resultCode==RESULT_OK){
	    		 Log.i("删除图片","返回结果");
				// The index is the slot position sent to the preview screen.
				Integer index=data.getExtras().getInt("index");
				deleteImage(index);
				refreshImages();
			} 
		 }
	}
	
	private void addImage(Bitmap bitmap,Uri uri){
        // Beyond three photos the bitmap and Uri are both dropped, which keeps the two lists the
        // same length.
        if(bitmaps.size()<3){
        	bitmaps.add(bitmap);
        	imageUris.add(uri);
        }
	}
	
	private void deleteImage(Integer index){
		Log.i("删除图片","index:"+index);
		// The bitmap is recycled before removal, and both lists shift down. Deleting index 0 of
		// three moves photos two and three into slots one and two, and the next refresh shows slot
		// three as empty.
		bitmaps.get(index).recycle();
		bitmaps.remove(bitmaps.get(index));
		imageUris.remove(imageUris.get(index));
	}
	
	/**
	 * Redraws every slot from the lists, so it must follow each add or delete.
	 */
	private void refreshImages(){
		Log.i("刷新图片","imagesize:"+imageViews.size());
		Log.i("刷新图片","bitmapsize:"+bitmaps.size());
		for(int i=0;i<imageViews.size();i++){
			ImageView imageView=imageViews.get(i);
			if(bitmaps.size()>i){
				// The slot shows the bitmap as processed by BitmapUtils.ImageCrop, not the decoded
				// bitmap itself.
				imageView.setImageBitmap(BitmapUtils.ImageCrop(bitmaps.get(i),false));
				// Replaces the add listener, so tapping a filled slot previews the photo instead
				// of adding one.
				imageView.setOnClickListener(new PreviewOnClickListener());
			}else{
				imageView.setImageResource(R.drawable.add_image_default);
				imageView.setOnClickListener(new AddImageOnClickListener());
			}
		}
	}
	
	public class PreviewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.i("预览图片","预览图片");
			Intent intent=new Intent(ReleaseDecorateLiveActivity.this, PreviewImageActivity.class);
			// The slot is found by comparing view ids, which are distinct across the three image
			// views.
			for(int i=0;i<imageViews.size();i++){
				ImageView imageView=imageViews.get(i);
				if(v.getId()==imageView.getId()){
					intent.putExtra("image",imageUris.get(i));
					intent.putExtra("index", i);
				}
			}
			// The reply is handled in the PREVIEW_IMAGE branch of onActivityResult.
			startActivityForResult(intent, PREVIEW_IMAGE);
		}
	}
}
