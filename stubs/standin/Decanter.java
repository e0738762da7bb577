// Stand-in for the decanter device (the calveNex / iSommelier decanter), which can't be had here.
// It plays either generation, as the app sees them from its side (hosts.md §2):
// - old ("HTTP type"): the wop_* CGI pages with XML replies (DecanterHttp) and the UDP discovery
//   of UDPLib/UdpManager ("AT+" packets on UDPLib.port 9618);
// - new ("Across type"): the netty TCP link on 6002 carrying "AA" frames in JSON (DecanterAcross),
//   the "topifavine" discovery on UDP 48899 and the SDK's "Probe#" discovery on UDP 15103.
// The HTTP pages run for both generations (the app pauses a new device through wop_waitstats too).
// Everything is bound to the host of the isommelier.device setting (default 127.0.0.1); replies go
// to the sender's address and port.
//
// State moves as the app drives it: a decant started runs on a clock (times are in minutes,
// one minute lasting minuteMillis), pause and stop take effect, hot keys written are read back,
// a rename changes the SSID reported, a router set changes the link status. While inUse is set
// the device refuses this phone ("Insufficient permissions").
//
// Run: java -cp <classes> standin.Decanter [-across] [-port 8081] [-inuse] [-minute <ms>]
// and point the app at it with -Disommelier.device=127.0.0.1:8081.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class Decanter {

    static final String HOST = com.telbevan.telbevan.common.HostSetting.deviceHost("127.0.0.1");
    /** old discovery port (UDPLib.port) */
    static final int PORT_UDP_OLD = 9618;
    /** new discovery port (Constant.SCAN_PORT_NEW) */
    static final int PORT_UDP_NEW = 48899;
    /** the SDK's probe port (telbevan Constants) */
    static final int PORT_PROBE = 15103;
    /** the SDK's device socket port (DeviceManager) */
    static final int PORT_TCP = 6002;

    static final String MAC = "02AB3C4D5E6F";
    static final String DEVICE_ID = "GD" + MAC;
    static final String DEVICE_KEY = "12345678";
    static final String WIFI_VERSION = "1.2.268";
    static final String MCU_VERSION = "2.20";
    static final String NO_WINE = "No Wine";

    /** status ids of wop_status / Across 36 */
    static final int IDLE = 1, DECANTING = 3, PAUSED = 4, FINISHED = 5;

    /** the device is held by another phone: authority, status and commands are refused */
    public static volatile boolean inUse = false;
    /** how long one device minute lasts, in ms (60000 = real time) */
    public static volatile long minuteMillis = 60000;

    static boolean httpType = true;
    static final String PRODUCT_ID = "10A0000001";
    static final String SSID = "calveNex_" + MAC.substring(8);

    static String productId = PRODUCT_ID;
    static String ssid = SSID;
    static String upperSsid = "";
    static boolean linked = false;
    static boolean ssidHidden = false;

    /** the routers the device sees: ssid, encryption, tkipaes, quality */
    static final String[][] ROUTERS = {
            {"HomeRouter", "WPA2", "AES", "86"},
            {"Office-Net", "WPAMIX", "TKIPAES", "62"},
            {"Guest", "NONE", "NONE", "35"},
    };

    /** F1..F6: name, year, time (minutes), flow, oxygen, configid, yearid */
    static final String[][] hotkeys = new String[6][];

    /** the loaded program */
    static String wname = NO_WINE, wyear = "    ", keyId = "1";
    static int setTime = 0;
    static int status = IDLE;
    /** remaining ms at runSince (while DECANTING) or now (otherwise) */
    static long remainingMs = 0;
    static long runSince = 0;

    private static DecanterHttp http;
    private static DecanterAcross across;
    private static DatagramSocket udpOld, udpNew, udpProbe;
    /** counts starts, so a thread of an earlier start ends */
    private static volatile int generation;

    public static void main(String[] args) throws IOException {
        boolean http = true;
        int port = 8081;
        for (int i = 0; i < args.length; i++) {
            if ("-across".equals(args[i])) {
                http = false;
            } else if ("-http".equals(args[i])) {
                http = true;
            } else if ("-port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("-inuse".equals(args[i])) {
                inUse = true;
            } else if ("-minute".equals(args[i]) && i + 1 < args.length) {
                minuteMillis = Long.parseLong(args[++i]);
            } else {
                System.err.println("usage: Decanter [-http|-across] [-port 8081] [-inuse] [-minute <ms>]");
                return;
            }
        }
        start(http, port);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Starts the device afresh: HTTP on httpPort, and the old (httpType) or new generation's
     * discovery and link.
     */
    public static synchronized void start(boolean httpType, int httpPort) throws IOException {
        stop();
        reset();
        Decanter.httpType = httpType;
        generation++;
        http = new DecanterHttp(httpPort);
        if (httpType) {
            udpOld = bindUdp(PORT_UDP_OLD);
            listen(udpOld, "udp-old");
        } else {
            across = new DecanterAcross(PORT_TCP);
            udpNew = bindUdp(PORT_UDP_NEW);
            listen(udpNew, "udp-new");
            try {
                udpProbe = bindUdp(PORT_PROBE);
                listen(udpProbe, "udp-probe");
            } catch (SocketException e) {
                // the app's ProbeSender holds 15103 without SO_REUSEADDR: answer unasked instead
                log("15103 in use (" + e.getMessage() + "), announcing to " + HOST + ":" + PORT_PROBE);
                announceProbe();
            }
        }
        log("started as " + (httpType ? "old (HTTP)" : "new (Across)") + " device " + ssid
                + ", HTTP on " + HOST + ":" + httpPort);
    }

    public static synchronized void stop() {
        generation++;
        if (http != null) {
            http.close();
            http = null;
        }
        if (across != null) {
            across.close();
            across = null;
        }
        udpOld = close(udpOld);
        udpNew = close(udpNew);
        udpProbe = close(udpProbe);
    }

    /** the status id now: 1 idle, 3 decanting, 4 paused, 5 finished */
    public static synchronized int statusId() {
        tick();
        return status;
    }

    /** the device's own AP name (changed by a rename) */
    public static synchronized String ssid() {
        return ssid;
    }

    /** the router the device has joined, "" when none */
    public static synchronized String upperSsid() {
        return upperSsid;
    }

    private static void reset() {
        productId = PRODUCT_ID;
        ssid = SSID;
        for (int i = 0; i < hotkeys.length; i++) {
            hotkeys[i] = new String[]{NO_WINE, "    ", "0", "", "", "", ""};
        }
        wname = NO_WINE;
        wyear = "    ";
        keyId = "1";
        setTime = 0;
        status = IDLE;
        remainingMs = 0;
        upperSsid = "";
        linked = false;
        ssidHidden = false;
    }

    /* ------------------------------------------ device state ------------------------------------------ */

    /** moves the clock: a decant whose time is up is finished */
    static synchronized void tick() {
        if (status == DECANTING) {
            long now = System.currentTimeMillis();
            remainingMs -= now - runSince;
            runSince = now;
            if (remainingMs <= 0) {
                remainingMs = 0;
                status = FINISHED;
                log("decant finished: " + wname);
            }
        }
    }

    /** remaining minutes, rounded up */
    static synchronized int remainingMinutes() {
        tick();
        long m = Math.max(1, minuteMillis);
        return (int) ((remainingMs + m - 1) / m);
    }

    static synchronized void startDecant() {
        tick();
        if (status == PAUSED) {
            status = DECANTING;
            runSince = System.currentTimeMillis();
        } else if (status != DECANTING && setTime > 0) {
            remainingMs = setTime * minuteMillis;
            status = DECANTING;
            runSince = System.currentTimeMillis();
        }
        log("start -> status " + status);
    }

    static synchronized void pauseDecant() {
        tick();
        if (status == DECANTING) {
            status = PAUSED;
        }
        log("pause -> status " + status);
    }

    static synchronized void stopDecant() {
        tick();
        status = IDLE;
        log("stop -> status " + status);
    }

    /** loads hot key n (1..6); 0 keeps the program as custom */
    static synchronized void selectKey(int n) {
        tick();
        if (n >= 1 && n <= 6) {
            String[] k = hotkeys[n - 1];
            load(k[0], k[1], parseInt(k[2]));
        }
        if (n >= 0 && n <= 6) {
            keyId = String.valueOf(n);
        }
        log("select key " + n + ": " + wname + " " + setTime + " min");
    }

    /** loads a custom program (wop_waiter with a recipe) */
    static synchronized void loadCustom(String name, String year, int time) {
        tick();
        load(name, year, time);
        keyId = "0";
        log("custom program: " + wname + " " + setTime + " min");
    }

    private static void load(String name, String year, int time) {
        wname = name == null ? "" : name;
        wyear = year == null ? "" : year;
        setTime = Math.max(0, time);
        remainingMs = setTime * minuteMillis;
        status = IDLE;
    }

    /** stores hot key n (1..6) */
    static synchronized void setHotkey(int n, String name, String year, int time, String flow, String oxy,
                                       String configId, String yearId) {
        if (n < 1 || n > 6) {
            return;
        }
        hotkeys[n - 1] = new String[]{name == null ? "" : name, year == null ? "" : year,
                String.valueOf(Math.max(0, time)), nz(flow), nz(oxy), nz(configId), nz(yearId)};
        log("hot key F" + n + " = " + name + " " + time + " min");
    }

    static synchronized void linkRouter(String router) {
        upperSsid = router == null ? "" : router;
        linked = upperSsid.length() > 0;
        log("router set: " + upperSsid);
    }

    static synchronized void rename(String newSsid) {
        if (newSsid != null && newSsid.length() > 0) {
            ssid = newSsid;
        }
        log("renamed: " + ssid);
    }

    static String nz(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /* ------------------------------------------ UDP discovery ------------------------------------------ */

    private static DatagramSocket bindUdp(int port) throws SocketException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(HOST, port));
        } catch (SocketException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static DatagramSocket close(DatagramSocket socket) {
        if (socket != null) {
            socket.close();
        }
        return null;
    }

    private static void listen(final DatagramSocket socket, String name) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(in);
                        byte[] data = new byte[in.getLength()];
                        System.arraycopy(in.getData(), in.getOffset(), data, 0, data.length);
                        byte[] reply = answer(socket.getLocalPort(), data);
                        if (reply != null) {
                            socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            log(e.toString());
                        }
                    }
                }
            }
        }, "decanter-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** the reply to a discovery packet on port, null to stay silent */
    static byte[] answer(int port, byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (port == PORT_UDP_OLD) {
            // UDPLib.getUDPOrder(): "AT+" 08 ..., "+ZT"
            if (data.length >= 6 && text.startsWith("AT+") && text.endsWith("+ZT") && data[3] == 0x08) {
                return oldReply();
            }
        } else if (port == PORT_UDP_NEW) {
            if ("topifavine".equals(text.trim())) {
                return (HOST + "," + MAC + "," + ssid()).getBytes(StandardCharsets.UTF_8);
            }
        } else if (port == PORT_PROBE) {
            if (text.startsWith("Probe#")) {
                return probeReply();
            }
        }
        return null;
    }

    /**
     * The old reply mirrors the request: "AT+", 08, 2-byte data length (big-endian), the MAC as 12
     * ASCII characters, data = "HOSTINFO" + the device SSID, 4-byte checksum (low byte first), "+ZT".
     */
    static byte[] oldReply() {
        byte[] name = ("HOSTINFO" + ssid()).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[3 + 1 + 2 + 12 + name.length + 4 + 3];
        int p = 0;
        out[p++] = 'A';
        out[p++] = 'T';
        out[p++] = '+';
        out[p++] = 0x08;
        out[p++] = (byte) (name.length >> 8);
        out[p++] = (byte) name.length;
        byte[] mac = MAC.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(mac, 0, out, p, 12);
        p += 12;
        System.arraycopy(name, 0, out, p, name.length);
        p += name.length;
        long check = oldCheck(out, p);
        for (int i = 0; i < 4; i++) {
            out[p++] = (byte) (check >> (i * 8));
        }
        out[p++] = '+';
        out[p++] = 'Z';
        out[p] = 'T';
        return out;
    }

    /** UDPLib's checksum over the first len bytes */
    static long oldCheck(byte[] data, int len) {
        long check = 1866438162L;
        for (int i = 0; i < len; i++) {
            check ^= ((check << 5 & 0xFFFFFFFFL) + (check >> 2 & 0xFFFFFFFFL) + (data[i] & 0xFF)) & 0xFFFFFFFFL;
        }
        return check;
    }

    /** ProbeReceiver's form: deviceId#key#mcutypeName#version#mcuVersion#data#deviceApName */
    static byte[] probeReply() {
        return (DEVICE_ID + "#" + DEVICE_KEY + "#iSommelier#" + WIFI_VERSION + "#" + MCU_VERSION + "#00#" + ssid())
                .getBytes(StandardCharsets.UTF_8);
    }

    /** sends the probe reply to 127.0.0.1:15103 every second, for an app that holds that port */
    private static void announceProbe() {
        final int started = generation;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, 0))) {
                    while (generation == started) {
                        byte[] reply = probeReply();
                        try {
                            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(HOST), PORT_PROBE));
                        } catch (IOException ignored) {
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    log(e.toString());
                }
            }
        }, "decanter-probe-announce");
        t.setDaemon(true);
        t.start();
    }

    static void log(String msg) {
        System.out.println("[decanter] " + msg);
    }
}
