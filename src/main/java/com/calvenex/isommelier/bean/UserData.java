/*
 * Holds the user reply: the shared status and msg plus a nested Data with account, profile and
 * token fields. App keeps the restored instance as the current user and calls autoLogin only when
 * both username and password in it are non-empty.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * The logged-in user as the login/sign-up/profile replies give it. Saved with Java serialization
 * (ObjectUtil.userDataSaveSession), so Data is Serializable too.
 */
public class UserData extends BaseApiData implements Serializable {

	/**
	 * A saved session is read back against this value; changing it makes a user saved under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = -6049870343623716290L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 2546419632651012379L;
		private String id;
		private String user_id;
		private String username;
		/**
		 * The password is an ordinary, non-transient field, so it is written out with the saved
		 * session; App.onCreate needs it non-empty to log in automatically.
		 */
		private String password;
		private String token;
		private String head_img;
		private String givenname;
		private String familyname;
		private String country;
		/**
		 * Only a setter is defined for country_id here, so this class gives no way to read it
		 * back.
		 */
		private String country_id;
		/**
		 * "2" = winery user (shows "My Winery").
		 */
		private String user_type;
		private String user_type_name;

		public String getId() {
			return id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getHead_img() {
			return head_img;
		}

		public void setHead_img(String head_img) {
			this.head_img = head_img;
		}

		public String getGivenname() {
			return givenname;
		}

		public void setGivenname(String givenname) {
			this.givenname = givenname;
		}

		public String getFamilyname() {
			return familyname;
		}

		public void setFamilyname(String familyname) {
			this.familyname = familyname;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public void setCountry_id(String country_id) {
			this.country_id = country_id;
		}

		public String getUser_type() {
			return user_type;
		}

		public String getUser_type_name() {
			return user_type_name;
		}
	}
}
