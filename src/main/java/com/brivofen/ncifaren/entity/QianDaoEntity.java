/*
 * Carries six string fields (qd_id, qd_address, qd_date, codeType, sessionId, phoneSysType) and
 * makes them Parcelable so one object can travel in an Intent or Bundle. writeToParcel and
 * CREATOR.createFromParcel mirror each other field by field.
 */
package com.brivofen.ncifaren.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QianDaoEntity implements Parcelable {
	private String qd_id;
	private String qd_address;
	private String qd_date;
	private String codeType;
	private String sessionId;
	private String phoneSysType;

	public String getQd_id() {
		return qd_id;
	}

	public void setQd_id(String qd_id) {
		this.qd_id = qd_id;
	}

	public String getQd_address() {
		return qd_address;
	}

	public void setQd_address(String qd_address) {
		this.qd_address = qd_address;
	}

	public String getQd_date() {
		return qd_date;
	}

	public void setQd_date(String qd_date) {
		this.qd_date = qd_date;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPhoneSysType() {
		return phoneSysType;
	}

	public void setPhoneSysType(String phoneSysType) {
		this.phoneSysType = phoneSysType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The six strings go out in a fixed order that createFromParcel reads back exactly.
		// Reordering or adding a field in only one place shifts every later value into the wrong
		// field.
		dest.writeString(qd_id);
		dest.writeString(qd_address);
		dest.writeString(qd_date);
		dest.writeString(codeType);
		dest.writeString(sessionId);
		dest.writeString(phoneSysType);
	}

	public static final Parcelable.Creator<QianDaoEntity> CREATOR = new Creator<QianDaoEntity>() {

		@Override
		public QianDaoEntity[] newArray(int size) {
			return new QianDaoEntity[size];
		}

		@Override
		public QianDaoEntity createFromParcel(Parcel source) {
			// Fields are assigned directly instead of through setters, and a null written by
			// writeString comes back as null.
			QianDaoEntity qianDaoEntity = new QianDaoEntity();
			qianDaoEntity.qd_id = source.readString();
			qianDaoEntity.qd_address = source.readString();
			qianDaoEntity.qd_date = source.readString();
			qianDaoEntity.codeType = source.readString();
			qianDaoEntity.sessionId = source.readString();
			qianDaoEntity.phoneSysType = source.readString();
			return qianDaoEntity;
		}

	};
}
