// Stand-in for the decanter device: its HTTP CGI pages (old "HTTP type" generation, hosts.md §2.1),
// GET /wop_* answered with the XML that http/PullParseService reads. Part of standin.Decanter.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DecanterHttp {

    /** the query keys the app sends; a value runs to the next "&key=" of these (values may hold a raw '&') */
    private static final String[] KEYS = {"keyid", "wname", "wyear", "wtime", "wflow", "woxy", "wyearid", "wconfigid",
            "ssid", "enctype", "tkipaes", "code", "oldcode", "enable"};

    private final ServerSocket server;

    DecanterHttp(int port) throws IOException {
        server = Decanter.listen(port, "decanter-http", this::serve);
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                // headers are not needed
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            if (path.startsWith("http://")) {
                int slash = path.indexOf('/', 7);
                path = slash < 0 ? "/" : path.substring(slash);
            }
            String body = page(path.substring(path.lastIndexOf('/') + 1), params(query));
            Decanter.log("HTTP " + target + (body == null ? " -> 404" : ""));
            OutputStream out = socket.getOutputStream();
            byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\n"
                    + "Content-Type: " + (body == null ? "text/plain" : "text/xml; charset=utf-8") + "\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            Decanter.log("HTTP " + e);
        }
    }

    /** a request line or header, its bytes kept as ISO-8859-1 characters; null at the end */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** the known keys of query, each value percent-decoded as UTF-8 ('+' stays '+') */
    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<String, String>();
        List<int[]> marks = new ArrayList<int[]>();
        for (int k = 0; k < KEYS.length; k++) {
            String key = KEYS[k] + "=";
            int from = 0;
            int i;
            while ((i = query.indexOf(key, from)) >= 0) {
                if (i == 0 || query.charAt(i - 1) == '&') {
                    marks.add(new int[]{i, k});
                    break;
                }
                from = i + 1;
            }
        }
        marks.sort((a, b) -> a[0] - b[0]);
        for (int m = 0; m < marks.size(); m++) {
            int start = marks.get(m)[0] + KEYS[marks.get(m)[1]].length() + 1;
            int end = m + 1 < marks.size() ? marks.get(m + 1)[0] - 1 : query.length();
            map.put(KEYS[marks.get(m)[1]], decode(query.substring(start, Math.max(start, end))));
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c & 0xFF);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** the page for a wop_* name, null when the device has none */
    static String page(String name, Map<String, String> p) {
        boolean refused = Decanter.inUse;
        switch (name) {
            case "wop_authority":
                return refused ? refusal() : xml("<SUCESS><ACTION>wop_authority</ACTION>" + status() + "</SUCESS>");
            case "wop_status":
                return refused ? refusal() : xml(status());
            case "wop_releaseauthority":
                // sent with the reset button held (the app's "device in use" dialog): the other phone's hold ends
                Decanter.inUse = false;
                return done(name);
            case "wop_startstats":
                if (refused) return refusal();
                Decanter.startDecant();
                return done(name);
            case "wop_waitstats":
                if (refused) return refusal();
                Decanter.pauseDecant();
                return done(name);
            case "wop_stopstats":
                if (refused) return refusal();
                Decanter.stopDecant();
                return done(name);
            case "wop_waiter":
                if (refused) return refusal();
                if (p.containsKey("wname") || p.containsKey("wtime")) {
                    Decanter.loadCustom(Decanter.nz(p.get("wname")), Decanter.nz(p.get("wyear")),
                            Decanter.parseInt(p.get("wtime")));
                } else {
                    Decanter.selectKey(Decanter.parseInt(p.get("keyid")));
                }
                return done(name);
            case "wop_gethotkey":
                return xml(hotkeys());
            case "wop_hotkey":
                if (refused) return refusal();
                Decanter.setHotkey(Decanter.parseInt(p.get("keyid")), Decanter.nz(p.get("wname")),
                        Decanter.nz(p.get("wyear")), Decanter.parseInt(p.get("wtime")), p.get("wflow"),
                        p.get("woxy"), p.get("wconfigid"), p.get("wyearid"));
                return done(name);
            case "wop_linkstatus":
                synchronized (Decanter.class) {
                    return xml("<LINKSTATUS><LSSID>" + esc(Decanter.upperSsid) + "</LSSID><LSTATUS>"
                            + (Decanter.linked ? "1" : "0") + "</LSTATUS></LINKSTATUS>");
                }
            case "wop_apsurvey":
                StringBuilder list = new StringBuilder("<APLIST>");
                for (String[] r : Decanter.ROUTERS) {
                    list.append("<APINFO><ESSID>").append(esc(r[0])).append("</ESSID><ENCRYPTION>").append(r[1])
                            .append("</ENCRYPTION><TKIPAES>").append(r[2]).append("</TKIPAES><QUALITY>").append(r[3])
                            .append("</QUALITY></APINFO>");
                }
                return xml(list.append("</APLIST>").toString());
            case "wop_linkap":
                if (refused) return refusal();
                Decanter.linkRouter(Decanter.nz(p.get("ssid")));
                return done(name);
            case "wop_base":
                if (refused) return refusal();
                Decanter.rename(Decanter.nz(p.get("ssid")));
                return done(name);
            case "wop_hiddenssid":
                synchronized (Decanter.class) {
                    Decanter.ssidHidden = "1".equals(p.get("enable"));
                }
                return done(name);
            case "wop_getversion":
                return xml("<VERSION><VER>" + Decanter.WIFI_VERSION + "</VER></VERSION>");
            case "wop_getproductid":
                synchronized (Decanter.class) {
                    return xml("<PRODUCTID><ID>" + esc(Decanter.productId) + "</ID></PRODUCTID>");
                }
            case "wop_devinfo":
                return xml("<DEVINFO><MODE>" + (Decanter.linked ? "APSTA" : "AP") + "</MODE><SSID>" + esc(Decanter.ssid())
                        + "</SSID></DEVINFO>");
            case "wop_mcuversion":
                return xml("<VERSION><MCUVER>" + Decanter.MCU_VERSION + "</MCUVER></VERSION>");
            case "wop_gmac":
                return xml("<APMAC><MAC>" + Decanter.MAC + "</MAC></APMAC>");
            default:
                return null;
        }
    }

    private static String status() {
        synchronized (Decanter.class) {
            int left = Decanter.remainingMinutes();
            return "<STATUS><STATUSID>" + Decanter.status + "</STATUSID><WNAME>" + esc(Decanter.wname) + "</WNAME><WYEAR>"
                    + esc(Decanter.wyear) + "</WYEAR><SETTIME>" + Decanter.setTime + "</SETTIME><USETIME>" + left
                    + "</USETIME><KEYID>" + Decanter.keyId + "</KEYID></STATUS>";
        }
    }

    private static String hotkeys() {
        StringBuilder b = new StringBuilder("<HOTKEYLIST>");
        synchronized (Decanter.class) {
            for (int i = 0; i < Decanter.hotkeys.length; i++) {
                String[] k = Decanter.hotkeys[i];
                b.append("<HOTKEYINFO><HOTKEY>").append(i + 1).append("</HOTKEY><WNAME>").append(esc(k[0]))
                        .append("</WNAME><WYEAR>").append(esc(k[1])).append("</WYEAR><WTIME>").append(k[2])
                        .append("</WTIME><WFLOW>").append(esc(k[3])).append("</WFLOW><WOXYGEN>").append(esc(k[4]))
                        .append("</WOXYGEN><WCONFIGID>").append(esc(k[5])).append("</WCONFIGID><WYEARID>")
                        .append(esc(k[6])).append("</WYEARID></HOTKEYINFO>");
            }
        }
        return b.append("</HOTKEYLIST>").toString();
    }

    private static String done(String action) {
        return xml("<SUCESS><ACTION>" + action + "</ACTION></SUCESS>");
    }

    private static String refusal() {
        // ERRORID too: HttpGetTool.verifyResponeStatus cuts the text between ERRORID and /ERRORID
        return xml("<ERROR><ERRORID>1</ERRORID><ERRORDES>Insufficient permissions</ERRORDES></ERROR>");
    }

    private static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
