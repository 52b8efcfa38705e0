/*
 * Turns the list of people the current user exchanges private messages with into
 * PrivateMessageUser objects. Each result element is read into a PrivateMessage field by field,
 * exactly as LoadPrivateMessageHandler does, and is then paired with the current user by
 * PrivateMessageUser.valueOf. The class is abstract, so callers subclass it to use the list.
 * PrivateMessageService.findPrivateMessageUsers sends the request.
 */
package com.galravia.orchard.decoratelive.domain.message;

import android.content.Context;

import com.galravia.orchard.decoratelive.DecorateSiteApplication;
import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 加载与我私信的人列表
 */
public abstract class LoadPrivateMessageUserHandler extends GetHttpHandler {
    /**
     * This uses the same 24-hour pattern and default time zone as the conversation loader, and a
     * mismatched sendTime throws from convert.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LoadPrivateMessageUserHandler(Context context) {
        super(context);
    }

    /*
     * 获取与我私信的人列表
     */
    @Override
    public Object convert(JSONObject jsonObject) throws Exception {
        JSONArray pmList = jsonObject.getJSONArray("result");
        List<PrivateMessageUser> privateMessageUsers = new ArrayList<PrivateMessageUser>();
        for(int i = 0;i < pmList.length();i++){
            JSONObject pm = pmList.getJSONObject(i);
            PrivateMessage privateMessage = new PrivateMessage();
            privateMessage.setIdentifier(pm.getString("identifier"));
            privateMessage.setPrivateInformationId(pm.getString("privateInformationId"));
            privateMessage.setAcceptUserId(pm.getString("acceptUserId"));
            privateMessage.setAcceptUserLogo(pm.getString("acceptUserLogo"));
            privateMessage.setAcceptUserName(pm.getString("acceptUserName"));
            privateMessage.setSendUserId(pm.getString("sendUserId"));
            privateMessage.setSendUserLogo(pm.getString("sendUserLogo"));
            privateMessage.setSendUserName(pm.getString("sendUserName"));
            privateMessage.setExistNewPrivate(pm.getBoolean("existNewPrivate"));
            privateMessage.setMessage(pm.getString("message"));
            privateMessage.setSendTime(dateFormat.parse(pm.getString("sendTime")));
            // The current user is read again for each element, so someone must still be logged in
            // while the response is converted. valueOf receives both the user and the message, and
            // it decides what each entry shows.
            privateMessageUsers.add(PrivateMessageUser.valueOf(DecorateSiteApplication.getInstance().getCurrentUser(),privateMessage));
        }
        return privateMessageUsers;
    }

}
