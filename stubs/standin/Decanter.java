// Stand-in for the decanter device (the calveNex / iSommelier decanter), which can't be had here.
// It plays either generation, as the app sees them from its side (hosts.md §2):
// - old ("HTTP type"): the wop_* CGI pages with XML replies (DecanterHttp) and the UDP discovery
//   of UDPLib/UdpManager ("AT+" packets on UDPLib.port 9618);
// - new ("Across type"): the netty TCP link on 6002 carrying "AA" frames in JSON (DecanterAcross),
//   the "topifavine" discovery on UDP 48899 and the SDK's probe on UDP 15103 (the device's probe
//   reply is sent to HOST:15103 once a second, as the app's ProbeSender holds that port alone), and
//   the SDK's smart config once awaitSmartConfig() has put it in config mode.
// The HTTP pages run for both generations (the app pauses a new device through wop_waitstats too).
// Everything is bound to the host of the isommelier.device setting (default 127.0.0.1); replies go
// to the sender's address and port.
//
// State moves as the app drives it: a decant started runs on a clock (times are in minutes,
// one minute lasting minuteMillis), pause and stop take effect, hot keys written are read back,
// a rename changes the SSID reported, a router set changes the link status. While inUse is set
// the device refuses this phone ("Insufficient permissions") until it sends wop_releaseauthority
// (the app's "device in use" dialog, with the reset button held).
//
// Run: java -cp <classes> standin.Decanter [-across] [-port 8081] [-inuse] [-minute <ms>]
// and point the app at it with -Disommelier.device=127.0.0.1:8081.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
    /**
     * whether the phone's current network reaches the device (its own AP, or the router it has
     * joined); the host sets it as the phone moves between networks. When false the device hears
     * no discovery.
     */
    public static volatile boolean reachable = true;
    /** heartbeats ("KeepConnect") received on the TCP link since the start */
    public static volatile int keepAlives = 0;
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
            // the app's ProbeSender holds 15103 without SO_REUSEADDR, so the device can't listen
            // there as well: it answers unasked, to HOST:15103 once a second
            announceProbe();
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
        keepAlives = 0;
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

    /** stores hot key n (1..6); a device idle on key n takes its new wine */
    static synchronized void setHotkey(int n, String name, String year, int time, String flow, String oxy,
                                       String configId, String yearId) {
        if (n < 1 || n > 6) {
            return;
        }
        hotkeys[n - 1] = new String[]{name == null ? "" : name, year == null ? "" : year,
                String.valueOf(Math.max(0, time)), nz(flow), nz(oxy), nz(configId), nz(yearId)};
        log("hot key F" + n + " = " + name + " " + time + " min");
        if (status != DECANTING && status != PAUSED && keyId.equals(String.valueOf(n))) {
            selectKey(n);
        }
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

    private static DatagramSocket bindUdp(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        try {
            bind(() -> socket.bind(new InetSocketAddress(HOST, port)));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    interface Bind {
        void run() throws IOException;
    }

    /** A TCP server on HOST:port that hands each connection to serve on a thread of its own. */
    static java.net.ServerSocket listen(int port, final String name, final java.util.function.Consumer<java.net.Socket> serve)
            throws IOException {
        final java.net.ServerSocket server = new java.net.ServerSocket();
        server.setReuseAddress(true);
        bind(() -> server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port)));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final java.net.Socket s = server.accept();
                        Thread c = new Thread(() -> serve.accept(s), name + "-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            log(e.toString());
                        }
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return server;
    }

    /**
     * Binds, retrying for up to a second: a socket that stop() closed while a thread was blocked
     * on it keeps its port until that thread has woken.
     */
    static void bind(Bind bind) throws IOException {
        for (int i = 0; ; i++) {
            try {
                bind.run();
                return;
            } catch (java.net.BindException e) {
                if (i == 20) {
                    throw e;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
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
                        byte[] reply = reachable ? answer(socket.getLocalPort(), data) : null;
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

    /** sends the probe reply to HOST:15103 every second (not while waiting for a smart config) */
    private static void announceProbe() {
        final int started = generation;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, 0))) {
                    while (generation == started) {
                        byte[] reply = probeReply();
                        try {
                            if (udpProbe == null && reachable) {
                                socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(HOST), PORT_PROBE));
                            }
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

    /* ------------------------------------------ smart config ------------------------------------------ */

    /**
     * The new device's config button: it leaves its network and listens on HOST:15103 for the
     * telbevan smart config (smartconfig/SmartConfigEncoder: guide lengths 515..512, then per payload
     * byte i a packet of length 64+i and one of 256+byte; payload = total, SSID length, password
     * length, SSID, password, sum). Once it has read the credentials it answers "RMTSMARTCONFIGACK"
     * to the sender's address on 15103; to the app's "RMTConfig" it joins that router, answers
     * "RMTConfigSuccess#deviceId#key" and is back on the network (announcing again).
     */
    public static synchronized void awaitSmartConfig() throws IOException {
        udpProbe = close(udpProbe);
        final DatagramSocket socket = bindUdp(PORT_PROBE);
        udpProbe = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                int[] payload = new int[256];
                boolean[] seen = new boolean[256];
                int index = -1;
                String router = null;
                while (!socket.isClosed()) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(in);
                        int len = in.getLength();
                        if (new String(buf, 0, len, StandardCharsets.UTF_8).equals("RMTConfig")) {
                            if (router != null) {
                                linkRouter(router);
                                byte[] ok = ("RMTConfigSuccess#" + DEVICE_ID + "#" + DEVICE_KEY).getBytes(StandardCharsets.UTF_8);
                                socket.send(new DatagramPacket(ok, ok.length, in.getSocketAddress()));
                                synchronized (Decanter.class) {
                                    if (udpProbe == socket) {
                                        udpProbe = null;
                                    }
                                }
                                socket.close();
                            }
                        } else if (len >= 64 && len < 256) {
                            index = len - 64;
                        } else if (len >= 256 && len < 512 && index >= 0) {
                            payload[index] = len - 256;
                            seen[index] = true;
                            index = -1;
                            String[] read = smartConfig(payload, seen);
                            if (read != null && router == null) {
                                router = read[0];
                                log("smart config read: router " + read[0]);
                                byte[] ack = "RMTSMARTCONFIGACK".getBytes(StandardCharsets.UTF_8);
                                socket.send(new DatagramPacket(ack, ack.length, in.getAddress(), PORT_PROBE));
                            }
                        } else {
                            index = -1;
                        }
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            log(e.toString());
                        }
                    }
                }
            }
        }, "decanter-smartconfig");
        t.setDaemon(true);
        t.start();
        log("waiting for a smart config on " + HOST + ":" + PORT_PROBE);
    }

    /** SSID and password of a whole payload whose sum checks, else null */
    static String[] smartConfig(int[] payload, boolean[] seen) {
        int total = payload[0];
        if (!seen[0] || total < 4) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < total; i++) {
            if (!seen[i]) {
                return null;
            }
            if (i < total - 1) {
                sum += payload[i];
            }
        }
        int ssidLength = payload[1], pwdLength = payload[2];
        if ((sum & 0xFF) != payload[total - 1] || 3 + ssidLength + pwdLength + 1 != total) {
            return null;
        }
        byte[] bytes = new byte[ssidLength + pwdLength];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) payload[3 + i];
        }
        return new String[]{new String(bytes, 0, ssidLength, StandardCharsets.UTF_8),
                new String(bytes, ssidLength, pwdLength, StandardCharsets.UTF_8)};
    }

    static void log(String msg) {
        System.out.println("[decanter] " + msg);
    }
}
