/*
 * Holds one live post on a site and builds it from the server's JSON. valueOf reads the id, time,
 * reply count and display flag, then walks contentList so that text items set the description and
 * other items fill the three image slots. It then reads the poster from userInfo through text,
 * which turns null or empty strings into null. The image fields have no setters, so only valueOf
 * fills them, while callers set the bitmap fields. A missing required key or an unparsable time
 * aborts the whole post with an exception.
 */
package com.galravia.orchard.decoratelive.domain.live;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修直播[实体类]
 */
public class DecorateLive implements Serializable {
    private Long id;
    private Long userId;//发布人ID
    private String userName;//发布人姓名
    private String userLogo;//发布人头像
    private String roleName;//角色
    private String description;//描述
    private String image1;//照片地址
    private String image2;
    private String image3;
    /**
     * Set only by callers; valueOf never touches these three, so a post built from JSON has them
     * null.
     */
    private String bitmap1;//刚发布的本地照片路径
    private String bitmap2;
    private String bitmap3;
    private Date createTime;//直播时间
    private Integer replyCount;//评论数
    private Boolean display;//是否显示(未删除)
    private Boolean isNew;
    private String name;

    /**
     * Shared by every valueOf call; liveTime must match this pattern exactly (date, then 24-hour
     * time with seconds), or parse throws ParseException.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getBitmap1() {
        return bitmap1;
    }

    public void setBitmap1(String bitmap1) {
        this.bitmap1 = bitmap1;
    }

    public String getBitmap2() {
        return bitmap2;
    }

    public void setBitmap2(String bitmap2) {
        this.bitmap2 = bitmap2;
    }

    public String getBitmap3() {
        return bitmap3;
    }

    public void setBitmap3(String bitmap3) {
        this.bitmap3 = bitmap3;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public Boolean getDisplay() {
        return display;
    }

    public void setDisplay(Boolean display) {
        this.display = display;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a live from one element of siteLiveItemList:
     * { "id": 10000, "liveTime": "2013-12-13 15:30:00", "replyCount": 0, "display": true,
     *   "contentList": [ { "type": "text", "content": "..." }, { "type": "image", "content": "http://..." } ],
     *   "userInfo": { "userId": 10000, "userName": "...", "userLogo": "http://...", "roleName": "业主" } }
     * Images fill image1 to image3 in list order. A null or empty userLogo or roleName leaves the
     * field null.
     */
    public static DecorateLive valueOf(JSONObject liveJson) throws JSONException, ParseException {
        DecorateLive live = new DecorateLive();
        live.setId(liveJson.getLong("id"));
        // No time zone is set on the format, so the text is read in the device's default zone.
        live.setCreateTime(dateFormat.parse(liveJson.getString("liveTime")));
        live.setReplyCount(liveJson.getInt("replyCount"));
        live.setDisplay(liveJson.getBoolean("display"));
        // getJSONArray throws if contentList is absent, so every post must carry one; an empty
        // list leaves the description and all images null.
        JSONArray contentList = liveJson.getJSONArray("contentList");
        // Counts image items only, so text items between images don't shift the slots.
        int images = 0;
        for (int i = 0; i < contentList.length(); i++) {
            JSONObject content = contentList.getJSONObject(i);
            // Any type other than "text" counts as an image, and a later text item overwrites an
            // earlier one, so only the last text is kept.
            if ("text".equals(content.getString("type"))) {
                live.setDescription(content.getString("content"));
            } else {
                images++;
                // Example: image A, text T, image B, image C, image D gives image1 A, image2 B,
                // image3 C and description T; D is counted as the fourth image but kept nowhere.
                if (images == 1) {
                    live.image1 = content.getString("content");
                } else if (images == 2) {
                    live.image2 = content.getString("content");
                } else if (images == 3) {
                    live.image3 = content.getString("content");
                }
            }
        }
        JSONObject userInfo = liveJson.getJSONObject("userInfo");
        // userId and userName are required and throw if absent; userLogo and roleName may be
        // missing or JSON null.
        live.setUserId(userInfo.getLong("userId"));
        live.setUserName(userInfo.getString("userName"));
        live.setUserLogo(text(userInfo, "userLogo"));
        live.setRoleName(text(userInfo, "roleName"));
        return live;
    }

    private static String text(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key as well as for JSON null, so this check runs before
        // getString, which would throw on a missing key; an empty value then looks the same as an
        // absent one.
        if (json.isNull(key) || "".equals(json.getString(key))) {
            return null;
        }
        return json.getString(key);
    }
}
