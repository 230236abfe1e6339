/*
 * Plain holder for one work offered for voting; nothing here assigns its fields, and toString
 * labels them instagramId and workImg.
 */
package com.ixnotix.beautycontest.model.infos;

public class VoteWorkInfo {

	String insgramId;
	int workId;
	String workImage; //用户的作品

	@Override
	public String toString(){
		return "instagramId="+insgramId + ", workId="+workId + ", workImg="+workImage;
	}

	public String getInsgramId(){
		return insgramId;
	}

	public int getWorkId(){
		return workId;
	}

	public String getImgUrl(){
		return workImage;
	}
}
