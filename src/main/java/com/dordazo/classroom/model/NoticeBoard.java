/*
 * Builds a notice from a JSON object, turning HTML markup in its text values into plain text, and
 * writes it back out as JSON text through toString. The constructor decodes every value except the
 * id with Html.fromHtml, trims the title, escapes spaces in the image path and copies that path
 * into the full-path field. toString writes all six fields under the constant keys. A failure in
 * either step is printed and swallowed rather than thrown.
 */
package com.dordazo.classroom.model;

import android.text.Html;

import org.json.JSONObject;

public class NoticeBoard {
	public static final String NOTICE_ID = "nb_id";
	public static final String NOTICE_TITLE = "nb_title";
	public static final String NOTICE_DESC = "nb_desc";
	public static final String NOTICE_IMAGE = "nb_image";
	public static final String NOTICE_CREATED_DATE = "created_date";
	public static final String NOTICE_IMAGEPATH_FULL = "full_image_path";

	private String noticeId;
	private String noticeTitle;
	private String noticeDesc;
	private String noticeImage;
	private String noticeCreatedDate;
	private String noticeImageFullPath;

	/**
	 * Exceptions here are caught and printed, so a null argument still yields an object, with all
	 * six fields left null.
	 */
	public NoticeBoard(JSONObject jsonobject) {
		try {

			setNoticeId(jsonobject.optString(NOTICE_ID));
			setNoticeTitle(Html.fromHtml(jsonobject.optString(NOTICE_TITLE))
					.toString().trim());
			setNoticeDesc(Html.fromHtml(jsonobject.optString(NOTICE_DESC))
					.toString());

			// Only spaces are escaped, so "a b.jpg" becomes "a%20b.jpg"; any other character a URL
			// would need escaped passes through unchanged.
			String finalNoticeImageUri = Html
					.fromHtml(jsonobject.optString(NOTICE_IMAGE)).toString()
					.replaceAll(" ", "%20");
			
			setNoticeImage(finalNoticeImageUri);

			setNoticeCreatedDate(Html.fromHtml(
					jsonobject.optString(NOTICE_CREATED_DATE)).toString());
			// The full path is not read from "full_image_path"; it is the same escaped string
			// already stored as the image.
			setNoticeImagepathFull(getNoticeImage());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// JSONObject.put removes a key whose value is null, so fields left null by a failed
		// constructor are missing from the output rather than written as null.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(NOTICE_ID, getNoticeId());
			jObject.put(NOTICE_TITLE, getNoticeTitle());
			jObject.put(NOTICE_DESC, getNoticeDesc());
			jObject.put(NOTICE_IMAGE, getNoticeImage());
			jObject.put(NOTICE_CREATED_DATE, getNoticeCreatedDate());
			jObject.put(NOTICE_IMAGEPATH_FULL, getNoticeImagepathFull());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObject.toString();
	}

	public void setNoticeId(String mId) {
		noticeId = mId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeTitle(String mTitle) {
		noticeTitle = mTitle;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeDesc(String mDesc) {
		noticeDesc = mDesc;
	}

	public String getNoticeDesc() {
		return noticeDesc;
	}

	public void setNoticeImage(String mImg) {
		noticeImage = mImg;
	}

	public String getNoticeImage() {
		return noticeImage;
	}

	public void setNoticeCreatedDate(String mCreatedDt) {
		noticeCreatedDate = mCreatedDt;
	}

	public String getNoticeCreatedDate() {
		return noticeCreatedDate;
	}

	public void setNoticeImagepathFull(String mImgPathFull) {
		noticeImageFullPath = mImgPathFull;
	}

	public String getNoticeImagepathFull() {
		return noticeImageFullPath;
	}

}
