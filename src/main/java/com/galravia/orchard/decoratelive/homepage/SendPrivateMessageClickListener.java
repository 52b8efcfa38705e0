/*
 * Handles a click by checking the app-wide login state. A signed-out user gets no response, and a
 * user aiming at their own id gets a short toast. Anyone else gets a PrivateMessageDialog filled
 * with the current user as sender and the stored recipient.
 */
package com.galravia.orchard.decoratelive.homepage;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.owner.PrivateMessageDialog;

//点击后向指定用户发送私信。
public class SendPrivateMessageClickListener implements View.OnClickListener {
    Context context;
    Long acceptUserId;
    String acceptUserName;

    /**
     * Package-private, so only classes in this package can create it.
     */
    SendPrivateMessageClickListener(Context context, Long acceptUserId,
            String acceptUserName) {
        this.context = context;
        this.acceptUserId = acceptUserId;
        this.acceptUserName = acceptUserName;
    }

    @Override
    public void onClick(View v) {
        if(DecorateSiteApplication.getInstance().isLogin()){
            // Long ids are compared with equals, which compares values; a null acceptUserId never
            // matches, so the dialog opens. The current user's id must be non-null here.
            if(DecorateSiteApplication.getInstance().getCurrentUser().getId().equals(acceptUserId)){
                Toast.makeText(DecorateSiteApplication.getInstance(), "不能给自己发信息",
                        Toast.LENGTH_SHORT).show(); 
            }else{
                PrivateMessageDialog.Builder builder = new PrivateMessageDialog.Builder(context);
                builder.setUserId(DecorateSiteApplication.getInstance().getCurrentUser().getId());
                builder.setUserName(DecorateSiteApplication.getInstance().getCurrentUser().getUsername());
                builder.setAcceptUserId(acceptUserId);
                builder.setAcceptUserName(acceptUserName);
                PrivateMessageDialog dialog = builder.build();
                dialog.show();
            }
        }
    }
}
