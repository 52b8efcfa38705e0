package com.galravia.orchard.decoratelive.domain.live;

import android.content.Context;

import com.galravia.orchard.decoratelive.http.PostHttpHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ReleaseDecorateLiveHandler extends PostHttpHandler{
    public ReleaseDecorateLiveHandler(Context context) {
        super(context);
    }
    @Override
    public Object convert(JSONObject data) throws Exception {
        Map<String,Object> result = new HashMap<String,Object>();
        result.put("siteLiveId",data.getLong("siteLiveId"));
        result.put("roleName",data.getString("roleName"));
        return result;
    }
}
