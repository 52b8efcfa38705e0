/*
 * Shows a two-item list dialog for adding an image and passes the tap to an AddImageListener.
 * Index 0 calls camera() and any other index calls selectImage(). The listener must be set through
 * setAddImageListener before an item is tapped, because onClick calls it directly.
 */
package com.galravia.orchard.decoratelive.owner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class AddImageDialogFragment extends DialogFragment {

	private AddImageListener addImageListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] list;
		list = new String[2];
		list[0] = "拍照";
		list[1] = "相册";
		builder.setTitle("操作")
				.setItems(list, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i("添加图片", "dialog:" + dialog + ",which:" + which);

						// The list has exactly two entries, so which is 0 or 1, and the else
						// branch covers index 1.
						if (which == 0) {
							addImageListener.camera();
						} else {
							addImageListener.selectImage();
						}
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public AddImageListener getAddImageListener() {
		return addImageListener;
	}

	public void setAddImageListener(AddImageListener addImageListener) {
		this.addImageListener = addImageListener;
	}

	public interface AddImageListener {
		void camera();

		void selectImage();
	}
}
