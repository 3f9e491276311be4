/*
 * Stand-in for the content server, which no registry serves: a small HTTP server that answers the
 * client MIDlet's requests from the data files under stubs/server/data (settings.properties,
 * catalog.txt, thumbs/, clips/). It is no part of the app and is not built with it.
 *
 *   java stubs/server/ContentServer.java [port] [data dir]
 *
 * It also answers as the HTTP proxy for the fixed host of the app's connection check (run the
 * client's JVM with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>). Each request is printed;
 * e-mail and event posts (api/events) and piggybacked events (X-Piggy) are appended to
 * <data dir>/events.log.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Accepts one HTTP request per socket, each on its own thread, and parses the request line,
 * headers and any Content-Length body into an Exchange that handle routes by path alone. Replies
 * are rebuilt on every request from settings.properties and catalog.txt under the data directory,
 * so edits to those files take effect without a restart: the appauth XML comes from the settings,
 * page1.xml listings from the catalog, thumbnails are rescaled to the size named in the path, and
 * 3GPP slices are read from clips/<id>/<n>.3gp whatever bitrate the path names. Every reply passes
 * through send or reply, which answer a "bytes=a-b" Range header with 206 or 416, write Date and
 * Content-Length, and end the connection. Event posts and X-Piggy headers go through the
 * synchronized record, which appends to events.log and returns a count that starts again at 1 on
 * each run. Unknown paths get 404, and any exception inside handle gets 500.
 */
public class ContentServer {
    // The one place for the stand-in's port and addresses. src/main/jad/client.jad (Uuid-Url,
    // Boot-Url-Prefix, Minezo-Upgrade-Url) and run.sh (the proxy) point at the same port.
    static int port = 18080;
    static String base() { return "http://localhost:" + port + "/"; }
    static final String UUID_PATH = "api/mobiapp/uuid", AUTH_PATH = "api/mobiapp/appauth",
            FILE_PATH = "api/file/", EVENTS_PATH = "api/events", DOWNLOAD_PATH = "download";

    static File data = new File("stubs/server/data");
    static int eventCount = 0;

    public static void main(String[] args) throws IOException {
        if (args.length > 0) port = Integer.parseInt(args[0]);
        if (args.length > 1) data = new File(args[1]);
        // A plain socket server: the JDK's HttpServer refuses the path-less absolute URI
        // ("GET http://m.clipstar.example HTTP/1.1") that the connection check sends to a proxy.
        ServerSocket server = new ServerSocket(port);
        System.out.println("content-server stand-in on " + base() + ", data " + data);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    /** One request per connection: request line, headers, a Content-Length body; the reply closes it. */
    static class Exchange {
        String method, query, path, status;
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        OutputStream out;

        String header(String name) { return headers.get(name.toLowerCase()); }
    }

    static void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            Exchange x = new Exchange();
            String[] line = readLine(in).split(" ");
            x.method = line[0];
            URI uri = URI.create(line[1]);
            x.path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            x.query = uri.getQuery();
            for (String h; !(h = readLine(in)).isEmpty(); )
                x.headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            if (x.header("Content-Length") != null) x.body = in.readNBytes(Integer.parseInt(x.header("Content-Length")));
            x.out = s.getOutputStream();
            handle(x);
            System.out.println(x.method + " " + line[1] + " " + x.status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static final Pattern PAGE = Pattern.compile("api/file/([^/]+)/page(\\d+)\\.xml"),
            THUMB = Pattern.compile("api/file/([^/]+)/(\\d+)x(\\d+)\\.jpg"),
            SLICE = Pattern.compile("api/file/([^/]+)/(\\d+)/(\\d+)\\.[3e]gp");

    // The app sends GETs as POSTs on MicroEmulator, so the method is not looked at.
    static void handle(Exchange x) throws IOException {
        String path = x.path;
        if (x.header("X-Piggy") != null) record("piggy " + x.header("X-Piggy"));
        Matcher m;
        try {
            if (path.isEmpty()) {
                send(x, "text/plain", "content-server stand-in\n".getBytes());
            } else if (path.equals(UUID_PATH)) {
                String device = x.header("X-Device-ID");
                String uuid = device == null || device.equals("null") ? UUID.randomUUID().toString()
                        : UUID.nameUUIDFromBytes(device.getBytes()).toString();
                sendXml(x, "<uuid>" + uuid + "</uuid>\n");
            } else if (path.equals(AUTH_PATH)) {
                sendXml(x, appAuth(x.header("X-App-Version")));
            } else if ((m = PAGE.matcher(path)).matches() && m.group(2).equals("1") && page(m.group(1)) != null) {
                sendXml(x, page(m.group(1)));
            } else if ((m = THUMB.matcher(path)).matches() && new File(data, "thumbs/" + m.group(1) + ".jpg").isFile()) {
                send(x, "image/jpeg", scaled(new File(data, "thumbs/" + m.group(1) + ".jpg"),
                        Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
            } else if ((m = SLICE.matcher(path)).matches() && new File(data, "clips/" + m.group(1) + "/" + m.group(3) + ".3gp").isFile()) {
                // Every bitrate gets the same slice file.
                send(x, "video/3gpp", Files.readAllBytes(new File(data, "clips/" + m.group(1) + "/" + m.group(3) + ".3gp").toPath()));
            } else if (path.equals(EVENTS_PATH)) {
                int id = record("event " + x.query + " " + x.header("X-Event") + " "
                        + new String(x.body, StandardCharsets.UTF_8).replace("\n", "\\n"));
                sendXml(x, "<id>" + id + "</id>\n");
            } else if (path.equals(DOWNLOAD_PATH)) {
                send(x, "text/plain", "The app's download page (content-server stand-in).\n".getBytes());
            } else {
                reply(x, "404 Not Found", null, new byte[0], 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, "500 Internal Server Error", null, new byte[0], 0, 0);
        }
    }

    // ---- replies worked out from the data ----

    static String appAuth(String appVersion) throws IOException {
        Properties s = settings();
        StringBuilder b = new StringBuilder();
        String latest = s.getProperty("latestver");
        if (appVersion == null || compareVersions(latest, appVersion) > 0) el(b, "latestver", latest);
        String blocked = s.getProperty("blockedvers", "");
        if (appVersion != null && compareVersions(appVersion, s.getProperty("minver")) < 0 && !(" " + blocked + " ").contains(" " + appVersion + " "))
            blocked = (blocked + " " + appVersion).trim();
        if (!blocked.isEmpty()) el(b, "blockedvers", blocked);
        avp(b, "mserver", base());
        avp(b, "activeserver", base());
        for (String k : s.stringPropertyNames()) if (k.startsWith("avp.")) avp(b, k.substring(4), s.getProperty(k));
        avp(b, "homechcount", "3");
        for (int i = 1; i <= 3; i++) {
            String[] h = fields(s.getProperty("home" + i));
            avp(b, "homechid" + i, h[0]);
            avp(b, "homechtitle" + i, h[1]);
        }
        String[] xc = fields(s.getProperty("xcodes"));
        b.append("<xcodes>").append(xc[0]).append("<id>").append(xc[1]).append("</id><qlt>").append(xc[2])
                .append("</qlt><init>").append(xc[3]).append("</init><a>").append(xc[4]).append("</a><v>").append(xc[5]).append("</v></xcodes>\n");
        el(b, "defxcodes", s.getProperty("defxcodes"));
        b.append("<appspec>");
        for (int i = 1; s.getProperty("tab" + i) != null; i++) {
            String[] t = fields(s.getProperty("tab" + i));
            b.append("<element><pos>").append(t[0]).append("</pos><index>").append(t[1]).append("</index><cmd>").append(t[2])
                    .append("</cmd><img>").append(t[3]).append("</img><text>").append(esc(t[4])).append("</text></element>");
        }
        return b.append("</appspec>\n").toString();
    }

    /** Channel list (defaultchannel), a home carousel, or a channel or category page; null if unknown. */
    static String page(String id) throws IOException {
        Properties s = settings();
        List<String[]> lines = catalog();
        StringBuilder b = new StringBuilder();
        if (id.equals(s.getProperty("avp.defaultchannel"))) {
            el(b, "title", s.getProperty("channels.title"));
            for (String[] l : lines) if (l[0].equals("channel")) dirLink(b, l);
            return b.toString();
        }
        for (int i = 1; i <= 3; i++) {
            String[] h = fields(s.getProperty("home" + i));
            if (!h[0].equals(id)) continue;
            List<String[]> clips = new ArrayList<>();
            for (String[] l : lines) if (l[0].equals("clip") && (!h[2].equals("featured") || l[4].equals("yes"))) clips.add(l);
            if (h[2].equals("views")) clips.sort(Comparator.comparing((String[] l) -> Integer.parseInt(l[3])).reversed());
            if (h[2].equals("added")) clips.sort(Comparator.comparing((String[] l) -> l[2]).reversed());
            el(b, "title", h[1]);
            for (String[] l : clips.subList(0, Math.min(clips.size(), Integer.parseInt(s.getProperty("home.size"))))) clipLink(b, l);
            return b.toString();
        }
        // A channel lists its clips and its categories (down to the next channel); a category its clips.
        for (int i = 0; i < lines.size(); i++) {
            String[] l = lines.get(i);
            if (l[0].equals("clip") || !l[1].equals(id)) continue;
            el(b, "title", l[2]);
            boolean own = true;
            for (String[] c : lines.subList(i + 1, lines.size())) {
                if (c[0].equals("channel") || (c[0].equals("category") && l[0].equals("category"))) break;
                if (c[0].equals("category")) { dirLink(b, c); own = false; }
                else if (own) clipLink(b, c);
            }
            return b.toString();
        }
        return null;
    }

    static void dirLink(StringBuilder b, String[] l) {
        b.append("<link href=\"").append(l[1]).append("/page1.xml\" thumb=\"").append(thumb(l[1])).append("\">")
                .append(esc(l[2])).append("</link>\n");
    }

    static void clipLink(StringBuilder b, String[] l) {
        b.append("<link stream=\"").append(l[1]).append("\" durs=\"").append(l[5]).append("\" profids=\"").append(l[6])
                .append("\" des=\"").append(esc(l[8])).append("\" thumb=\"").append(thumb(l[1])).append('"');
        if (l.length > 9) for (String a : l[9].split(";")) {
            String[] nv = a.split("=", 2);
            if (nv.length < 2) continue;
            b.append(' ').append(nv[0].trim()).append("=\"").append(esc(nv[1])).append('"');
        }
        b.append('>').append(esc(l[7])).append("</link>\n");
    }

    static String thumb(String id) {
        return base() + FILE_PATH + id + "/100x80.jpg";
    }

    static byte[] scaled(File f, int w, int h) throws IOException {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(ImageIO.read(f), 0, 0, w, h, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    // ---- data files ----

    static Properties settings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "settings.properties"))) {
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String k : p.stringPropertyNames()) p.setProperty(k, p.getProperty(k).trim());
        return p;
    }

    static List<String[]> catalog() throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String l : Files.readAllLines(new File(data, "catalog.txt").toPath()))
            if (!l.isBlank() && !l.startsWith("#")) lines.add(fields(l));
        return lines;
    }

    static String[] fields(String line) {
        return line.trim().split("\\s*\\|\\s*", -1);
    }

    static synchronized int record(String line) throws IOException {
        String entry = new Date() + " " + line;
        try (FileWriter w = new FileWriter(new File(data, "events.log"), true)) {
            w.write(entry + "\n");
        }
        System.out.println("recorded: " + entry);
        return ++eventCount;
    }

    // ---- helpers ----

    /** Versions compared part by part as numbers: "1.10.0" is newer than "1.9.2". */
    static int compareVersions(String a, String b) {
        String[] p = a.split("\\."), q = b.split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int d = Integer.parseInt(i < p.length ? p[i] : "0") - Integer.parseInt(i < q.length ? q[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static void el(StringBuilder b, String name, String text) {
        b.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append(">\n");
    }

    static void avp(StringBuilder b, String name, String value) {
        b.append("<avp a=\"").append(name).append("\">").append(esc(value)).append("</avp>\n");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void sendXml(Exchange x, String body) throws IOException {
        send(x, "text/xml", ("<response>\n" + body + "</response>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with Content-Length, or 206 with Content-Range for the "Range: bytes=a-b" the app sends on every request. */
    static void send(Exchange x, String type, byte[] body) throws IOException {
        String range = x.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            reply(x, "200 OK", type, body, 0, body.length);
            return;
        }
        String[] r = range.substring(6).split("-", 2);
        int from = Integer.parseInt(r[0].trim()), to = body.length - 1;
        if (r.length > 1 && !r[1].isBlank()) to = Math.min(to, Integer.parseInt(r[1].trim()));
        if (from > to) {
            reply(x, "416 Range Not Satisfiable\r\nContent-Range: bytes */" + body.length, null, new byte[0], 0, 0);
        } else {
            reply(x, "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + body.length, type, body, from, to + 1 - from);
        }
    }

    static void reply(Exchange x, String status, String type, byte[] body, int from, int length) throws IOException {
        x.status = status.replaceAll("\r\n.*", "");
        String head = "HTTP/1.1 " + status + "\r\nDate: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))
                + (type == null ? "" : "\r\nContent-Type: " + type) + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n";
        x.out.write(head.getBytes(StandardCharsets.US_ASCII));
        x.out.write(body, from, length);
        x.out.flush();
    }
}
