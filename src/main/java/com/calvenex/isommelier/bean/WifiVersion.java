/*
 * Maps the latest Wi-Fi firmware reply: the nested Version holds the version string and the path
 * to fetch it from. It does not extend BaseApiData, so there are no status or msg fields to check.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * The latest Wi-Fi firmware: {"version":{"driveVersion","drivePath"}}.
 */
public class WifiVersion implements Serializable {

	private static final long serialVersionUID = 6094216705357930161L;
	private Version version;

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Both fields stay strings; any comparison with the device's firmware version is left to the
	 * callers.
	 */
	public static class Version implements Serializable {

		private static final long serialVersionUID = 1L;
		private String driveVersion;
		private String drivePath;

		public String getDriveVersion() {
			return driveVersion;
		}

		public void setDriveVersion(String driveVersion) {
			this.driveVersion = driveVersion;
		}

		public String getDrivePath() {
			return drivePath;
		}

		public void setDrivePath(String drivePath) {
			this.drivePath = drivePath;
		}
	}
}
