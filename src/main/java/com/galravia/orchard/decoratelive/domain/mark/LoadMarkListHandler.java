/*
 * Turns the bookmark-list response into a List of Mark objects, one per element of the result
 * array and in the same order. Each Mark carries a site built by DecorateSite.valueOf from its
 * siteVO object. The class is abstract, so callers subclass it to use the list, and
 * MarkService.findMarkList sends the request.
 */
package com.galravia.orchard.decoratelive.domain.mark;

import android.content.Context;

import com.galravia.orchard.decoratelive.domain.site.DecorateSite;
import com.galravia.orchard.decoratelive.http.GetHttpHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 加载收藏列表
 */
public abstract class LoadMarkListHandler extends GetHttpHandler{
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LoadMarkListHandler(Context context) {
        super(context);
    }


    /*
     * 获取收藏工地列表
     */
    @Override
    public Object convert(JSONObject jsonObject) throws Exception {
        JSONArray markList = jsonObject.getJSONArray("result");
        List<Mark> returnMarkList = new ArrayList<Mark>();
        // Strict JSON getters are used, so an element missing any key, or a markTime not in the
        // pattern, makes convert throw and no partial list is returned. An empty array gives an
        // empty list.
        for (int i = 0; i < markList.length(); i++) {
            JSONObject markJson = markList.getJSONObject(i);
            Mark mark = new Mark();
            mark.setId(markJson.getLong("siteMarkId"));// 收藏ID
            mark.setMarkTime(dateFormat.parse(markJson.getString("markTime")));// 收藏日期
            mark.setIsTop(markJson.getBoolean("isTop"));// 是否置顶
            JSONObject siteJson = markJson.getJSONObject("siteVO");
            DecorateSite site =  DecorateSite.valueOf(siteJson);
            mark.setSite(site);
            returnMarkList.add(mark);
        }
        return returnMarkList;
    }
}
