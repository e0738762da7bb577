/*
 * Collects fixed network settings: ports, a multicast address, protocol tokens, HTTP header
 * values, and timings in milliseconds or seconds, as each name says. Every field except
 * DEBUG_ENABLED is private, static and non-final, so only code inside this class can read them.
 */
package com.telbevan.telbevan.common;

public final class Constants {

    private static String DEVICE_PREFIX = "GD";
    private static int PORT_DEVICE = 15100;
    private static int PORT_PROBE = 6002;
    private static int PORT_QUERY = 6001;
    private static int PORT_CONFIG = 15103;
    private static long BUFFER_SIZE = 100000;
    private static String SMART_CONFIG_ACK_TOKEN = "RMTSMARTCONFIGACK";
    private static String CONFIG_TOKEN = "RMTConfig";
    private static String CONFIG_SUCCESS_TOKEN = "RMTConfigSuccess";
    private static String MULTICAST_ADDRESS = "239.20.255.250";
    private static String PROBE_PREFIX = "Probe#";
    private static String CHARSET = "UTF_8";
    private static String CONTENT_TYPE_JSON = "json/application";
    private static String USER_AGENT = "WIFI-JX";
    private static String QUERY_URL = "http://query.devicecloud.example:6001";

    /**
     * 6000 ms matches the six seconds quoted in NoInformationException's message.
     */
    private static long TIMEOUT_MILLIS = 6000;
    private static long RETRY_DELAY_MILLIS = 800;
    private static long PROBE_INTERVAL_MILLIS = 3000;
    private static int MAX_RETRIES = 3;

    private static long HEARTBEAT_SECONDS = 60;
    private static long POLL_INTERVAL_MILLIS = 3000;
    private static long SCAN_SECONDS = 5;
    private static long SHORT_DELAY_MILLIS = 250;

    /**
     * Public and non-final, so any class can change it at runtime.
     */
    public static boolean DEBUG_ENABLED = true;
}
