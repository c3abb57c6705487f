/*
 * An immutable option with an id, name, description and price, all strings, which can travel
 * inside a Parcel, for example in HallReleaseBean's list.
 */
package com.my.remote.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可选的增值服务及其费用
 */
public class Cost implements Parcelable {

	private String id;
	private String name;
	private String content;
	private String money;

	public Cost(String id, String name, String content, String money) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.money = money;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeString(money);
	}

	public static final Parcelable.Creator<Cost> CREATOR = new Parcelable.Creator<Cost>() {

		@Override
		public Cost createFromParcel(Parcel source) {
			// Java evaluates constructor arguments left to right, so the four reads return id,
			// name, content and money, the same order writeToParcel wrote them. Changing the order
			// on one side alone swaps fields.
			return new Cost(source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public Cost[] newArray(int size) {
			return new Cost[size];
		}
	};
}
