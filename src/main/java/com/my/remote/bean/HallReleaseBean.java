/*
 * A mutable carrier for a task being published. Each step fills some fields through the setters,
 * and the whole object is written into a Parcel so it can be passed in an Intent and rebuilt
 * there. writeToParcel and the CREATOR must handle the same eighteen values in the same order,
 * seventeen strings followed by the Cost list, because a Parcel stores values by position and not
 * by name.
 */
package com.my.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 发布事务各步填写的内容，随 Intent 传到下一步
 */
public class HallReleaseBean implements Parcelable {

	private String address;
	private String address_id;
	private String title;
	private String time;
	private String phone;
	private String content;
	private String img1;
	private String img2;
	private String img3;
	private String class_type;
	private String class_type_id;
	private String type;
	private String type_name;
	private String budget;
	private String gold;
	private String money;
	private String service;
	/**
	 * The chosen service options. The list may be null, and a null list survives a round trip
	 * through the Parcel as null.
	 */
	private ArrayList<Cost> arrayList;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getClass_type() {
		return class_type;
	}

	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}

	public String getClass_type_id() {
		return class_type_id;
	}

	public void setClass_type_id(String class_type_id) {
		this.class_type_id = class_type_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * Returns and stores the list itself rather than a copy, so later changes made through either
	 * reference show up in this bean.
	 */
	public ArrayList<Cost> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Cost> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each value is read back by position, so a new field must be added at the same place here
		// and in createFromParcel.
		dest.writeString(address);
		dest.writeString(address_id);
		dest.writeString(title);
		dest.writeString(time);
		dest.writeString(phone);
		dest.writeString(content);
		dest.writeString(img1);
		dest.writeString(img2);
		dest.writeString(img3);
		dest.writeString(class_type);
		dest.writeString(class_type_id);
		dest.writeString(type);
		dest.writeString(type_name);
		dest.writeString(budget);
		dest.writeString(gold);
		dest.writeString(money);
		dest.writeString(service);
		// writeTypedList writes the element count and then each Cost through its own
		// writeToParcel. A null list is written as a marker that createTypedArrayList turns back
		// into null.
		dest.writeTypedList(arrayList);
	}

	public static final Parcelable.Creator<HallReleaseBean> CREATOR = new Parcelable.Creator<HallReleaseBean>() {

		@Override
		public HallReleaseBean createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor. The factory can assign private fields
			// directly because it is nested inside the class.
			HallReleaseBean bean = new HallReleaseBean();
			bean.address = source.readString();
			bean.address_id = source.readString();
			bean.title = source.readString();
			bean.time = source.readString();
			bean.phone = source.readString();
			bean.content = source.readString();
			bean.img1 = source.readString();
			bean.img2 = source.readString();
			bean.img3 = source.readString();
			bean.class_type = source.readString();
			bean.class_type_id = source.readString();
			bean.type = source.readString();
			bean.type_name = source.readString();
			bean.budget = source.readString();
			bean.gold = source.readString();
			bean.money = source.readString();
			bean.service = source.readString();
			// Rebuilds the list with Cost.CREATOR, so the elements come back as plain Cost objects
			// even when subclasses such as PayDetailBean were written.
			bean.arrayList = source.createTypedArrayList(Cost.CREATOR);
			return bean;
		}

		@Override
		public HallReleaseBean[] newArray(int size) {
			return new HallReleaseBean[size];
		}
	};
}
