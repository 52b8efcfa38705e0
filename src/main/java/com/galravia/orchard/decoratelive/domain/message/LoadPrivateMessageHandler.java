/*
 * Turns the JSON response for one conversation into a list of PrivateMessage objects, one per
 * element of the result array and in the same order. The class is abstract, so callers subclass it
 * to act on the list. PrivateMessageService.findPrivateMessage sends the request.
 */
package com.galravia.orchard.decoratelive.domain.message;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 加载两人间的消息列表
 */
public abstract class LoadPrivateMessageHandler extends GetHttpHandler {
    /**
     * The pattern uses a 24-hour clock and is parsed in the device's default time zone. A sendTime
     * in any other layout makes parse throw and ends convert.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LoadPrivateMessageHandler(Context context) {
        super(context);
    }

    /*
     * 获取两人间的消息列表
     */
    @Override
    public Object convert(JSONObject jsonObject) throws Exception {
        JSONArray pmList = jsonObject.getJSONArray("result");
        List<PrivateMessage> messageList = new ArrayList<PrivateMessage>();
        // Every key is read with a strict getter, so one element missing a field throws and no
        // partial list is returned. An empty result array gives an empty list.
        for(int i = 0; i< pmList.length();i++){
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
            messageList.add(privateMessage);
        }
        return messageList;
    }

}
