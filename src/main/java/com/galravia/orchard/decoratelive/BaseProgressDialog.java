/*
 * A ProgressDialog subclass that adds nothing beyond the context constructor.
 */
package com.galravia.orchard.decoratelive;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseProgressDialog extends ProgressDialog{

    public BaseProgressDialog(Context context) {
        super(context);
    }

}
