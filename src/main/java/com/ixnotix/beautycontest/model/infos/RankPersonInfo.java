/*
 * Parcelable record of a work's id, image and like count. Its only constructor reads from a
 * Parcel, so outside this package and subclasses, instances are obtained through CREATOR.
 * writeToParcel writes the same three fields in the order that constructor reads them.
 */
package com.ixnotix.beautycontest.model.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class RankPersonInfo implements Parcelable{

	public static final Parcelable.Creator<RankPersonInfo> CREATOR = new Creator<RankPersonInfo>() {
		
		@Override
		public RankPersonInfo[] newArray(int size) {
			return new RankPersonInfo[size];
		}
		
		@Override
		public RankPersonInfo createFromParcel(Parcel source) {
			return new RankPersonInfo(source);
		}
	};

	int workId;
	String workImg;
	int workLikes; //作品被点赞数

	/**
	 * Reads int, String, int to match writeToParcel; the two must change together.
	 */
	protected RankPersonInfo(Parcel source) {
		workId = source.readInt();
		workImg = source.readString();
		workLikes = source.readInt();
	}

	@Override
	public String toString(){
		return "workId="+workId + ", workImg="+workImg + ", workLikes="+workLikes;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(workId);
		dest.writeString(workImg);
		dest.writeInt(workLikes);
	}
}
