package com.telbevan.telbevan.common;

/**
 * Points the fixed addresses of the code at another machine, one setting for the cloud and one for
 * the decanter. Unset, every address stays as the code has it.
 * <ul>
 * <li>{@code isommelier.cloud} = host:port that every cloud URL is sent to (the placeholder cloud
 * hosts, the device cloud).</li>
 * <li>{@code isommelier.device} = host:port of the decanter's HTTP pages; its host also takes the
 * place of the device IPs, broadcast and multicast addresses for UDP and TCP.</li>
 * </ul>
 */
public final class HostSetting {
	public static final String CLOUD = "isommelier.cloud";
	public static final String DEVICE = "isommelier.device";

	private HostSetting() {
	}

	/** The URL with its scheme, host and port replaced by the cloud setting, if one is set. */
	public static String cloudUrl(String url) {
		return withAuthority(url, System.getProperty(CLOUD));
	}

	/** The URL with its scheme, host and port replaced by the device setting, if one is set. */
	public static String deviceUrl(String url) {
		return withAuthority(url, System.getProperty(DEVICE));
	}

	/** The host to send device packets to in place of {@code host}. */
	public static String deviceHost(String host) {
		String device = System.getProperty(DEVICE);
		if (device == null || device.isEmpty()) {
			return host;
		}
		int colon = device.lastIndexOf(':');
		return colon > 0 ? device.substring(0, colon) : device;
	}

	private static String withAuthority(String url, String authority) {
		if (url == null || authority == null || authority.isEmpty()) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int start = scheme + 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		// the machine the setting names serves plain HTTP
		return "http://" + authority + url.substring(end);
	}
}
