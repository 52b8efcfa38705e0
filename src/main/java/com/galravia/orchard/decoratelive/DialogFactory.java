package com.galravia.orchard.decoratelive;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {

    public static ProgressDialog createProgressDialog(Context context){
        BaseProgressDialog progressDialog = new BaseProgressDialog(context);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_loading));
        // Not cancelable, so the back key cannot close it; whoever shows it must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
