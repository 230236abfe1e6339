/*
 * Serializable holder for one campaign's details. This class assigns none of its fields, so they
 * keep whatever was set from outside (0 or null by default) and are read back through getters.
 * getIsEnable turns the int flag into a boolean, and toString prints all twelve fields.
 */
package com.ixnotix.beautycontest.model.infos;

import java.io.Serializable;

public class CampaignInfo implements Serializable{

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 108179318882798725L;

	public static final String TAG = "CampaignInfo";

	int endTime; //活动结束时间戳
	String banner; //菜单背景图片
	String description; //活动描述
	int isEnable; //是否开始0=时间未到，1=活动中
	int remainingDay; //剩余时间
	int remainingHour; //剩余时间
	String tips; //规则说明
	String winning; //获奖说明
	int startTime; //开始时间
	int campaignId; //活动id
	String campaignName; //活动名称
	String endDate; //结束日期	

	
	@Override
	public String toString(){
		return "banner="+banner
				+", description="+description
				+", isEnable="+isEnable
				+", remainingDay="+remainingDay
				+", remainingHour="+remainingHour
				+", tips="+tips
				+", winning="+winning
				+", startTime="+startTime
				+", campaignId="+campaignId
				+", campaignName="+campaignName
				+", endTime="+endTime
				+", endDate="+endDate;
	}

	public String getBanner(){
		return banner;
	}

	public String getDescription(){
		return description;
	}

	/**
	 * Only the value 1 yields true; 0 and any other value yield false.
	 */
	public boolean getIsEnable(){
		return isEnable == 1;
	}

	public int getRemainingDay(){
		return remainingDay;
	}

	public int getRemainingHour(){
		return remainingHour;
	}

	public String getTips(){
		return tips;
	}

	public String getWinning(){
		return winning;
	}

	public int getStartTime(){
		return startTime;
	}

	public int getCampaignId(){
		return campaignId;
	}

	public String getCampaignName(){
		return campaignName;
	}

	public int getEndTime(){
		return endTime;
	}

	public String getEndDate(){
		return endDate;
	}
}
