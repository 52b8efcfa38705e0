/*
 * Builds a path for a new timestamped .jpg inside a Pictures folder under the public
 * external-storage DecorateLive directory, creating that folder when absent, and wraps it as a
 * file Uri. Only the path is made, not the file.
 */
package com.galravia.orchard.decoratelive.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	/**
	 * Null when no picture file can be had.
	 */
	public static Uri getOutputImageFileUri() {
		File imageFile = getOutputImageFile();
		return imageFile == null ? null : Uri.fromFile(imageFile);
	}

	private static File getOutputImageFile() {
		File decoratePhotoDir = new File(Environment.getExternalStoragePublicDirectory("DecorateLive"), "Pictures");
		File imageFile = null;
		// A missing folder that mkdirs cannot create is only logged, leaving imageFile null.
		if (! decoratePhotoDir.exists() && ! decoratePhotoDir.mkdirs()) {
			Log.d("DecorateLive/Pictures", "failed to create directory");
		}else {
			// The pattern gives a 14-digit name to the second, so calls within one second return
			// the same path.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			imageFile = new File(decoratePhotoDir.getPath() +  File.separator + timeStamp + ".jpg");
		}
		
		return imageFile;
		
	}
	
	public static boolean hasSDCardMounted()
    {
        String state = Environment.getExternalStorageState();
        // Storage counts as available only in the MEDIA_MOUNTED state.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
