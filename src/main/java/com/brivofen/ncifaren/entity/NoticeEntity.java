/*
 * Fetches a notice list by POSTing parameters to a URL and turns the JSON reply into a
 * NoticeEntity that holds a result code, a message and a list of Notice items. getReturnData sends
 * the request, logs it and hands the raw reply to parseReturnData, which picks the outcome code
 * and fills the list from data.rows. Notice is Parcelable, so single items can be passed between
 * Android components.
 */
package com.brivofen.ncifaren.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivofen.ncifaren.utils.HttpUtils;
import com.brivofen.ncifaren.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEntity {
	/**
	 * Holds the server's resCode ("0" or "-1") or one of the local codes CONNECT_FAILED or
	 * PARSE_FAILED; it stays null when the reply is null or carries any other resCode.
	 */
	private String reCode;
	private String reMsg;
	/**
	 * Set only on the "0" path, and only after every row has parsed; it stays null in every other
	 * outcome.
	 */
	private List<Notice> reList;

	public static final String CONNECT_FAILED = "10036";
	public static final String PARSE_FAILED = "10024";

	public String getReCode() {
		return reCode;
	}

	public void setReCode(String reCode) {
		this.reCode = reCode;
	}

	public String getReMsg() {
		return reMsg;
	}

	public void setReMsg(String reMsg) {
		this.reMsg = reMsg;
	}

	public List<NoticeEntity.Notice> getReList() {
		return reList;
	}

	public void setReList(List<NoticeEntity.Notice> reList) {
		this.reList = reList;
	}

	/**
	 * Logs the reply, URL and parameters before parsing. The result is never null, so callers tell
	 * outcomes apart by getReCode rather than by a null check.
	 */
	public static NoticeEntity getReturnData(String url, String param) {
		String res = HttpUtils.doPost(url, param);
		L.d("res", "res===" + res);
		L.d("url", "url===" + url);
		L.d("param", "param===" + param);
		return parseReturnData(res);
	}

	/**
	 * A null input gives an entity with every field null, and the literal string "500" gives
	 * CONNECT_FAILED. Valid JSON with resCode "0" fills the code, message and list, while "-1"
	 * sets only the code.
	 */
	private static NoticeEntity parseReturnData(String data) {
		NoticeEntity entity = new NoticeEntity();
		if (data != null && !"500".equals(data)) {
			try {
				JSONObject object = new JSONObject(data);
				// A missing resCode key throws JSONException, which the catch below turns into
				// PARSE_FAILED.
				if ("0".equals(object.getString("resCode"))) {
					entity.setReCode(object.getString("resCode"));
					entity.setReMsg(object.getString("resMsg"));
					List<Notice> list = new ArrayList<NoticeEntity.Notice>();
					// Every row must carry all seven keys. A missing one throws midway, the
					// partial list is dropped, and the "0" code already set is overwritten with
					// PARSE_FAILED.
					JSONArray array = object.getJSONObject("data").getJSONArray(
							"rows");
					for (int i = 0; i < array.length(); i++) {
						Notice notice = new Notice();
						JSONObject ob = array.getJSONObject(i);
						notice.setNoticeId(ob.getString("annId"));
						notice.setTitle(ob.getString("annTitle"));
						notice.setType(ob.getString("firstClassDesc"));
						notice.setImportantState(ob.getString("importStateDesc"));
						notice.setInstancyState(ob.getString("instancyDesc"));
						notice.setContent(ob.getString("annContent"));
						notice.setDeadline(ob.getString("endDate"));
						list.add(notice);
					}
					entity.setReList(list);
				} else if ("-1".equals(object.getString("resCode"))) {
					entity.setReCode(object.getString("resCode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				entity.setReCode(PARSE_FAILED);
			}
		} else if (data != null && "500".equals(data)) {
			entity.setReCode(CONNECT_FAILED);
		}
		return entity;
	}

	public static class Notice implements Parcelable{
		private String noticeId;
		private String title;
		private String type;
		private String importantState;
		private String instancyState;
		private String content;
		private String deadline;

		public String getNoticeId() {
			return noticeId;
		}

		public void setNoticeId(String noticeId) {
			this.noticeId = noticeId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getImportantState() {
			return importantState;
		}

		public void setImportantState(String importantState) {
			this.importantState = importantState;
		}

		public String getInstancyState() {
			return instancyState;
		}

		public void setInstancyState(String instancyState) {
			this.instancyState = instancyState;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getDeadline() {
			return deadline;
		}

		public void setDeadline(String deadline) {
			this.deadline = deadline;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// A Parcel stores no field names, so these writes must stay in the same order as the
			// reads in CREATOR.createFromParcel. A new field has to be added at the same position
			// in both.
			dest.writeString(noticeId);
			dest.writeString(title);
			dest.writeString(type);
			dest.writeString(importantState);
			dest.writeString(instancyState);
			dest.writeString(content);
			dest.writeString(deadline);
		}

		public static Parcelable.Creator<Notice> CREATOR = new Creator<NoticeEntity.Notice>() {

			@Override
			public Notice[] newArray(int size) {
				return new Notice[size];
			}

			@Override
			public Notice createFromParcel(Parcel source) {
				Notice notice = new Notice();
				notice.noticeId = source.readString();
				notice.title = source.readString();
				notice.type = source.readString();
				notice.importantState = source.readString();
				notice.instancyState = source.readString();
				notice.content = source.readString();
				notice.deadline = source.readString();
				return notice;
			}

		};
	}
}
