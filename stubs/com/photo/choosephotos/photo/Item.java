/*
 * Stand-in for the photo-picker library's com.photo.choosephotos.photo.Item (not served by any
 * registry): one picked photo, its MediaStore id (0 for a camera file) and its path.
 */
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Item implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private int photoID;
	private String photoPath;

	public Item() {
	}

	public Item(int photoID, String photoPath) {
		this.photoID = photoID;
		this.photoPath = photoPath;
	}

	public int getPhotoID() {
		return photoID;
	}

	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source.readInt(), source.readString());
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
