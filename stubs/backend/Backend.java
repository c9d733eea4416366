/*
 * Stand-in for the MyHappy REST backend and its media host, JDK only.
 * Not part of the app build. Started by stubs/start.sh as:
 *   java -cp <classes> Backend <data dir> <seed.json> <keystore.p12> <keystore password>
 * HTTP on port 80 and HTTPS on port 443 answer every host name of stubs/hosts alike. Replies are always HTTP 200 with
 * {"status","message","data"}; paths with repeated slashes are collapsed; parameters come from the query,
 * url-encoded and multipart forms and JSON bodies. State lives in memory and in <data dir>/state.json; uploaded files
 * in <data dir>/<folder>/ and are served back under /<folder>/. The SMS gateway is this program's log:
 * "SMS to +40722123456: code 123456". Pushes are logged as "PUSH to <xmpp name>: <text>".
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String MEDIA = "http://api.service.example";   // base of the full URLs in happy replies
    static final String[] FOLDERS = {"users", "muc", "uploads", "video_uploads", "audio_uploads", "my-happy", "categories", "archives"};
    static final SecureRandom RND = new SecureRandom();
    static File dir;
    static Map<String, Object> db;
    static Map<String, Object> seed;

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        dir = new File(a[0]);
        for (String f : FOLDERS) new File(dir, f).mkdirs();
        seed = obj(Json.parse(new String(Files.readAllBytes(new File(a[1]).toPath()), StandardCharsets.UTF_8)));
        File state = new File(dir, "state.json");
        db = state.exists() ? obj(Json.parse(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)))
                : new LinkedHashMap<String, Object>();
        seedData();
        save();

        char[] pass = a[3].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(a[2]);
        ks.load(in, pass);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        listen(new ServerSocket(80, 64));
        listen(ssl.getServerSocketFactory().createServerSocket(443, 64));
        log("backend ready: http :80, https :443, data " + dir);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static class Req {
        String method, path;
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        Map<String, Object> me;

        String get(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && v.trim().length() > 0) return v.trim();
            }
            return "";
        }

        String file(String... keys) {   // name of the first file part among keys, else of any file part
            for (String k : keys) if (files.containsKey(k)) return k;
            return files.isEmpty() ? null : files.keySet().iterator().next();
        }
    }

    // A small HTTP/1.1 server: the JDK's HttpServer refuses request targets starting with "//", which the app sends
    // (http://api.chatapp.example//uploads/...).
    static void listen(final ServerSocket server) {
        final ExecutorService pool = Executors.newCachedThreadPool();
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            public void run() {
                                connection(socket);
                            }
                        });
                    } catch (IOException e) {
                        log("accept failed: " + e);
                    }
                }
            }
        }.start();
    }

    static void connection(Socket socket) {
        try {
            socket.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (String line; (line = line(in)) != null; ) {
                if (line.length() == 0) continue;
                String[] rl = line.split(" ");
                if (rl.length != 3) return;
                Map<String, String> h = new HashMap<String, String>();
                for (String l; (l = line(in)) != null && l.length() > 0; ) {
                    int c = l.indexOf(':');
                    if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
                    for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) copy(in, body, n);
                    while (line(in).length() > 0) { }   // trailers
                } else if (h.containsKey("content-length")) copy(in, body, Integer.parseInt(h.get("content-length")));
                Object[] resp = serve(rl[0], rl[1], h.get("content-type"), body.toByteArray());
                byte[] b = (byte[]) resp[2];
                boolean close = "close".equalsIgnoreCase(h.get("connection")) || rl[2].equals("HTTP/1.0");
                out.write(("HTTP/1.1 " + resp[0] + (resp[0].equals(200) ? " OK" : " Not Found") + "\r\nContent-Type: " + resp[1]
                        + "\r\nContent-Length: " + b.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                if (!rl[0].equals("HEAD")) out.write(b);
                out.flush();
                if (close) return;
            }
        } catch (Exception e) {
            // the client went away, or a failed TLS handshake
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() == 0 ? null : sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[16384];
        for (int got; n > 0 && (got = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= got) out.write(buf, 0, got);
    }

    // one request -> {HTTP status, content type, body}
    static Object[] serve(String method, String target, String contentType, byte[] body) {
        try {
            Req r = new Req();
            r.method = method;
            if (target.startsWith("http://") || target.startsWith("https://")) target = target.replaceFirst("^https?://[^/]*", "");
            int q = target.indexOf('?');
            r.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
            if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
            if (r.path.startsWith("/api/v1/")) {
                form(r, q < 0 ? null : target.substring(q + 1));
                body(r, contentType, body);
                Map<String, Object> reply;
                synchronized (Backend.class) {
                    reply = api(r, r.path.substring(7));
                    save();
                }
                log(r.method + " " + r.path + (r.me != null ? " by " + r.me.get("xmpp_username") : "") + " -> "
                        + reply.get("status") + ("200".equals(String.valueOf(reply.get("status"))) ? "" : " " + reply.get("message")));
                return new Object[]{200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8)};
            }
            String[] s = r.path.split("/");
            if (s.length == 3 && java.util.Arrays.asList(FOLDERS).contains(s[1]) && s[2].matches("[A-Za-z0-9._-]+") && !s[2].startsWith(".")) {
                File f = new File(new File(dir, s[1]), s[2]);
                if (f.isFile()) return new Object[]{200, type(s[2]), Files.readAllBytes(f.toPath())};
            }
            log(method + " " + target + " -> 404");
            return new Object[]{404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8)};
        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{200, "application/json; charset=utf-8", Json.write(err(500, "Server error: " + e)).getBytes(StandardCharsets.UTF_8)};
        }
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    static void form(Req r, String raw) throws IOException {
        if (raw == null) return;
        Map<String, List<Object>> arrays = new LinkedHashMap<String, List<Object>>();
        for (String kv : raw.split("&")) {
            if (kv.length() == 0) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            if (k.endsWith("[]")) {   // name[]=a&name[]=b becomes the JSON array text ["a","b"]
                k = k.substring(0, k.length() - 2);
                if (!arrays.containsKey(k)) arrays.put(k, new ArrayList<Object>());
                arrays.get(k).add(v);
            } else r.p.put(k, v);
        }
        for (Map.Entry<String, List<Object>> e : arrays.entrySet()) r.p.put(e.getKey(), Json.write(e.getValue()));
    }

    static void body(Req r, String ct, byte[] b) throws IOException {
        if (b.length == 0) return;
        String c = ct == null ? "" : ct.toLowerCase();
        if (c.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) multipart(r, b, m.group(1));
            return;
        }
        String text = new String(b, StandardCharsets.UTF_8).trim();
        if (c.contains("json") || text.startsWith("{")) {
            Object o = Json.parse(text);
            if (o instanceof Map) {
                for (Map.Entry<String, Object> e : obj(o).entrySet()) {
                    Object v = e.getValue();
                    r.p.put(e.getKey(), v == null ? "" : v instanceof String ? (String) v : Json.write(v));
                }
            }
        } else form(r, text);
    }

    static void multipart(Req r, byte[] b, String boundary) throws IOException {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, d, 0);
        while (pos >= 0) {
            int start = pos + d.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, d, start);
            int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
            Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher fname = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (fname.find()) {
                    r.files.put(name.group(1), content);
                    r.fileNames.put(name.group(1), fname.group(1));
                } else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ endpoints

    static Map<String, Object> api(Req r, String path) throws Exception {
        if (path.equals("/user/register") || path.equals("/user/login")) return askPin(r, path.equals("/user/login"));
        if (path.equals("/user/register/verify") || path.equals("/user/login/verify")) return verifyPin(r, path.startsWith("/user/login"));
        if (path.equals("/settings")) return ok(seed.get("settings"));

        String token = r.get("token", "auth_token");
        for (Object o : list(db, "users")) {
            if (list(obj(o), "tokens").contains(token)) r.me = obj(o);
        }
        if (r.me == null) return err(401, "Invalid token");
        Map<String, Object> me = r.me;
        String myX = s(me, "xmpp_username");
        String[] seg = path.substring(1).split("/");

        // --- own account
        if (path.equals("/user/profile")) {
            Map<String, Object> u = r.get("user_id").length() > 0 ? userById(n(r.get("user_id"))) : me;
            if (u == null) return err(404, "User not found");
            return ok(u == me ? profile(me) : publicProfile(u, me));
        }
        if (path.equals("/user/profile/update")) {
            String[] fields = {"firstname", "lastname", "status", "email", "status_visibility", "picture_visibility", "read_receipts", "details"};
            for (String f : fields) if (r.p.containsKey(f)) me.put(f, r.p.get(f).trim());
            if (r.get("name").length() > 0) {
                String[] nm = r.get("name").split("\\s+", 2);
                me.put("firstname", nm[0]);
                me.put("lastname", nm.length > 1 ? nm[1] : "");
            }
            return ok(profile(me));
        }
        if (path.equals("/user/profile/picture")) {
            String part = r.file("photo", "picture");
            if (part == null) return err(400, "No picture received");
            me.put("picture", store(r, part, "users", "u" + me.get("id") + "_", ".jpg"));
            return ok(me.get("picture"));
        }
        if (path.equals("/user/profile/picture/remove")) {
            me.put("picture", "");
            return ok(profile(me));
        }
        if (path.equals("/user/device-token")) {
            me.put("device_token", r.get("device_token", "push_token", "token_push"));
            me.put("device_type", r.get("device_type"));
            return ok(m("device_token", me.get("device_token")));
        }
        if (path.equals("/user/delete")) {
            me.put("deleted", true);
            me.put("tokens", new ArrayList<Object>());
            me.put("phone", "deleted-" + me.get("id"));
            for (Object g : list(db, "groups")) list(obj(g), "members").remove(myX);
            log("ACCOUNT deleted: " + myX);
            return ok(m("deleted", true));
        }

        // --- chat media, served from //uploads/, //audio_uploads/, //video_uploads/
        if (path.equals("/picture") || path.equals("/audio") || path.equals("/video")) {
            String part = r.file(seg[0], "file");
            if (part == null) return err(400, "No file received");
            if (path.equals("/picture")) return ok(m("filename", store(r, part, "uploads", "p", ".jpg")));
            if (path.equals("/audio")) return ok(store(r, part, "audio_uploads", "a", ".mp4"));
            String video = store(r, part, "video_uploads", "v", ".mp4");
            String still = video.replaceAll("\\.[^.]*$", "") + ".png";   // no video decoder in the JDK: a plain grey still
            png(new File(new File(dir, "uploads"), still), "#607D8B", 240);
            return ok(m("fileName", video, "pictureName", still));
        }

        // --- contacts and per-pair state
        if (path.equals("/user/contacts")) {
            String cc = r.get("country_code").length() > 0 ? r.get("country_code") : s(me, "country");
            List<Object> out = new ArrayList<Object>();
            for (Object o : jsonList(r.get("data", "contacts"))) {
                Map<String, Object> c = o instanceof Map ? obj(o) : m("id", "", "phone", String.valueOf(o));
                Map<String, Object> u = userByPhone(e164(s(c, "phone"), cc));
                if (u == null || u == me) continue;
                Map<String, Object> pr = pair(me, s(u, "xmpp_username"));
                out.add(m("id", s(c, "id"), "picture", seen(u, me, "picture"), "pharsed", u.get("phone"), "contact_id", u.get("id"),
                        "favorite", pr.get("favorite"), "status", seen(u, me, "status"), "xmpp_username", u.get("xmpp_username"),
                        "is_blocked", b(pr, "blocked") ? "1" : "0", "mute_expiration", mute(pr)));
            }
            return ok(out);
        }
        if (path.equals("/user/contacts/update") || path.equals("/user/block_contacts")) {
            boolean block = path.equals("/user/block_contacts");
            String def = block ? r.get("block", "flag", "is_blocked", "blocked") : r.get("favorite", "is_favorite");
            List<Object> done = new ArrayList<Object>();
            for (Object o : jsonList(r.get("data", "contacts", "xmpp_ids"))) {
                Map<String, Object> c = o instanceof Map ? obj(o) : m("xmpp_username", String.valueOf(o));
                Map<String, Object> u = c.containsKey("xmpp_username") ? userByXmpp(s(c, "xmpp_username")) : userById(n(s(c, "contact_id")));
                if (u == null && c.containsKey("contact_id")) u = userById(n(s(c, "contact_id")));
                if (u == null) continue;
                String v = block ? first(s(c, "block"), s(c, "is_blocked"), def) : first(s(c, "favorite"), s(c, "is_favorite"), def);
                pair(me, s(u, "xmpp_username")).put(block ? "blocked" : "favorite", flag(v, true));
                done.add(u.get("xmpp_username"));
            }
            return ok(m("contacts", done));
        }
        if (path.equals("/user/receipts")) {
            String x = partner(r);
            if (x.length() == 0) return err(404, "User not found");
            pair(me, x).put("receipts", flag(r.get("receipts", "show", "is_receipt", "receipt"), true) ? 1 : 0);
            return ok(m("is_receipt", pair(me, x).get("receipts")));
        }
        if (path.equals("/user/mute") || path.equals("/user/unmute")) {
            String x = partner(r);
            if (x.length() == 0) return err(404, "User not found");
            long t = path.equals("/user/mute") ? n(r.get("expire_date", "timestamp", "mute_expiration", "time")) : 0;
            if (t > 100000000000L) t /= 1000;   // the client sends milliseconds; stored and returned in seconds
            pair(me, x).put("mute", t);
            return ok(m("expire_date", t));
        }
        if (path.equals("/user/contacts/getcharts")) {
            Map<String, Integer> count = new LinkedHashMap<String, Integer>();
            for (Object o : list(db, "traffic")) {
                Map<String, Object> t = obj(o);
                if (myX.equals(t.get("to")) && !hidden(t, myX)) {
                    Integer c = count.get(s(t, "from"));
                    count.put(s(t, "from"), c == null ? 1 : c + 1);
                }
            }
            List<Map.Entry<String, Integer>> rank = new ArrayList<Map.Entry<String, Integer>>(count.entrySet());
            Collections.sort(rank, new java.util.Comparator<Map.Entry<String, Integer>>() {
                public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) {
                    return y.getValue() - x.getValue();
                }
            });
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, Integer> e : rank) {
                Map<String, Object> u = userByXmpp(e.getKey());
                if (u == null) continue;
                out.add(m("user_id", u.get("id"), "received", e.getValue(), "xmpp_username", e.getKey(),
                        "contact_name", (s(u, "firstname") + " " + s(u, "lastname")).trim(), "picture", seen(u, me, "picture")));
            }
            return ok(out);
        }

        // --- messages
        if (path.equals("/user/pushnotification")) return push(r);
        if (path.equals("/chat/recent")) return recent(me);
        if (path.equals("/chat/archived") || path.equals("/chat/archived/group")) {
            String x = partner(r);
            List<Map<String, Object>> conv = conversation(me, x);
            int offset = (int) n(r.get("offset")), limit = r.get("limit").length() > 0 ? (int) n(r.get("limit")) : 20;
            if (offset == 0) for (Map<String, Object> msg : conv) markRead(msg, myX);
            int unreadByPartner = 0;
            for (Map<String, Object> msg : conv) {
                if (myX.equals(msg.get("from")) && list(msg, "read").isEmpty()) unreadByPartner++;
            }
            List<Object> out = new ArrayList<Object>();
            for (int i = conv.size() - 1 - offset; i >= 0 && out.size() < limit; i--) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(obj(conv.get(i).get("msg")));
                row.put("new_messages_for_partner", unreadByPartner);
                out.add(row);
            }
            return ok(out);
        }
        if (path.equals("/chat/archived/zip")) {
            String x = partner(r);
            List<Map<String, Object>> conv = conversation(me, x);
            if (x.length() == 0 || conv.isEmpty()) return err(404, "No messages to archive");
            StringBuilder sb = new StringBuilder();
            for (Map<String, Object> msg : conv) {
                Map<String, Object> j = obj(msg.get("msg"));
                sb.append(time(n(s(msg, "time")))).append(' ').append(msg.get("from")).append(": ").append(preview(j)).append('\n');
            }
            String name = "chat_" + myX + "_" + x + "_" + System.currentTimeMillis() + ".zip";
            ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(new File(new File(dir, "archives"), name).toPath()));
            z.putNextEntry(new ZipEntry("messages_" + x + ".txt"));
            z.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            z.close();
            return ok(MEDIA + "/archives/" + name);
        }
        if (path.equals("/chat/history/delete") || path.equals("/chat/history/delete/with")) {
            String x = path.endsWith("/with") ? partner(r) : null;
            int c = 0;
            for (Object o : list(db, "messages")) {
                Map<String, Object> msg = obj(o);
                if (visible(msg, me) && (x == null || x.equals(other(msg, myX)))) {
                    markRead(msg, myX);
                    list(msg, "hidden").add(myX);
                    c++;
                }
            }
            return ok(m("deleted", c));
        }
        if (path.equals("/chat/with/started") || path.equals("/chat/with/ended")) {
            String x = partner(r);
            if (x.length() == 0) return err(404, "User not found");
            boolean open = path.endsWith("started");
            pair(me, x).put("open", open);
            if (open) for (Map<String, Object> msg : conversation(me, x)) markRead(msg, myX);
            return ok(m("open", open));
        }
        if (seg.length == 4 && path.startsWith("/chat/message/delete/")) {
            int c = 0;
            for (Object o : list(db, "messages")) {
                Map<String, Object> msg = obj(o);
                if (seg[3].equals(s(obj(msg.get("msg")), "message_id")) && visible(msg, me)) {
                    list(msg, "hidden").add(myX);
                    c++;
                }
            }
            for (Object o : list(db, "traffic")) {
                Map<String, Object> t = obj(o);
                if (seg[3].equals(s(obj(t.get("txt")), "message_id")) && (myX.equals(t.get("from")) || myX.equals(t.get("to")) || member(groupByName(s(t, "to")), myX))) {
                    list(t, "hidden").add(myX);
                    c++;
                }
            }
            return c == 0 ? err(404, "Message not found") : ok(m("deleted", c));
        }
        if (path.equals("/chat/search")) {
            String q = r.get("text", "query", "q", "search").toLowerCase();
            if (q.length() == 0) return ok(new ArrayList<Object>());
            Map<String, List<Map<String, Object>>> convs = new HashMap<String, List<Map<String, Object>>>();
            List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
            for (Object o : list(db, "messages")) {
                Map<String, Object> msg = obj(o);
                if (!visible(msg, me)) continue;
                String k = other(msg, myX);
                if (!convs.containsKey(k)) convs.put(k, new ArrayList<Map<String, Object>>());
                convs.get(k).add(msg);
                if (s(obj(msg.get("msg")), "message_text").toLowerCase().contains(q)) hits.add(msg);
            }
            List<Object> out = new ArrayList<Object>();
            for (int i = hits.size() - 1; i >= 0; i--) {
                Map<String, Object> msg = hits.get(i), j = obj(msg.get("msg"));
                List<Map<String, Object>> conv = convs.get(other(msg, myX));
                boolean g = b(msg, "group");
                out.add(m("timestamp", s(j, "timestamp"), "message_id", s(j, "message_id"), "sender_xmpp_id", g ? msg.get("to") : msg.get("from"),
                        "message_type", s(j, "message_type"), "message_text", s(j, "message_text"), "is_group", g,
                        "message_number", conv.size() - conv.indexOf(msg), "receiver_xmpp_id", msg.get("to")));
            }
            return ok(out);
        }
        if (path.equals("/nudge") || path.equals("/smile")) {
            String x = partner(r);
            Map<String, Object> u = userByXmpp(x);
            if (u == null) return err(404, "User not found");
            String what = path.substring(1);
            list(db, what + "s").add(m("from", myX, "to", x, "time", System.currentTimeMillis()));
            if (!b(pair(u, myX), "blocked")) notify(u, myX, name(me) + (what.equals("smile") ? " sent you a smile" : " nudged you"));
            return ok(m("to", x, "sent", true));
        }

        // --- groups; the rooms themselves live on the XMPP server (conference.chatapp.example)
        if (path.equals("/chat/group/list")) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : list(db, "groups")) if (member(obj(o), myX)) out.add(group(obj(o), myX));
            return ok(out);
        }
        if (path.equals("/chat/group")) {
            String name = r.get("name");
            if (name.length() == 0) name = "group" + myX + System.currentTimeMillis();
            if (r.get("public_name").length() == 0) return err(400, "Please enter a group name");
            if (groupByName(name) != null) return err(409, "A group with this name already exists");
            List<Object> members = new ArrayList<Object>();
            members.add(myX);
            for (Object x : jsonList(r.get("xmpp_ids", "members"))) {
                Map<String, Object> u = userByXmpp(String.valueOf(x));
                if (u != null && !members.contains(u.get("xmpp_username"))) members.add(u.get("xmpp_username"));
            }
            Map<String, Object> g = m("id", next("user"), "seq", next("seq"), "name", name, "public_name", r.get("public_name"),
                    "host", r.get("host"), "owner", myX, "members", members, "allow_invite", flag(r.get("allow_invite"), false),
                    "picture", "", "created_at", time(System.currentTimeMillis()));
            if (r.file("picture") != null) g.put("picture", store(r, r.file("picture"), "muc", "g" + g.get("id") + "_", ".jpg"));
            list(db, "groups").add(g);
            log("GROUP " + name + " \"" + g.get("public_name") + "\" created by " + myX + ", members " + members);
            return ok(group(g, myX));
        }
        if (seg.length >= 3 && seg[0].equals("chat") && seg[1].equals("group")) {
            Map<String, Object> g = seg[2].matches("\\d+") ? groupById(n(seg[2])) : groupByName(seg[2]);
            if (g == null) return err(404, "Group not found");
            if (!member(g, myX)) return err(403, "You are not a member of this group");
            boolean owner = myX.equals(g.get("owner"));
            List<Object> members = list(g, "members");
            if (seg.length == 3) {
                boolean change = r.get("public_name").length() > 0 || r.get("allow_invite").length() > 0 || r.file("picture") != null;
                if (change && !owner) return err(403, "Only the group owner can change the group");
                if (r.get("public_name").length() > 0) g.put("public_name", r.get("public_name"));
                if (r.get("allow_invite").length() > 0) g.put("allow_invite", flag(r.get("allow_invite"), false));
                if (r.file("picture") != null) g.put("picture", store(r, r.file("picture"), "muc", "g" + g.get("id") + "_", ".jpg"));
                return ok(group(g, myX));
            }
            if (seg.length == 4 && seg[3].equals("members")) {
                List<Object> out = new ArrayList<Object>();
                for (Object x : members) {
                    Map<String, Object> u = userByXmpp(String.valueOf(x));
                    if (u != null) out.add(m("xmpp_username", x, "picture", seen(u, me, "picture"), "firstname", u.get("firstname"),
                            "lastname", u.get("lastname"), "id", u.get("id")));
                }
                return ok(out);
            }
            if (seg.length == 5 && seg[3].equals("members") && seg[4].equals("add")) {
                if (!owner && !b(g, "allow_invite")) return err(403, "Only the group owner can add people");
                List<Object> added = new ArrayList<Object>();
                for (Object x : jsonList(r.get("xmpp_ids", "members", "xmpp_username"))) {
                    Map<String, Object> u = userByXmpp(String.valueOf(x));
                    if (u != null && !members.contains(u.get("xmpp_username"))) {
                        members.add(u.get("xmpp_username"));
                        added.add(u.get("xmpp_username"));
                    }
                }
                return ok(m("added", added, "members", members));
            }
            if (seg.length == 5 && seg[3].equals("members") && seg[4].equals("remove")) {
                List<Object> removed = new ArrayList<Object>();
                for (Object x : jsonList(r.get("xmpp_ids", "members", "xmpp_username"))) {
                    if (!owner && !myX.equals(x)) return err(403, "Only the group owner can remove people");
                    if (members.remove(x)) removed.add(x);
                }
                return ok(m("removed", removed, "members", members));
            }
        }

        // --- happies
        if (path.equals("/my-happy/categories")) {
            return ok(list(db, "categories"));
        }
        if (seg.length == 3 && path.startsWith("/my-happy/categories/")) {
            long cat = n(seg[2]);
            int page = Math.max(1, (int) n(first(r.get("page"), "1"))), per = Math.max(1, (int) n(first(r.get("per_page", "perPage", "limit"), "20")));
            List<Object> all = new ArrayList<Object>();
            for (Object o : list(db, "happies")) {
                Map<String, Object> h = obj(o);
                if (n(s(h, "category_id")) == cat && b(h, "public") && !b(h, "banned")) all.add(happyItem(h, me));
            }
            int from = (page - 1) * per, to = Math.min(all.size(), from + per);
            List<Object> data = from < to ? all.subList(from, to) : new ArrayList<Object>();
            return ok(m("total", all.size(), "per_page", per, "current_page", page, "last_page", Math.max(1, (all.size() + per - 1) / per),
                    "from", data.isEmpty() ? 0 : from + 1, "to", data.isEmpty() ? 0 : to, "data", new ArrayList<Object>(data)));
        }
        if (path.equals("/my-happy/quotes")) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Object o : list(db, "quotes")) {
                Map<String, Object> q = obj(o);
                String title = s(q, "category");
                if (!out.containsKey(title)) out.put(title, new ArrayList<Object>(Collections.singletonList(new ArrayList<Object>())));
                arr(list(out, title).get(0)).add(m("id", q.get("id"), "content", q.get("content"), "category_id", q.get("category_id")));
            }
            return ok(out);
        }
        if (path.equals("/my-happy")) {
            String part = r.file("picture", "image", "photo", "file");
            if (part == null) return err(400, "No picture received");
            long id = next("happy");
            String file = store(r, part, "my-happy", "h" + id + "_", ".jpg");
            String now = time(System.currentTimeMillis());
            Map<String, Object> h = m("id", id, "user_id", me.get("id"), "category_id", n(first(r.get("category_id"), "2")), "title", r.get("title"),
                    "file", file, "thumb", thumbnail(file), "public", flag(r.get("public", "submit_to_global"), false),
                    "anonymous", flag(r.get("anonymous", "submit_anonymous"), false), "banned", false, "votes", 0, "shares", 0,
                    "created_at", now, "updated_at", now);
            list(db, "happies").add(h);
            return ok(m("fileName", url(s(h, "file")), "myHappyId", id));
        }
        if (seg.length == 3 && path.startsWith("/my-happy/details/")) {
            Map<String, Object> h = happy(n(seg[2]));
            if (h == null) return err(404, "Happy not found");
            if (!String.valueOf(h.get("user_id")).equals(String.valueOf(me.get("id")))) return err(403, "This happy is not yours");
            if (r.get("public").length() > 0) h.put("public", flag(r.get("public"), false));
            if (r.get("anonymous").length() > 0) h.put("anonymous", flag(r.get("anonymous"), false));
            if (r.p.containsKey("title")) h.put("title", r.get("title"));
            h.put("updated_at", time(System.currentTimeMillis()));
            return ok(happyDetails(h, me));
        }
        if (path.equals("/my-happy/update-stats")) {
            String x = partner(r);
            Map<String, Object> h = happy(n(r.get("happy_id", "my_happy_id")));
            if (h == null) return err(404, "Happy not found");
            if (x.length() == 0) return err(404, "User not found");
            h.put("shares", n(s(h, "shares")) + 1);
            traffic(myX, x, h, "stats").put("stats", true);
            return ok(m("shares", h.get("shares")));
        }
        if (seg.length == 2 && seg[0].equals("get-my-happy-details")) {
            Map<String, Object> h = happy(n(seg[1]));
            return h == null ? err(404, "Happy not found") : ok(happyDetails(h, me));
        }
        if (path.startsWith("/my-happy/traffic")) {
            String x = partner(r);
            boolean sent = path.equals("/my-happy/traffic/sent"), received = path.equals("/my-happy/traffic/received");
            boolean with = path.equals("/my-happy/traffic/received/with"), group = path.equals("/my-happy/traffic/group/received/with");
            if (!sent && !received && !with && !group && !path.equals("/my-happy/traffic")) return err(404, "Unknown endpoint");
            if (group && !member(groupByName(x), myX)) return err(403, "You are not a member of this group");
            List<Object> out = new ArrayList<Object>();
            List<Object> all = list(db, "traffic");
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> t = obj(all.get(i));
                String from = s(t, "from"), to = s(t, "to");
                if (hidden(t, myX)) continue;
                boolean take = sent ? from.equals(myX) : received ? to.equals(myX) : group ? to.equals(x)
                        : with ? (from.equals(myX) && to.equals(x) || from.equals(x) && to.equals(myX)) : (from.equals(myX) || to.equals(myX));
                if (!take) continue;
                Map<String, Object> txt = new LinkedHashMap<String, Object>(obj(t.get("txt")));
                Map<String, Object> h = happy(n(s(txt, "happy_id")));
                if (h != null) {
                    txt.put("image", url(s(h, "file")));
                    txt.put("thumbnail", url(s(h, "thumb")));
                }
                Map<String, Object> peer = userByXmpp(from.equals(myX) ? to : from);
                out.add(m("phone_number", peer == null ? "" : peer.get("phone"), "txt", txt));
            }
            return ok(m("traffic", out));
        }
        if (path.equals("/my-happy/created-by-me")) {
            List<Object> out = new ArrayList<Object>();
            List<Object> all = list(db, "happies");
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> h = obj(all.get(i));
                if (String.valueOf(h.get("user_id")).equals(String.valueOf(me.get("id")))) {
                    out.add(m("id", h.get("id"), "title", h.get("title"), "picture", url(s(h, "file")), "image", url(s(h, "file")), "thumbnail", url(s(h, "thumb"))));
                }
            }
            return ok(out);
        }
        return err(404, "Unknown endpoint " + path);
    }

    // a random 6-digit PIN, "sent" by SMS (the log) and, for tests, returned as sms_code
    static Map<String, Object> askPin(Req r, boolean login) throws Exception {
        String raw = r.get("phone_number", "phone");
        if (raw.contains("%")) raw = URLDecoder.decode(raw, "UTF-8");
        String cc = r.get("country_code").toUpperCase();
        Matcher m = Pattern.compile("^([A-Za-z]{2})(.*)$").matcher(raw);
        if (m.matches()) {
            if (cc.length() == 0) cc = m.group(1).toUpperCase();
            raw = m.group(2);
        }
        String phone = e164(raw, cc);
        if (!phone.matches("\\+\\d{6,15}")) return err(400, "Please enter a correct phone number");
        Map<String, Object> u = userByPhone(phone);
        if (login && u == null) return err(404, "There is no account with this number, please sign up");
        String code = String.format("%06d", RND.nextInt(1000000));
        obj(db.containsKey("pins") ? db.get("pins") : put(db, "pins", new LinkedHashMap<String, Object>()))
                .put(phone, m("code", code, "country", cc, "time", System.currentTimeMillis()));
        log("SMS to " + phone + ": code " + code);
        return ok(m("parsed_phone_number", phone, "sms_code", code));
    }

    // check the PIN; register creates the user, login needs one
    static Map<String, Object> verifyPin(Req r, boolean login) {
        String phone = r.get("phone_number", "phone");
        if (!phone.startsWith("+")) phone = phone.matches("\\d+") && r.get("country_code").length() == 0 ? "+" + phone : e164(phone, r.get("country_code"));
        Map<String, Object> pins = obj(db.containsKey("pins") ? db.get("pins") : put(db, "pins", new LinkedHashMap<String, Object>()));
        Map<String, Object> pin = obj(pins.get(phone));
        if (pin == null || System.currentTimeMillis() - n(s(pin, "time")) > 15 * 60 * 1000L) return err(400, "Please ask for a new PIN code");
        if (!s(pin, "code").equals(r.get("sms_code", "code", "pin"))) return err(400, "Wrong PIN code");
        pins.remove(phone);
        Map<String, Object> u = userByPhone(phone);
        if (u == null && login) return err(404, "There is no account with this number, please sign up");
        if (u == null) {
            long id = next("user");
            u = m("id", id, "phone", phone, "country", pin.get("country"), "firstname", "", "lastname", "", "status", "", "email", "",
                    "picture", "", "status_visibility", "1", "picture_visibility", "1", "read_receipts", "1",
                    "xmpp_username", "myhappy" + id, "xmpp_token", hex(12), "device_token", "", "tokens", new ArrayList<Object>(),
                    "created_at", time(System.currentTimeMillis()));
            list(db, "users").add(u);
            log("USER created: " + phone + " = " + u.get("xmpp_username"));
        }
        if (r.get("device_token").length() > 0) u.put("device_token", r.get("device_token"));
        String token = hex(16);
        list(u, "tokens").add(token);
        return ok(m("auth_token", token, "xmpp_username", u.get("xmpp_username"), "xmpp_token", u.get("xmpp_token")));
    }

    // the message store behind history, search, unread counts and happy traffic; the push goes to the log
    static Map<String, Object> push(Req r) {
        Map<String, Object> me = r.me;
        String myX = s(me, "xmpp_username");
        String to = r.get("receiver_xmpp_id", "receiver", "to", "xmpp_username", "with");
        Object parsed = null;
        try {
            parsed = Json.parse(r.get("data", "message_json"));
        } catch (RuntimeException e) {
            // a plain text message without the JSON body
        }
        Map<String, Object> j = parsed instanceof Map ? obj(parsed) : new LinkedHashMap<String, Object>();
        if (!j.containsKey("message_type")) {
            j.put("message_type", 1L);
            j.put("message_text", r.get("message", "text"));
        }
        if (!j.containsKey("sender_xmpp_id")) j.put("sender_xmpp_id", myX);
        if (!j.containsKey("timestamp")) j.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (!j.containsKey("message_id")) j.put("message_id", myX + j.get("timestamp"));
        boolean group = to.contains("group");
        Map<String, Object> g = group ? groupByName(to) : null;
        Map<String, Object> u = group ? null : userByXmpp(to);
        if (group && g == null || !group && u == null) return err(404, "Receiver not found");
        if (group && !member(g, myX)) return err(403, "You are not a member of this group");
        for (Object o : list(db, "messages")) {
            Map<String, Object> old = obj(o);
            if (myX.equals(old.get("from")) && to.equals(old.get("to")) && s(j, "message_id").equals(s(obj(old.get("msg")), "message_id"))) {
                return ok(m("message_id", j.get("message_id"), "duplicate", true));
            }
        }
        Map<String, Object> msg = m("seq", next("seq"), "from", myX, "to", to, "group", group, "time", System.currentTimeMillis(),
                "msg", j, "read", new ArrayList<Object>(), "hidden", new ArrayList<Object>());
        list(db, "messages").add(msg);
        String text = r.get("message", "text").length() > 0 ? r.get("message", "text") : preview(j);
        List<Object> receivers = group ? new ArrayList<Object>(list(g, "members")) : new ArrayList<Object>(Collections.singletonList((Object) to));
        receivers.remove(myX);
        for (Object x : receivers) {
            Map<String, Object> ru = userByXmpp(String.valueOf(x));
            if (ru == null) continue;
            Map<String, Object> pr = pair(ru, group ? to : myX);
            if (!group && b(pair(ru, myX), "blocked")) {
                list(msg, "hidden").add(x);   // a blocked sender's messages never reach the receiver
                continue;
            }
            if (b(pr, "open")) markRead(msg, String.valueOf(x));
            else if (mute(pr) > System.currentTimeMillis() / 1000) log("PUSH muted for " + x);
            else notify(ru, group ? to : myX, (group ? name(me) + " @ " + g.get("public_name") : name(me)) + ": " + text);
        }
        if (n(s(j, "message_type")) == 6) {
            Map<String, Object> h = happy(n(s(j, "happy_id")));
            Map<String, Object> t = traffic(myX, to, h != null ? h : m("id", n(s(j, "happy_id")), "file", ""), "linked");
            Map<String, Object> txt = new LinkedHashMap<String, Object>(j);
            txt.put("receiver_xmpp_id", to);
            t.put("txt", txt);
            t.put("linked", true);
        }
        return ok(m("message_id", j.get("message_id")));
    }

    static Map<String, Object> recent(Map<String, Object> me) {
        String myX = s(me, "xmpp_username");
        Map<String, Long> last = new HashMap<String, Long>();
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (Object o : list(db, "messages")) {
            Map<String, Object> msg = obj(o);
            if (!visible(msg, me)) continue;
            String k = other(msg, myX);
            last.put(k, n(s(msg, "seq")));
            int u = !myX.equals(msg.get("from")) && !list(msg, "read").contains(myX) ? 1 : 0;
            unread.put(k, (unread.containsKey(k) ? unread.get(k) : 0) + u);
        }
        for (Object o : list(db, "groups")) {
            Map<String, Object> g = obj(o);
            if (member(g, myX) && !last.containsKey(s(g, "name"))) last.put(s(g, "name"), n(s(g, "seq")));
        }
        List<Map.Entry<String, Long>> order = new ArrayList<Map.Entry<String, Long>>(last.entrySet());
        Collections.sort(order, new java.util.Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> x, Map.Entry<String, Long> y) {
                return y.getValue().compareTo(x.getValue());
            }
        });
        List<Object> users = new ArrayList<Object>(), groups = new ArrayList<Object>();
        for (Map.Entry<String, Long> e : order) {
            String k = e.getKey();
            int nm = unread.containsKey(k) ? unread.get(k) : 0;
            if (k.contains("group")) {
                Map<String, Object> g = groupByName(k);
                if (g == null || !member(g, myX)) continue;
                groups.add(m("allow_invite", b(g, "allow_invite"), "new_messages", String.valueOf(nm), "mute_expiration", mute(pair(me, k)),
                        "owner", g.get("owner"), "mucs", m("id", String.valueOf(g.get("id")), "name", k, "public_name", g.get("public_name"),
                                "picture", s(g, "picture").length() > 0 ? g.get("picture") : "null", "is_owner", myX.equals(g.get("owner")))));
            } else {
                Map<String, Object> u = userByXmpp(k);
                if (u == null) continue;
                Map<String, Object> pr = pair(me, k);
                users.add(m("id", u.get("id"), "firstname", u.get("firstname"), "lastname", u.get("lastname"), "picture", seen(u, me, "picture"),
                        "xmpp_username", k, "new_messages", String.valueOf(nm), "mute_expiration", mute(pr),
                        "is_receipt", "0".equals(s(me, "read_receipts")) ? 0 : n(s(pr, "receipts")), "phone_number", u.get("phone")));
            }
        }
        return ok(m("users", users, "groups", groups));
    }

    // ------------------------------------------------------------------ model helpers

    static Map<String, Object> profile(Map<String, Object> u) {
        int created = 0, sent = 0;
        for (Object o : list(db, "happies")) if (String.valueOf(obj(o).get("user_id")).equals(String.valueOf(u.get("id")))) created++;
        for (Object o : list(db, "traffic")) if (u.get("xmpp_username").equals(obj(o).get("from"))) sent++;
        Map<String, Object> p = m("id", u.get("id"), "phone_number", u.get("phone"), "firstname", u.get("firstname"), "lastname", u.get("lastname"),
                "status", u.get("status"), "status_visibility", u.get("status_visibility"), "picture_visibility", u.get("picture_visibility"),
                "read_receipts", u.get("read_receipts"), "picture", u.get("picture"), "email", u.get("email"),
                "happies_created", created, "happies_sent", sent, "xmpp_username", u.get("xmpp_username"));
        if (s(u, "details").length() > 0) p.put("details", u.get("details"));
        return p;
    }

    static Map<String, Object> publicProfile(Map<String, Object> u, Map<String, Object> viewer) {
        return m("id", u.get("id"), "firstname", u.get("firstname"), "lastname", u.get("lastname"), "status", seen(u, viewer, "status"),
                "details", s(u, "details"), "picture", seen(u, viewer, "picture"), "xmpp_username", u.get("xmpp_username"), "phone_number", u.get("phone"));
    }

    // status and picture follow the owner's visibility setting ("0" = hidden from others)
    static Object seen(Map<String, Object> u, Map<String, Object> viewer, String field) {
        return u != viewer && "0".equals(s(u, field + "_visibility")) ? "" : s(u, field);
    }

    static Map<String, Object> group(Map<String, Object> g, String myX) {
        return m("id", g.get("id"), "name", g.get("name"), "public_name", g.get("public_name"), "picture", g.get("picture"),
                "allow_invite", g.get("allow_invite"), "owner", g.get("owner"), "is_owner", myX.equals(g.get("owner")), "members", g.get("members"));
    }

    static Map<String, Object> happyItem(Map<String, Object> h, Map<String, Object> viewer) {
        Map<String, Object> u = userById(n(s(h, "user_id")));
        boolean anon = b(h, "anonymous") && u != viewer;   // templates (user 0) are signed "MyHappy"
        return m("id", h.get("id"), "user_id", h.get("user_id"), "firstname", u == null ? "MyHappy" : anon ? "" : u.get("firstname"),
                "lastname", u == null || anon ? "" : u.get("lastname"), "anonymous", b(h, "anonymous"), "title", h.get("title"),
                "picture", url(s(h, "file")), "votes", h.get("votes"), "shares", h.get("shares"), "thumbnail", url(s(h, "thumb")), "image", url(s(h, "file")));
    }

    static Map<String, Object> happyDetails(Map<String, Object> h, Map<String, Object> viewer) {
        Map<String, Object> d = happyItem(h, viewer);
        Map<String, Object> u = userById(n(s(h, "user_id")));
        d.put("user_id", String.valueOf(h.get("user_id")));
        d.put("public", b(h, "public"));
        d.put("banned", b(h, "banned"));
        d.put("created_at", h.get("created_at"));
        d.put("updated_at", h.get("updated_at"));
        d.put("category_id", h.get("category_id"));
        d.put("user_picture", u == null || b(h, "anonymous") && u != viewer ? "" : seen(u, viewer, "picture"));
        return d;
    }

    // the sent-happy record sender->receiver: the stats ("stats") and the message report ("linked") each complete the oldest record missing their part
    static Map<String, Object> traffic(String from, String to, Map<String, Object> h, String part) {
        for (Object o : list(db, "traffic")) {
            Map<String, Object> t = obj(o);
            if (from.equals(t.get("from")) && to.equals(t.get("to")) && n(s(t, "happy_id")) == n(s(h, "id")) && !b(t, part)) return t;
        }
        long now = System.currentTimeMillis();
        Map<String, Object> t = m("id", next("traffic"), "from", from, "to", to, "happy_id", h.get("id"), "time", now, "hidden", new ArrayList<Object>(),
                "txt", m("message_type", 6L, "sender_xmpp_id", from, "timestamp", String.valueOf(now), "message_id", from + now,
                        "happy_id", h.get("id"), "message_happy", url(s(h, "file")), "receiver_xmpp_id", to));
        list(db, "traffic").add(t);
        return t;
    }

    static String thumbnail(String file) {
        File src = new File(new File(dir, "my-happy"), file);
        String name = file.replaceAll("\\.[^.]*$", "") + "_t.jpg";
        try {
            BufferedImage img = ImageIO.read(src);
            if (img != null) {
                int w = img.getWidth(), h = img.getHeight(), max = Math.max(w, h);
                int tw = Math.max(1, w * 200 / Math.max(max, 200)), th = Math.max(1, h * 200 / Math.max(max, 200));
                BufferedImage t = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
                Graphics2D gr = t.createGraphics();
                gr.drawImage(img, 0, 0, tw, th, null);
                gr.dispose();
                ImageIO.write(t, "jpg", new File(src.getParentFile(), name));
                return name;
            }
        } catch (IOException e) {
            log("thumbnail failed for " + file + ": " + e);
        }
        return file;
    }

    static String store(Req r, String part, String folder, String prefix, String defExt) throws IOException {
        Matcher m = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(r.fileNames.get(part));
        String name = prefix + hex(6) + (m.find() ? m.group(1).toLowerCase() : defExt);
        Files.write(new File(new File(dir, folder), name).toPath(), r.files.get(part));
        log("FILE stored /" + folder + "/" + name + " (" + r.files.get(part).length + " bytes)");
        return name;
    }

    static String url(String file) {
        return file.length() == 0 ? "" : MEDIA + "/my-happy/" + file;
    }

    static String preview(Map<String, Object> j) {
        switch ((int) n(s(j, "message_type"))) {
            case 1: return s(j, "message_text");
            case 2: return "[photo " + s(j, "message_image") + "]";
            case 3: return "[location " + s(j, "message_location") + "]";
            case 4: return "[video]";
            case 5: return "[audio " + s(j, "message_audio") + "]";
            case 6: return "[happy " + s(j, "message_happy") + "]";
            default: return "[message]";
        }
    }

    static void notify(Map<String, Object> u, String from, String text) {
        list(db, "pushes").add(m("to", u.get("xmpp_username"), "from", from, "device_token", u.get("device_token"), "text", text, "time", System.currentTimeMillis()));
        log("PUSH to " + u.get("xmpp_username") + ": " + text);
    }

    static String name(Map<String, Object> u) {
        String n = (s(u, "firstname") + " " + s(u, "lastname")).trim();
        return n.length() > 0 ? n : s(u, "phone");
    }

    static List<Map<String, Object>> conversation(Map<String, Object> me, String x) {
        String myX = s(me, "xmpp_username");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : list(db, "messages")) {
            Map<String, Object> msg = obj(o);
            if (x.length() > 0 && visible(msg, me) && x.equals(other(msg, myX))) out.add(msg);
        }
        return out;
    }

    static boolean visible(Map<String, Object> msg, Map<String, Object> me) {
        String myX = s(me, "xmpp_username");
        if (list(msg, "hidden").contains(myX)) return false;
        return b(msg, "group") ? member(groupByName(s(msg, "to")), myX) : myX.equals(msg.get("from")) || myX.equals(msg.get("to"));
    }

    static String other(Map<String, Object> msg, String myX) {
        return b(msg, "group") || !myX.equals(msg.get("from")) ? (b(msg, "group") ? s(msg, "to") : s(msg, "from")) : s(msg, "to");
    }

    static void markRead(Map<String, Object> msg, String x) {
        if (!x.equals(msg.get("from")) && !list(msg, "read").contains(x)) list(msg, "read").add(x);
    }

    static boolean hidden(Map<String, Object> t, String x) {
        return list(t, "hidden").contains(x);
    }

    static boolean member(Map<String, Object> g, String x) {
        return g != null && list(g, "members").contains(x);
    }

    static long mute(Map<String, Object> pr) {
        long t = n(s(pr, "mute"));
        return t > System.currentTimeMillis() / 1000 ? t : 0;
    }

    // partner of a per-pair call: an xmpp name, else a user id, else a group id
    static String partner(Req r) {
        String x = r.get("with", "xmpp_username", "receiver_xmpp_id", "xmpp_id", "xmpp", "group_name");
        if (x.length() > 0) return x;
        String id = r.get("group_id");
        if (id.length() > 0 && groupById(n(id)) != null) return s(groupById(n(id)), "name");
        id = r.get("user_id", "contact_id", "id", "server_id");
        if (id.length() == 0) return "";
        Map<String, Object> u = userById(n(id));
        if (u != null) return s(u, "xmpp_username");
        Map<String, Object> g = groupById(n(id));
        return g != null ? s(g, "name") : "";
    }

    static Map<String, Object> pair(Map<String, Object> me, String x) {
        Map<String, Object> pairs = obj(db.containsKey("pairs") ? db.get("pairs") : put(db, "pairs", new LinkedHashMap<String, Object>()));
        String k = me.get("id") + "|" + x;
        if (!pairs.containsKey(k)) pairs.put(k, m("favorite", false, "blocked", false, "mute", 0L, "receipts", 1L, "open", false));
        return obj(pairs.get(k));
    }

    static Map<String, Object> userByPhone(String phone) {
        for (Object o : list(db, "users")) if (phone.equals(obj(o).get("phone")) && !b(obj(o), "deleted")) return obj(o);
        return null;
    }

    static Map<String, Object> userById(long id) {
        for (Object o : list(db, "users")) if (n(s(obj(o), "id")) == id && !b(obj(o), "deleted")) return obj(o);
        return null;
    }

    static Map<String, Object> userByXmpp(String x) {
        for (Object o : list(db, "users")) if (x.equals(obj(o).get("xmpp_username")) && !b(obj(o), "deleted")) return obj(o);
        return null;
    }

    static Map<String, Object> groupByName(String name) {
        for (Object o : list(db, "groups")) if (name.equals(obj(o).get("name"))) return obj(o);
        return null;
    }

    static Map<String, Object> groupById(long id) {
        for (Object o : list(db, "groups")) if (n(s(obj(o), "id")) == id) return obj(o);
        return null;
    }

    static Map<String, Object> happy(long id) {
        for (Object o : list(db, "happies")) if (n(s(obj(o), "id")) == id) return obj(o);
        return null;
    }

    // ------------------------------------------------------------------ seed data, storage

    static void seedData() throws IOException {
        if (list(db, "categories").isEmpty()) {
            for (Object o : list(seed, "categories")) {
                Map<String, Object> c = obj(o);
                String pic = "cat_" + c.get("id") + ".png";
                list(db, "categories").add(m("id", c.get("id"), "name", c.get("name"), "picture", pic, "created_at", time(System.currentTimeMillis()), "color", c.get("color")));
                for (Object t : list(c, "happies")) {
                    long id = next("happy");
                    String now = time(System.currentTimeMillis());
                    list(db, "happies").add(m("id", id, "user_id", 0L, "category_id", c.get("id"), "title", obj(t).get("title"), "color", obj(t).get("color"),
                            "file", "tpl_" + id + ".png", "thumb", "tpl_" + id + "_t.png", "public", true, "anonymous", false, "banned", false,
                            "votes", 0L, "shares", 0L, "created_at", now, "updated_at", now));
                }
            }
            for (Object o : list(seed, "quotes")) {
                Map<String, Object> q = obj(o);
                long cat = 0;
                for (Object c : list(db, "categories")) if (obj(c).get("name").equals(q.get("category"))) cat = n(s(obj(c), "id"));
                list(db, "quotes").add(m("id", next("quote"), "content", q.get("content"), "category", q.get("category"), "category_id", cat));
            }
        }
        for (Object o : list(db, "categories")) png(new File(new File(dir, "categories"), s(obj(o), "picture")), s(obj(o), "color"), 300);
        for (Object o : list(db, "happies")) {
            Map<String, Object> h = obj(o);
            if (!h.containsKey("color")) continue;
            png(new File(new File(dir, "my-happy"), s(h, "file")), s(h, "color"), 480);
            png(new File(new File(dir, "my-happy"), s(h, "thumb")), s(h, "color"), 160);
        }
    }

    static void png(File f, String color, int size) throws IOException {
        if (f.exists()) return;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ImageIO.write(img, "png", f);
    }

    static void save() throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        Files.write(tmp.toPath(), Json.write(db).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static long next(String k) {
        Map<String, Object> c = obj(db.containsKey("next") ? db.get("next") : put(db, "next", new LinkedHashMap<String, Object>()));
        long v = n(s(c, k)) + 1;
        c.put(k, v);
        return v;
    }

    // ------------------------------------------------------------------ phone numbers

    static final String DIAL = "AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 AW297 AX358 AZ994 BA387 BB1 BD880 BE32 BF226 BG359 "
            + "BH973 BI257 BJ229 BL590 BM1 BN673 BO591 BQ599 BR55 BS1 BT975 BW267 BY375 BZ501 CA1 CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 "
            + "CN86 CO57 CR506 CU53 CV238 CW599 CY357 CZ420 DE49 DJ253 DK45 DM1 DO1 DZ213 EC593 EE372 EG20 ER291 ES34 ET251 FI358 FJ679 FK500 "
            + "FM691 FO298 FR33 GA241 GB44 GD1 GE995 GF594 GG44 GH233 GI350 GL299 GM220 GN224 GP590 GQ240 GR30 GT502 GU1 GW245 GY592 HK852 "
            + "HN504 HR385 HT509 HU36 ID62 IE353 IL972 IM44 IN91 IO246 IQ964 IR98 IS354 IT39 JE44 JM1 JO962 JP81 KE254 KG996 KH855 KI686 KM269 "
            + "KN1 KP850 KR82 KW965 KY1 KZ7 LA856 LB961 LC1 LI423 LK94 LR231 LS266 LT370 LU352 LV371 LY218 MA212 MC377 MD373 ME382 MF590 MG261 "
            + "MH692 MK389 ML223 MM95 MN976 MO853 MP1 MQ596 MR222 MS1 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 NF672 NG234 "
            + "NI505 NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 PM508 PR1 PS970 PT351 PW680 PY595 QA974 RE262 "
            + "RO40 RS381 RU7 RW250 SA966 SB677 SC248 SD249 SE46 SG65 SH290 SI386 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 SX1 "
            + "SY963 SZ268 TC1 TD235 TG228 TH66 TJ992 TK690 TL670 TM993 TN216 TO676 TR90 TT1 TV688 TW886 TZ255 UA380 UG256 US1 UY598 UZ998 "
            + "VA39 VC1 VE58 VG1 VI1 VN84 VU678 WF681 WS685 XK383 YE967 YT262 ZA27 ZM260 ZW263";

    // a number as typed (national or international) in the caller's country -> +<country code><number>
    static String e164(String raw, String iso) {
        String s = raw.replaceAll("[^0-9+]", "");
        if (s.startsWith("00")) s = "+" + s.substring(2);
        if (s.startsWith("+")) return "+" + s.replace("+", "");
        Matcher m = Pattern.compile("\\b" + Pattern.quote(iso.toUpperCase()) + "(\\d+)\\b").matcher(iso.length() == 2 ? DIAL : "");
        if (!m.find()) return s;
        String cc = m.group(1);
        if (cc.equals("1") && s.length() == 11 && s.startsWith("1")) s = s.substring(1);
        else if (s.startsWith("0") && !cc.equals("39") && !cc.equals("378")) s = s.substring(1);
        return "+" + cc + s;
    }

    // ------------------------------------------------------------------ small helpers

    static Map<String, Object> ok(Object data) {
        return m("status", 200, "message", "OK", "data", data == null ? "" : data);
    }

    static Map<String, Object> err(int status, String message) {
        return m("status", status, "message", message, "data", "");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static Object put(Map<String, Object> map, String k, Object v) {
        map.put(k, v);
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) {
        return (List<Object>) o;
    }

    static List<Object> list(Map<String, Object> map, String k) {
        if (!(map.get(k) instanceof List)) map.put(k, new ArrayList<Object>());
        return arr(map.get(k));
    }

    // a list parameter: a JSON array, a JSON object, or comma-separated names
    static List<Object> jsonList(String v) {
        if (v.startsWith("[") || v.startsWith("{")) {
            Object o = Json.parse(v);
            if (o instanceof List) return arr(o);
            return new ArrayList<Object>(Collections.singletonList(o));
        }
        List<Object> out = new ArrayList<Object>();
        for (String s : v.split(",")) if (s.trim().length() > 0) out.add(s.trim());
        return out;
    }

    static String s(Map<String, Object> map, String k) {
        Object v = map == null ? null : map.get(k);
        if (v instanceof Double && (Double) v == Math.floor((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    static long n(String v) {
        try {
            return v.length() == 0 ? 0 : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(Map<String, Object> map, String k) {
        return flag(s(map, k), false);
    }

    static boolean flag(String v, boolean def) {
        if (v.length() == 0) return def;
        return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }

    static String first(String... v) {
        for (String x : v) if (x != null && x.length() > 0) return x;
        return "";
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    // ------------------------------------------------------------------ JSON (objects are LinkedHashMaps, arrays ArrayLists)

    static class Json {
        final String t;
        int i;

        Json(String t) {
            this.t = t;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw new IllegalArgumentException("trailing text in JSON at " + p.i);
            return v;
        }

        void ws() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }

        Object value() {
            ws();
            if (i >= t.length()) throw new IllegalArgumentException("empty JSON");
            char c = t.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                ws();
                if (t.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    map.put(k, value());
                    ws();
                    if (t.charAt(i++) == '}') return map;
                    if (t.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON object at " + i);
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                ws();
                if (t.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (t.charAt(i++) == ']') return l;
                    if (t.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON array at " + i);
                }
            }
            if (c == '"') return string();
            if (t.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (t.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (t.startsWith("null", i)) { i += 4; return null; }
            int s = i;
            while (i < t.length() && "+-0123456789.eE".indexOf(t.charAt(i)) >= 0) i++;
            String num = t.substring(s, i);
            if (num.length() == 0) throw new IllegalArgumentException("bad JSON at " + s);
            return num.matches("-?\\d+") && num.length() < 19 ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        void expect(char c) {
            if (t.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = t.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = t.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(t.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) sb.append("null");
            else if (v instanceof Map) {
                sb.append('{');
                Iterator<Map.Entry<String, Object>> it = obj(v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> e = it.next();
                    write(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    if (it.hasNext()) sb.append(',');
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                List<?> l = (List<?>) v;
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(l.get(k), sb);
                }
                sb.append(']');
            } else if (v instanceof Double && (Double) v == Math.floor((Double) v) && !Double.isInfinite((Double) v)) {
                sb.append(((Double) v).longValue());
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                String s = String.valueOf(v);
                sb.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
