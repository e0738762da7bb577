// Stand-in for the decanter device: the new ("Across") generation's TCP link on 6002 (hosts.md §2.3,
// §2.5), as the telbevan SDK's DeviceManager/netty client talks to it. Part of standin.Decanter.
// In: raw JSON {"app_cmd":"62",...,"data2":"AA..."} (a "HHHH##" header is accepted too) and raw
// "KeepConnect". Out: "HHHH##" (body length, hex) + body + "\r\n", the body being
// {"wifi_cmd":<app_cmd>,"data3":"AA..."} or "KeepConnect".
// AA frame: "AA" + escape(LEN(2 bytes: byte count of MSG) + MSG) + escape(CHK), MSG = T E UNIQUE(6)
// SERIAL CMD 0000 DATA, CHK = (sum of the escaped body's bytes) XOR 0xFF, escape = AA -> AA55.
// A reply echoes T, UNIQUE, SERIAL and CMD; its DATA is in the layout util/AcrossDataUtils parses.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DecanterAcross {

    private static final String KEEP = "KeepConnect";
    private static final Pattern DATA2 = Pattern.compile("\"data2\"\\s*:\\s*\"([0-9A-Fa-f]*)\"");
    private static final Pattern APP_CMD = Pattern.compile("\"app_cmd\"\\s*:\\s*\"?(\\d+)");
    private static final Charset GB18030 = Charset.forName("GB18030");

    private final ServerSocket server;
    /** the open links, dropped when the device stops */
    private final java.util.Set<Socket> links = java.util.concurrent.ConcurrentHashMap.newKeySet();

    DecanterAcross(int port) throws IOException {
        server = Decanter.listen(port, "decanter-tcp", this::serve);
    }

    void close() {
        try {
            server.close();
            for (Socket link : links) {
                link.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        Decanter.log("TCP client " + s.getRemoteSocketAddress());
        links.add(s);
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            StringBuilder buf = new StringBuilder();
            byte[] b = new byte[4096];
            int n;
            while (!server.isClosed() && (n = in.read(b)) > 0) {
                buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
                String msg;
                while ((msg = next(buf)) != null) {
                    String reply = handle(msg);
                    if (reply != null) {
                        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                        out.write((String.format("%04X##", body.length) + reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            Decanter.log("TCP " + e);
        }
        links.remove(s);
        Decanter.log("TCP client gone");
    }

    /** takes the next whole message (a JSON object or "KeepConnect") off buf; null when none is complete */
    static String next(StringBuilder buf) {
        while (true) {
            int i = 0;
            while (i < buf.length() && Character.isWhitespace(buf.charAt(i))) {
                i++;
            }
            buf.delete(0, i);
            if (buf.length() == 0) {
                return null;
            }
            if (buf.length() >= 6 && buf.charAt(4) == '#' && buf.charAt(5) == '#') {
                buf.delete(0, 6);
                continue;
            }
            if (buf.charAt(0) == '{') {
                int end = objectEnd(buf);
                if (end < 0) {
                    return null;
                }
                String msg = buf.substring(0, end + 1);
                buf.delete(0, end + 1);
                return msg;
            }
            if (buf.indexOf(KEEP) == 0) {
                buf.delete(0, KEEP.length());
                return KEEP;
            }
            if (KEEP.startsWith(buf.toString()) || buf.length() < 6 && buf.toString().matches("[0-9A-Fa-f#-]*")) {
                return null;
            }
            // unknown bytes: skip to the next message
            int brace = buf.indexOf("{");
            int keep = buf.indexOf(KEEP);
            int cut = brace < 0 ? keep : keep < 0 ? brace : Math.min(brace, keep);
            if (cut < 0) {
                buf.setLength(0);
                return null;
            }
            buf.delete(0, cut);
        }
    }

    private static int objectEnd(StringBuilder buf) {
        int depth = 0;
        boolean str = false;
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (str) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    str = false;
                }
            } else if (c == '"') {
                str = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** the reply body for one message, null for none */
    static String handle(String msg) {
        if (KEEP.equals(msg)) {
            Decanter.keepAlives++;
            return KEEP;
        }
        Matcher cmd = APP_CMD.matcher(msg);
        String wifiCmd = cmd.find() ? String.valueOf(Integer.parseInt(cmd.group(1))) : "0";
        Matcher m = DATA2.matcher(msg);
        if (!m.find()) {
            Decanter.log("TCP no data2 in " + msg);
            return null;
        }
        StringBuilder data3 = new StringBuilder();
        for (String frame : frames(m.group(1).toUpperCase())) {
            String reply = answer(frame);
            if (reply != null) {
                data3.append(reply);
            }
        }
        if (data3.length() == 0) {
            return null;
        }
        return "{\"wifi_cmd\":" + wifiCmd + ",\"data3\":\"" + data3 + "\"}";
    }

    /** splits at every AA not followed by 55 (as AcrossUtils.getDataMsgs) */
    static List<String> frames(String hex) {
        List<String> list = new ArrayList<String>();
        int start = -1;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (hex.startsWith("AA", i) && !hex.startsWith("55", i + 2)) {
                if (start >= 0) {
                    list.add(hex.substring(start, i));
                }
                start = i;
            }
        }
        if (start >= 0) {
            list.add(hex.substring(start));
        }
        return list;
    }

    /** the reply frame to one request frame, null to stay silent */
    static String answer(String frame) {
        if (frame.length() < 8) {
            return null;
        }
        boolean aaSign = frame.endsWith("AA55");
        String body = frame.substring(2, frame.length() - (aaSign ? 4 : 2));
        String sign = frame.substring(frame.length() - (aaSign ? 4 : 2), frame.length() - (aaSign ? 2 : 0));
        if (!sign.equalsIgnoreCase(sign(body))) {
            Decanter.log("TCP bad checksum: " + frame);
            return null;
        }
        String raw = unescape(body);
        // LEN(4) T(2) E(2) UNIQUE(12) SERIAL(2) CMD(2) 0000(4) DATA
        if (raw.length() < 28) {
            Decanter.log("TCP short frame: " + frame);
            return null;
        }
        String type = raw.substring(4, 6);
        String unique = raw.substring(8, 20);
        String serial = raw.substring(20, 22);
        String code = raw.substring(22, 24);
        String data = raw.substring(28);
        if (Decanter.inUse) {
            // held by another phone: this one gets no answer
            Decanter.log("TCP " + code + " ignored (in use)");
            return null;
        }
        String payload = command(code, data);
        Decanter.log("TCP cmd " + code + " data " + data + " -> " + payload);
        String msg = type + "00" + unique + serial + code + "0000" + payload;
        String escaped = escape(String.format("%04X", msg.length() / 2) + msg);
        return "AA" + escaped + escape(sign(escaped));
    }

    /** acts on one command; its reply DATA */
    private static String command(String code, String data) {
        switch (code) {
            case "32": // authority: any reply grants; DecantMain reads it as a status
            case "36":
                return status();
            case "33":
                synchronized (Decanter.class) {
                    return "00" + field(utf8(Decanter.productId)) + field(utf8(Decanter.upperSsid))
                            + field(utf8(Decanter.MCU_VERSION)) + field(utf8(Decanter.WIFI_VERSION));
                }
            case "35":
                String pid = text(data, 0, StandardCharsets.UTF_8);
                if (pid != null) {
                    synchronized (Decanter.class) {
                        Decanter.productId = pid;
                    }
                }
                return "00";
            case "37":
                Decanter.startDecant();
                return "00";
            case "38":
                Decanter.pauseDecant();
                return "00";
            case "39":
                Decanter.stopDecant();
                return "00";
            case "3A":
                return hotkeys();
            case "3B":
                setHotkey(data);
                return "00";
            case "3C":
                if (data.length() >= 2) {
                    Decanter.selectKey(Integer.parseInt(data.substring(0, 2), 16));
                }
                return "00";
            case "3D":
                StringBuilder list = new StringBuilder();
                for (String[] r : Decanter.ROUTERS) {
                    String ssid = utf8(r[0]);
                    int enc = "NONE".equals(r[1]) ? 0 : "WEP".equals(r[1]) ? 1 : "WPA".equals(r[1]) ? 2 : 3;
                    list.append(field(ssid)).append(field(ssid)).append(hex(enc, 1)).append(hex(Integer.parseInt(r[3]), 1));
                }
                return list.toString();
            case "3E":
                // L + eSsid (the raw bytes listed in 3D), L + router password
                String router = text(data, 0, StandardCharsets.UTF_8);
                if (router != null) {
                    Decanter.linkRouter(router);
                }
                return "00";
            case "45":
                // 04, L + the new AP name
                if (data.startsWith("04")) {
                    String name = text(data, 2, StandardCharsets.UTF_8);
                    if (name != null) {
                        Decanter.rename(name);
                    }
                }
                return "00";
            default:
                return "00";
        }
    }

    /** [00][01][N][name][01][Y][year][set time 2B][remaining 2B][key 1B][status 1B] */
    private static String status() {
        synchronized (Decanter.class) {
            int left = Decanter.remainingMinutes();
            return "00" + "01" + field(gb(Decanter.wname)) + "01" + field(gb(Decanter.wyear)) + hex(Decanter.setTime, 2)
                    + hex(left, 2) + hex(Decanter.parseInt(Decanter.keyId), 1) + hex(Decanter.status, 1);
        }
    }

    /** per key: [00][01][N][name][01][Y][year][time 2B][key 1B] */
    private static String hotkeys() {
        StringBuilder b = new StringBuilder();
        synchronized (Decanter.class) {
            for (int i = 0; i < Decanter.hotkeys.length; i++) {
                String[] k = Decanter.hotkeys[i];
                b.append("00").append("01").append(field(gb(k[0]))).append("01").append(field(gb(k[1])))
                        .append(hex(Decanter.parseInt(k[2]), 2)).append(hex(i + 1, 1));
            }
        }
        return b.toString();
    }

    /** [key 1B][cs][N][name][cs][Y][year][time 2B] */
    private static void setHotkey(String data) {
        try {
            int key = Integer.parseInt(data.substring(0, 2), 16);
            int p = 2;
            Charset cs1 = charset(data.substring(p, p + 2));
            int n = Integer.parseInt(data.substring(p + 2, p + 4), 16) * 2;
            String name = new String(bytes(data.substring(p + 4, p + 4 + n)), cs1);
            p += 4 + n;
            Charset cs2 = charset(data.substring(p, p + 2));
            int y = Integer.parseInt(data.substring(p + 2, p + 4), 16) * 2;
            String year = new String(bytes(data.substring(p + 4, p + 4 + y)), cs2);
            p += 4 + y;
            int time = Integer.parseInt(data.substring(p, p + 4), 16);
            if (key == 0) {
                Decanter.loadCustom(name, year, time); // key 0 holds the custom program
            } else {
                Decanter.setHotkey(key, name, year, time, "", "", "", "");
            }
        } catch (RuntimeException e) {
            Decanter.log("TCP bad hot key data: " + data);
        }
    }

    /** the charset of a charset byte, as AcrossUtils.getCharEncodeType */
    private static Charset charset(String cs) {
        try {
            if ("01".equals(cs)) return GB18030;
            if ("02".equals(cs)) return Charset.forName("EUC-KR");
            if ("03".equals(cs)) return Charset.forName("EUC-JP");
        } catch (RuntimeException ignored) {
        }
        return StandardCharsets.UTF_16;
    }

    /** the length-prefixed field at hex offset p, decoded; null when cut short */
    private static String text(String data, int p, Charset cs) {
        if (data.length() < p + 2) {
            return null;
        }
        int n = Integer.parseInt(data.substring(p, p + 2), 16) * 2;
        if (data.length() < p + 2 + n) {
            return null;
        }
        return new String(bytes(data.substring(p + 2, p + 2 + n)), cs);
    }

    private static String field(String hex) {
        if (hex.length() > 510) {
            hex = hex.substring(0, 510);
        }
        return hex(hex.length() / 2, 1) + hex;
    }

    private static String gb(String s) {
        return toHex((s == null ? "" : s).getBytes(GB18030));
    }

    private static String utf8(String s) {
        return toHex((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(int v, int bytes) {
        String s = Integer.toHexString(v & (bytes == 1 ? 0xFF : 0xFFFF)).toUpperCase();
        while (s.length() < bytes * 2) {
            s = "0" + s;
        }
        return s;
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /** (sum of bytes) XOR 0xFF, low byte */
    static String sign(String hex) {
        int sum = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex((sum ^ 0xFF) & 0xFF, 1);
    }

    static String escape(String hex) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            String x = hex.substring(i, i + 2);
            b.append("AA".equalsIgnoreCase(x) ? "AA55" : x);
        }
        return b.toString();
    }

    static String unescape(String hex) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            String x = hex.substring(i, i + 2);
            b.append(x);
            if ("AA".equalsIgnoreCase(x) && hex.startsWith("55", i + 2)) {
                i += 2;
            }
        }
        return b.toString();
    }
}
