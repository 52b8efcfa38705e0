package com.galravia.orchard.decoratelive.domain.site;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修工地[实体类]
 */
public class DecorateSite implements Serializable {

	private Long id;

	private String name;

	private String decorateRoom;

	private String decorateType;

	private String decorateWay;

	private Integer liveCount;

	private Integer pictureCount;

	private Date createTime;

	private Date latestLiveTime;

	private String companyName;
	
	private Boolean isDisplay;
	
	private Boolean existNewLive;

	/**
	 * Shared by every valueOf call; the pattern must match the server text exactly, for example
	 * "2013-01-01 12:00:00".
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDecorateRoom() {
		return decorateRoom;
	}

	public String getDecorateType() {
		return decorateType;
	}

	public String getDecorateWay() {
		return decorateWay;
	}

	public Integer getLiveCount() {
		return liveCount;
	}

	public Integer getPictureCount() {
		return pictureCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getLatestLiveTime() {
		return latestLiveTime;
	}

	/**
	 * Null, empty and the literal text "null" are ignored, so the field keeps its previous value
	 * (null on a new object). The same rule applies to the type and way setters below.
	 */
	public void setDecorateRoom(String decorateRoom) {
		if (decorateRoom != null && !"".equals(decorateRoom) && !"null".equals(decorateRoom)) {
			this.decorateRoom = decorateRoom;
		}
	}

	public void setDecorateType(String decorateType) {
		if (decorateType != null && !"".equals(decorateType) && !"null".equals(decorateType)) {
			this.decorateType = decorateType;
		}
	}

	public void setDecorateWay(String decorateWay) {
		if (decorateWay != null && !"".equals(decorateWay) && !"null".equals(decorateWay)) {
			this.decorateWay = decorateWay;
		}
	}

	public void setLiveCount(Integer liveCount) {
		this.liveCount = liveCount;
	}

	public void setPictureCount(Integer pictureCount) {
		this.pictureCount = pictureCount;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setLatestLiveTime(Date latestLiveTime) {
		this.latestLiveTime = latestLiveTime;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	/**
	 * 是否为新工地
	 */
	public Boolean isNewSite(){
		if(createTime == null){
			return false;
		}
		// A createTime in the future gives a negative difference, which counts as new.
		long time = new Date().getTime() - createTime.getTime();
		// 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int. A difference of exactly
		// that amount is still new.
		if(time > 3*24*60*60*1000){//超过3天为老工地
			return false;
		}else{
			return true;
		}
	}
	
	public Boolean getIsDisplay() {
		return isDisplay;
	}
	
	public void setIsDisplay(Boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	
	public Boolean getExistNewLive() {
		return existNewLive;
	}
	
	public void setExistNewLive(Boolean existNewLive) {
		this.existNewLive = existNewLive;
	}

	/**
	 * Builds a site from one element of the "/site/list" result. siteId, siteName, decorateRoom,
	 * decorateType, decorateWay, liveCount, pictureCount, createTime and latestLiveTime must all
	 * be present, or a JSONException is thrown. The sample sends siteId as the string "10000",
	 * which getLong converts to a number.
	 */
	public static DecorateSite valueOf(JSONObject siteJson) throws JSONException {
		DecorateSite site = new DecorateSite();
		site.setId(siteJson.getLong("siteId"));
		site.setName(siteJson.getString("siteName"));
		site.setDecorateRoom(siteJson.getString("decorateRoom"));
		site.setDecorateType(siteJson.getString("decorateType"));
		site.setDecorateWay(siteJson.getString("decorateWay"));
		site.setLiveCount(siteJson.getInt("liveCount"));
		site.setPictureCount(siteJson.getInt("pictureCount"));
		// isDisplay and existNewLive are optional and stay null when absent.
		if(siteJson.has("isDisplay")){
			site.setIsDisplay(siteJson.getBoolean("isDisplay"));
		}
		if(siteJson.has("existNewLive")){
			site.setExistNewLive(siteJson.getBoolean("existNewLive"));
		}
		if (siteJson.getString("createTime") != null) {
			// A createTime that does not match the pattern leaves the field null, so isNewSite
			// then returns false.
			try {
				Date createTime = dateFormat.parse(siteJson.getString("createTime"));
				site.setCreateTime(createTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A latestLiveTime that does not parse is dropped and the field stays null.
		if (siteJson.getString("latestLiveTime") != null) {
			try {
				Date latestLiveTime = dateFormat.parse(siteJson.getString("latestLiveTime"));
				site.setLatestLiveTime(latestLiveTime);
			} catch (ParseException e) {
			}
		}
		return site;
	}

}
