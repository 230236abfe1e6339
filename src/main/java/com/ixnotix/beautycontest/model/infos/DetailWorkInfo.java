/*
 * Parcelable record for one submitted work that can be passed between Android components.
 * writeToParcel writes six fields, and the Parcel constructor, reached through CREATOR, reads them
 * back in the same order. Instances are also built directly from values, copied by clone, and
 * compared by work id alone.
 */
package com.ixnotix.beautycontest.model.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailWorkInfo implements Parcelable{

	/**
	 * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
	 * of the requested size.
	 */
	public static final Parcelable.Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
		
		@Override
		public DetailWorkInfo[] newArray(int size) {
			return new DetailWorkInfo[size];
		}
		
		@Override
		public DetailWorkInfo createFromParcel(Parcel source) {
			return new DetailWorkInfo(source);
		}
	};

	String instagramId;
	String createTime;
	int percent; //击败的%数
	int workId;
	String workImg;
	int workLikes; //作品被点赞数

	public DetailWorkInfo(String instagramId, String createTime, int percent, int workId, String workImage, int workLikes){
		this.instagramId = instagramId;
		this.createTime = createTime;
		this.percent = percent;
		this.workId = workId;
		this.workImg = workImage;
		this.workLikes = workLikes;
	}

	/**
	 * The read order must match writeToParcel exactly (String, String, int, int, String, int);
	 * swapping two lines silently assigns values to the wrong fields.
	 */
	protected DetailWorkInfo(Parcel source) {
		instagramId = source.readString();
		createTime = source.readString();
		percent = source.readInt();
		workId = source.readInt();
		workImg = source.readString();
		workLikes = source.readInt();
	}

	@Override
	public String toString(){
		return "percent="+percent + ", workId="+workId + ", workImg="+workImg + ", workLikes="+workLikes;
	}

	/**
	 * Returns the percent field under this name.
	 */
	public int getDefeatCount(){
		return percent;
	}

	public int getWorkId(){
		return workId;
	}

	public String getImgUrl(){
		return workImg;
	}

	public int getLikesCount(){
		return workLikes;
	}

	public String getInstagramId(){
		return instagramId;
	}

	public String getCreateTime(){
		return createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(instagramId);
		dest.writeString(createTime);
		dest.writeInt(percent);
		dest.writeInt(workId);
		dest.writeString(workImg);
		dest.writeInt(workLikes);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Copies through the public constructor rather than super.clone; the String fields are
		// shared, which String immutability makes harmless.
		return new DetailWorkInfo(instagramId, createTime, percent, workId, workImg, workLikes);
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality rests solely on workId, so two works with the same id but different likes or
		// images compare equal.
		return ((DetailWorkInfo) object).workId == workId;
	}
}
