/*
 * Reads the new avatar address from the reply's nested data object; callers go through getData()
 * first, which is null if the reply carried no data.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * Reply of the avatar upload: {"status","msg","data":{"member_avatar"}}.
 */
public class UpdateHeadImgData extends BaseApiData {

	private static final long serialVersionUID = 7296170410938561784L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Nested data object; Serializable so that serializing the outer bean also covers it.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		private String member_avatar;

		public String getMember_avatar() {
			return member_avatar;
		}

		public void setMember_avatar(String member_avatar) {
			this.member_avatar = member_avatar;
		}
	}
}
