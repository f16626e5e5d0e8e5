/*
 * Holds a record of ten strings and one int id, and lets Android pass it between components by
 * flattening it into a Parcel. writeToParcel writes the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order into a fresh instance through direct
 * field access, so both lists must change together.
 */
package com.velbevo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Haiyou implements Parcelable{
	private String biaoti;
	private String neirong;
	private String tupian;
	private String shijian;
	private int haiyouid;
	private String wenshou;
	private String tuya;
	private String wentu;
	private String audio;
	private String netID;
	/**
	 * Has no getter or setter, so its value is only carried across a parcel round trip.
	 */
	private String userid;
	
	public String getWentu() {
		return wentu;
	}
	public void setWentu(String wentu) {
		this.wentu = wentu;
	}
	public String getTuya() {
		return tuya;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getAudio() {
		return audio;
	}
	public void setTuya(String tuya) {
		this.tuya = tuya;
	}
	public String getWenshou() {
		return wenshou;
	}
	public void setWenshou(String wenshou) {
		this.wenshou = wenshou;
	}
	public int getHaiyouid() {
		return haiyouid;
	}
	public void setHaiyouid(int haiyouid) {
		this.haiyouid = haiyouid;
	}
	public static Parcelable.Creator<Haiyou> getCREATOR() {
		return CREATOR;
	}
	public static void setCREATOR(Parcelable.Creator<Haiyou> cREATOR) {
		CREATOR = cREATOR;
	}
	public String getShijian() {
		return shijian;
	}
	public void setShijian(String shijian) {
		this.shijian = shijian;
	}
	public String getBiaoti() {
		return biaoti;
	}
	public void setBiaoti(String biaoti) {
		this.biaoti = biaoti;
	}
	public String getNeirong() {
		return neirong;
	}
	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	public String getNetID() {
		return netID;
	}
	public void setNetID(String saveID) {
		this.netID = saveID;
	}
	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no special contents such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(biaoti);
		dest.writeString(neirong);
		dest.writeString(tupian);
		dest.writeString(shijian);
		dest.writeInt(haiyouid);
		dest.writeString(wenshou);
		dest.writeString(tuya);
		dest.writeString(wentu);
		// netID, userid and audio are written in this order rather than their declaration order,
		// and createFromParcel relies on exactly this sequence.
		dest.writeString(netID);
		dest.writeString(userid);
		dest.writeString(audio);
	}
    /**
     * Public and non-final, so setCREATOR can replace it; Android looks up this static field when
     * it recreates a Haiyou from a parcel.
     */
    public static Parcelable.Creator<Haiyou> CREATOR = new Parcelable.Creator<Haiyou>() {
        @SuppressWarnings("unchecked")
		@Override
        public Haiyou createFromParcel(Parcel source) {
        	Haiyou haiyou = new Haiyou();
        	haiyou.biaoti = source.readString();
        	haiyou.neirong = source.readString();
        	haiyou.tupian = source.readString();
        	haiyou.shijian = source.readString();
        	haiyou.haiyouid = source.readInt();
        	haiyou.wenshou = source.readString();
        	haiyou.tuya = source.readString();
        	haiyou.wentu = source.readString();
        	haiyou.netID = source.readString();
        	haiyou.userid = source.readString();
        	haiyou.audio = source.readString();
            return haiyou;
        }
        @Override
        public Haiyou[] newArray(int size) {
        	// Only allocates an array of nulls for the platform to fill.
        	return new Haiyou[size];
        }
    };
}
