// A plain stand-in for the app's backend, the karaoke metadata server and the licence server:
// one proxy port on loopback, requests routed by path whatever the host, state in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Static fields hold all state: start() fills them from the seed, then only route() changes them
 * (cleartext aside), and handle() runs it under the class lock, so requests are served one at a
 * time.
 */
public class StandInServer {
    /**
     * Base of every media link handed out; route() reads only the path, so fetching these links
     * through the proxy port comes back here.
     */
    static final String M = "http://media.example";
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static HttpServer plain, tls;
    static Data d;
    /**
     * Follow edges as "follower>followed" keys, so "u1>u2" means u1 follows u2; insertion order
     * fixes the order of every follower list.
     */
    static final Set<String> fol = new LinkedHashSet<>();
    /**
     * Token to user id; entries are never removed, so earlier tokens stay valid.
     */
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<Map<String, String>> devices = new ArrayList<>();
    /** Paths of requests that carried a token, password or e-mail over plain HTTP. */
    public static final Set<String> cleartext = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * One counter for user ids, record ids and file names, pre-incremented, so the first value
     * given out is 101.
     */
    static int seq = 100;

    /**
     * Password stays null for accounts made by Facebook login, so e-mail login never matches them;
     * a null avatar falls back to a generated colour image.
     */
    static class U { String id, email, password, nickname, avatar, facebookId; }
    static class S { int id, length; String name, artist, color; int[] filters; String[][] singers; }
    /**
     * pub is "1" for public or "0" for private; likes and reports are sets of user ids, so each
     * user counts once; mix is transient, so Gson never reads or writes it.
     */
    static class R {
        String id, accountId, caption = "", video = "0", cover;
        @SerializedName("public") String pub = "1";
        int songId, score, point, programId = 1, views;
        long dateCreate;
        Set<String> likes = new HashSet<>(), reports = new HashSet<>();
        boolean pending;
        transient byte[] mix;
    }
    static class Data { JsonObject config; List<U> users; List<S> songs; List<R> records; List<String[]> follows; }

    public static void main(String[] a) {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("standin.port", 18481));
    }

    /**
     * A second call returns the running plain listener; if standin.running is set while plain is
     * null, it returns null and starts nothing.
     */
    public static synchronized HttpServer start() {
        if (plain != null || System.getProperty("standin.running") != null) return plain;
        try {
            d = G.fromJson(Files.readString(Path.of(System.getProperty("standin.seed", "stubs/server/seed.json"))), Data.class);
            for (String[] f : d.follows) fol.add(f[0] + ">" + f[1]);
            InetAddress lo = InetAddress.getLoopbackAddress();
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            tls = s;
            plain = HttpServer.create(new InetSocketAddress(lo, 0), 50);
            for (HttpServer h : new HttpServer[]{plain, tls}) {
                h.createContext("/", StandInServer::handle);
                h.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
                h.start();
            }
            // This fixed port is the one clients use as an HTTP proxy; the accept loop ends only
            // when accept() throws.
            ServerSocket front = new ServerSocket(Integer.getInteger("standin.port", 18481), 50, lo);
            daemon(() -> {
                try {
                    while (true) {
                        Socket c = front.accept();
                        daemon(() -> tunnel(c)).start();
                    }
                } catch (IOException e) {
                }
            }).start();
            System.setProperty("standin.running", "true");
            return plain;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    // CONNECT goes to the TLS listener after "200 Connection established"; anything else to the plain one.
    static void tunnel(Socket c) {
        try (c) {
            InputStream in = c.getInputStream();
            String first = line(in);
            boolean connect = first.startsWith("CONNECT");
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), (connect ? tls : plain).getAddress().getPort())) {
                if (connect) {
                    while (!line(in).isEmpty()) ;
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                } else s.getOutputStream().write((first + "\r\n").getBytes(ISO_8859_1));
                // Each direction is copied separately and half-closes its target when its source
                // ends; join() lets the response finish before both sockets close.
                Thread t = daemon(() -> pipe(s, c));
                t.start();
                pipe(c, s);
                t.join();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads one byte at a time so nothing past the LF is consumed and pipe() still forwards every
     * later byte; end of stream returns what was read, possibly "", which also ends the
     * header-skipping loop.
     */
    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    /**
     * Shuts down only b's output, so the other direction keeps flowing; an IOException ends the
     * copy quietly.
     */
    static void pipe(Socket a, Socket b) {
        try {
            a.getInputStream().transferTo(b.getOutputStream());
            b.shutdownOutput();
        } catch (IOException e) {
        }
    }

    /**
     * Query parameters are read first, so a body value replaces a query value of the same name; a
     * non-multipart body is read as URL-encoded form.
     */
    static void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> f = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart")) multipart(body, ct, p, f);
        else form(new String(body, ISO_8859_1), p);
        // Requests through the CONNECT tunnel arrive as HttpsExchange and are never recorded; a
        // field in either query or body counts.
        if (!(x instanceof HttpsExchange) && (p.containsKey("token") || p.containsKey("password") || p.containsKey("email")))
            cleartext.add(x.getRequestURI().getPath());
        Object r;
        try {
            // The class lock, also taken by start(), keeps two requests from changing the shared
            // lists and maps at once.
            synchronized (StandInServer.class) {
                r = route(x.getRequestURI().getPath(), p, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = null;
        }
        // An Object[] result is {content type, raw bytes}, null means not found, anything else is
        // UTF-8 JSON; JSON answers carry their own status and go out as HTTP 200.
        byte[] out = r instanceof Object[] o ? (byte[]) o[1] : r == null ? new byte[0] : G.toJson(r).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", r instanceof Object[] o ? (String) o[0] : "application/json; charset=utf-8");
        // -1 tells HttpServer there is no body; 0 would mean chunked transfer.
        x.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /**
     * A pair needs a key before '=': "a=1&b=&=x&c" gives a="1" and b="" and drops the rest; both
     * sides are URL-decoded as UTF-8, and a repeated key keeps its last value.
     */
    static void form(String s, Map<String, String> p) {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> f) {
        byte[] sep = ("--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
        // Each pass takes one part: header from the separator to the first blank line, value from
        // there to the CRLF before the next separator, which starts the next pass; the loop ends
        // when either is missing, as after the closing separator.
        for (int i = find(b, sep, 0), h, e; i >= 0; i = e) {
            if ((h = find(b, "\r\n\r\n".getBytes(ISO_8859_1), i)) < 0 || (e = find(b, sep, h)) < 0) break;
            // The name comes from the first name="..." in the header block; parts with a filename
            // go to f as raw bytes, others to p as UTF-8 text.
            String hd = new String(b, i, h - i, ISO_8859_1), name = hd.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] v = Arrays.copyOfRange(b, h + 4, e - 2);
            if (hd.contains("filename=")) f.put(name, v);
            else p.put(name, new String(v, UTF_8));
        }
    }

    static int find(byte[] h, byte[] n, int from) {
        outer:
        for (int i = from; i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /**
     * Error statuses such as 90 or 110 live in this envelope; the HTTP status stays 200.
     */
    static Map<String, Object> st(int status, Object result) { return m("status", status, "result", result); }

    static Map<String, Object> ok(Object result) { return st(200, result); }

    /**
     * " 7 " gives 7 and "3.6" gives 4; a missing or non-numeric value throws inside and gives 0,
     * so an absent page, size or filterId reads as 0.
     */
    static int num(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    static U user(String id) {
        for (U u : d.users) if (u.id.equals(id)) return u;
        return null;
    }

    static U byEmail(String e) {
        for (U u : d.users) if (u.email != null && !u.email.isEmpty() && u.email.equalsIgnoreCase(e)) return u;
        return null;
    }

    static S song(int id) {
        for (S s : d.songs) if (s.id == id) return s;
        return null;
    }

    static R rec(String id) {
        for (R r : d.records) if (r.id.equals(id)) return r;
        return null;
    }

    /**
     * followers true lists who follows id, false whom id follows: with "u1>u2" and "u3>u2",
     * follows("u2", true) is [u1, u3] and follows("u1", false) is [u2].
     */
    static List<String> follows(String id, boolean followers) {
        List<String> l = new ArrayList<>();
        for (String k : fol) {
            String[] ab = k.split(">");
            if (ab[followers ? 1 : 0].equals(id)) l.add(ab[followers ? 0 : 1]);
        }
        return l;
    }

    /**
     * size defaults to 30 when absent or not positive, and page counts from 1, lower values
     * reading as 1: size=10, page=3 takes items 20 to 29; a page past the end is empty.
     */
    static List<Object> page(List<?> l, Map<String, String> p) {
        int size = num(p.get("size")) > 0 ? num(p.get("size")) : 30, from = Math.max(0, num(p.get("page")) - 1) * size;
        return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
    }

    /**
     * Without an upload, the image name is exactly six hex digits from the id's hash, which the
     * .png route paints in that colour, so each user keeps one colour.
     */
    static String avatar(U u) { return u.avatar != null ? u.avatar : M + "/img/" + String.format("%06x", u.id.hashCode() * 0x9E3779B1 & 0xffffff) + ".png"; }

    static Map<String, Object> song(S s) {
        return m("id", s.id, "name", s.name, "artist", s.artist, "avatar", M + "/img/" + s.color + ".png",
                "linkSong", M + "/song/" + s.id + "/preview.wav", "metadata", M + "/song/" + s.id + "/data.zip");
    }

    /**
     * The cover, or the song's colour image, fills both avatar fields; songId, dateCreate and
     * length go out as strings, length in whole seconds (215500 ms gives "215").
     */
    static Map<String, Object> rec(R r, U me) {
        U u = user(r.accountId);
        S s = song(r.songId);
        String cover = r.cover != null ? r.cover : M + "/img/" + s.color + ".png";
        return m("id", r.id, "accountId", r.accountId, "songId", "" + r.songId, "songName", s.name, "nickname", u.nickname,
                "avatar", cover, "avatar_recorder", cover, "avatar_account", avatar(u), "linkStream", M + "/record/" + r.id + "/stream",
                "video", r.video, "dateCreate", "" + r.dateCreate, "public", r.pub, "isLiked", me != null && r.likes.contains(me.id) ? 1 : 0,
                "score", r.score, "point", r.point, "totalLike", r.likes.size(), "totalReview", r.views, "totalComment", 0,
                "programId", r.programId, "state", 1, "length", "" + s.length / 1000, "caption", r.caption);
    }

    /**
     * Pending records are hidden from all, the owner too; otherwise public ones show to everyone
     * and private ones only to their owner.
     */
    static boolean visible(R r, U me) { return !r.pending && (r.pub.equals("1") || me != null && me.id.equals(r.accountId)); }

    static List<Object> recs(List<R> l, U me, Map<String, String> p) {
        List<Object> o = new ArrayList<>();
        for (Object r : page(l, p)) o.add(rec((R) r, me));
        return o;
    }

    /**
     * Newest first; passing u as me too includes u's private records.
     */
    static List<R> owned(U u, U me) {
        List<R> l = new ArrayList<>();
        for (R r : d.records) if (r.accountId.equals(u.id) && visible(r, me)) l.add(r);
        l.sort((a, b) -> Long.compare(b.dateCreate, a.dateCreate));
        return l;
    }

    /**
     * Searches result.programs[*].congdong_filter[*] for the id; with no match it returns null and
     * getListRecorders answers an empty list.
     */
    static String sort(int filterId) {
        for (JsonElement pr : d.config.getAsJsonObject("result").getAsJsonArray("programs"))
            for (JsonElement f : pr.getAsJsonObject().getAsJsonArray("congdong_filter"))
                if (f.getAsJsonObject().get("id").getAsInt() == filterId) return f.getAsJsonObject().get("sort").getAsString();
        return null;
    }

    /**
     * Every login adds a fresh random token; the answer carries it with the profile and the
     * followed ids.
     */
    static Object login(U u) {
        String t = "t" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        List<Object> f = new ArrayList<>();
        for (String b : follows(u.id, false)) f.add(m("accountId", b));
        return ok(m("success", true, "info", m("token", t, "accountId", u.id, "avatar", avatar(u), "imageBackground", "",
                "nickname", u.nickname, "email", u.email, "birthday", 0, "gender", "1", "tel", ""), "following", f));
    }

    static U newUser(String email, String nickname, String password) {
        U u = new U();
        u.id = "u" + ++seq;
        u.email = email;
        u.nickname = nickname;
        u.password = password;
        d.users.add(u);
        return u;
    }

    static String store(byte[] b) {
        String n = "f" + ++seq + ".png";
        files.put(n, b);
        return M + "/file/" + n;
    }

    /**
     * me is null when the token is missing or unknown; q is "" when absent, so an empty search
     * matches everything; unmatched paths fall through to the media routes below.
     */
    static Object route(String path, Map<String, String> p, Map<String, byte[]> f) throws Exception {
        U me = user(tokens.get(p.getOrDefault("token", ""))), u;
        String q = p.getOrDefault("v_search", "").toLowerCase();
        List<Object> l = new ArrayList<>();
        List<R> rs = new ArrayList<>();
        switch (path) {
            case "/systemAll/getAllSystem":
                // Copied so adding status leaves the config that sort() reads unchanged.
                JsonObject c = d.config.deepCopy();
                c.addProperty("status", 200);
                return c;
            case "/SystemAll/logDevice":
                devices.add(p);
                return ok(m("success", true, "id", devices.size()));
            case "/OpenApplication/getFollowing":
                if (me == null) return st(90, l);
                for (String b : follows(me.id, false)) l.add(m("accountId", b));
                return ok(l);
            case "/thuam/getListSongs":
            case "/congdong/searchSong":
                // searchSong matches q in "name artist" case-insensitively; getListSongs keeps
                // songs whose filters include filterId.
                for (S s : d.songs)
                    if (path.endsWith("searchSong") ? (s.name + " " + s.artist).toLowerCase().contains(q)
                            : Arrays.stream(s.filters).anyMatch(i -> i == num(p.get("filterId")))) l.add(song(s));
                return ok(page(l, p));
            case "/thuam/getSong":
                S s = song(num(p.get("songId")));
                return s == null ? st(97, m("success", false)) : ok(song(s));
            case "/congdong/searchAccount":
            case "/congdong/getListRecorders":
                // searchAccount returns records whose "nickname songName" holds q, newest first;
                // getListRecorders takes every public, non-pending record, ordered by the filter's
                // sort value.
                String sort = path.endsWith("searchAccount") ? "new" : sort(num(p.get("filterId")));
                for (R r : d.records)
                    if (sort != null && !r.pending && r.pub.equals("1") && (path.endsWith("getListRecorders")
                            || (user(r.accountId).nickname + " " + song(r.songId).name).toLowerCase().contains(q))) rs.add(r);
                rs.sort(sort != null && sort.equals("like") ? (a, b) -> b.likes.size() - a.likes.size() : (a, b) -> Long.compare(b.dateCreate, a.dateCreate));
                return ok(recs(rs, me, p));
            case "/Loading/getAccount":
                u = p.getOrDefault("accountId", "").isEmpty() ? me : user(p.get("accountId"));
                if (u == null) return st(90, null);
                int points = 0;
                // Points include u's private records; totalRecords counts only those the caller
                // may see.
                for (R r : owned(u, u)) points += r.point;
                return ok(m("isFollow", me != null && fol.contains(me.id + ">" + u.id) ? "1" : "0",
                        "TotalFollower", "" + follows(u.id, true).size(), "TotalFollowing", "" + follows(u.id, false).size(),
                        "totalRecords", "" + owned(u, me).size(), "totalPoints", "" + points, "nickname", u.nickname, "avatar", avatar(u)));
            case "/canhan/getAllRecorderOwner":
                u = p.getOrDefault("accountId", "").isEmpty() ? me : user(p.get("accountId"));
                if (u == null) return st(90, l);
                rs = owned(u, me);
                return m("status", 200, "totalRecord", rs.size(), "result", recs(rs, me, p));
            case "/player/actionAllRecord":
                R r = rec(p.get("recordId"));
                int t = num(p.get("type"));
                // Only type 7, a view, works without a token.
                if (r == null || me == null && t != 7) return st(90, m("success", false));
                boolean own = me != null && me.id.equals(r.accountId), done = true;
                // 1 deletes and 2 or 3 set public or private, owner only; 4 reports and 5 likes,
                // once per user, with status 110 on a repeat; 8 unlikes even if not liked; other
                // types report false.
                switch (t) {
                    case 1: done = own && d.records.remove(r); break;
                    // The assignment sets done to own, so only the owner changes the flag.
                    case 2: case 3: if (done = own) r.pub = t == 2 ? "1" : "0"; break;
                    case 4: if (!r.reports.add(me.id)) return st(110, m("success", false)); break;
                    case 5: if (!r.likes.add(me.id)) return st(110, m("success", false)); break;
                    case 8: r.likes.remove(me.id); break;
                    case 7: r.views++; break;
                    default: done = false;
                }
                return ok(m("success", done, "totalLike", r.likes.size(), "totalReview", r.views, "public", r.pub));
            case "/player/followingAccount":
                u = user(p.get("accountId"));
                t = num(p.get("type"));
                if (me == null || u == null) return st(90, m("success", false));
                String k = me.id + ">" + u.id;
                if (t == 1 && fol.contains(k)) return st(110, m("success", false));
                // A self-follow adds nothing and reports false; type 2 reports true even without
                // an edge, other types false.
                done = me != u && (t == 1 ? fol.add(k) : t == 2);
                if (t == 2) fol.remove(k);
                return ok(m("success", done, "TotalFollower", follows(u.id, true).size()));
            case "/canhan/getAccountFollowingFollower":
            case "/canhanchiase/getAccountFollowingFollowerShare":
                u = path.startsWith("/canhan/") ? me : user(p.get("accountId"));
                if (u == null) return st(90, l);
                // type 0 lists followers, anything else followings; isFollow is relative to the
                // caller.
                for (String id : follows(u.id, num(p.get("type")) == 0)) {
                    U o = user(id);
                    l.add(m("id", o.id, "nickname", o.nickname, "avatar", avatar(o), "isFollow", me != null && fol.contains(me.id + ">" + o.id) ? "1" : "0"));
                }
                return ok(page(l, p));
            case "/canhan/LoginTelEmail":
                u = byEmail(p.get("email"));
                // An unknown e-mail or wrong password answers status 200 with success false.
                return u != null && u.password != null && u.password.equals(p.get("password")) ? login(u) : ok(m("success", false));
            case "/canhan/Register":
                if (byEmail(p.get("email")) != null) return st(90, m("success", false));
                return login(newUser(p.get("email"), p.get("nickname"), p.get("password")));
            case "/canhan/LoginFacebook":
                u = null;
                // The last user with this facebookId wins, then an e-mail match, else a new user
                // without password; saving facebookId makes later logins match on it.
                for (U o : d.users) if (p.get("facebookId").equals(o.facebookId)) u = o;
                if (u == null) u = byEmail(p.get("v_email"));
                if (u == null) u = newUser(p.get("v_email"), p.get("nicknameFacebook"), null);
                u.facebookId = p.get("facebookId");
                return login(u);
            case "/ForgetPassword/init":
                return byEmail(p.get("email")) == null ? st(90, m("success", false)) : ok(m("success", true));
            case "/Loading/updateAccount":
                if (me == null) return st(90, m("loi", "token"));
                u = byEmail(p.get("email"));
                // The caller's own address, in any letter case, passes.
                if (u != null && u != me) return st(90, m("loi", "Trung_email"));
                if (!p.getOrDefault("email", "").isEmpty()) me.email = p.get("email");
                if (!p.getOrDefault("nickName", "").isEmpty()) me.nickname = p.get("nickName");
                if (!p.getOrDefault("password", "").isEmpty()) me.password = p.get("password");
                return ok(m("success", true));
            case "/Loading/changeAvatarBackgrountAcount":
                if (me == null || f.get("imageUpload") == null) return st(90, m("success", false));
                me.avatar = store(f.get("imageUpload"));
                return ok(m("url", me.avatar));
            case "/save/saveRecorder":
                if (me == null) return st(90, m("success", false));
                // Saving takes two calls: the first, without recordId, creates a pending record;
                // the second sends recordId and file part linkStream, stores the mix and clears
                // pending so the record shows.
                if (p.containsKey("recordId")) {
                    r = rec(p.get("recordId"));
                    if (r == null || f.get("linkStream") == null || !r.accountId.equals(me.id)) return st(90, m("success", false));
                    r.mix = f.get("linkStream");
                    r.pending = false;
                    return ok(m("success", true, "recordId", r.id));
                }
                if (song(num(p.get("songId"))) == null) return st(111, m("success", false));
                r = new R();
                r.id = "r" + ++seq;
                r.accountId = me.id;
                r.songId = num(p.get("songId"));
                r.score = num(p.get("score"));
                r.point = num(p.get("point"));
                r.video = p.getOrDefault("video", "0");
                r.pub = p.getOrDefault("public", "1");
                r.programId = num(p.get("typeSongId"));
                r.caption = new String(Base64.getMimeDecoder().decode(p.getOrDefault("caption", "")), UTF_8);
                r.dateCreate = System.currentTimeMillis();
                r.pending = true;
                if (f.get("avatar") != null) r.cover = store(f.get("avatar"));
                d.records.add(r);
                return ok(m("recordId", r.id, "linkShare", "http://share.example/bh/" + r.id));
            case "/karaoke/api/getKaraokeMetadataURI":
                s = song(num(p.get("songID")));
                if (s == null) return m("success", false, "data", m("errorCode", 404, "errorDescription", "unknown song"));
                // MD5 of the exact bytes meta() returns, as 32 zero-padded hex digits; the url
                // serves those same bytes, so a client check of the download matches.
                return m("success", true, "data", m("checkSum", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(meta(s)))), "url", M + "/song/" + s.id + "/b"));
            case "/licenseCheck":
                return m("success", false, "data", m("errorCode", 403, "errorDescription", "licence refused"));
            case "/Policy.html":
                return html("Policy", "Recordings you publish can be heard by every user. Your e-mail is never shown.");
        }
        // The leading slash gives an empty first segment: "/song/7/b" splits into ["", "song",
        // "7", "b"], length 4.
        String[] g = path.split("/");
        // Six hex digits such as ff0000 give that colour (red); other names take one from the
        // path's hash.
        if (path.endsWith(".png") && !g[1].equals("file")) {
            String n = g[g.length - 1].replace(".png", "");
            return new Object[]{"image/png", png(n.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(n, 16) : path.hashCode())};
        }
        if (g.length != 3 && g.length != 4) return null;
        if (g[1].equals("file")) return files.containsKey(g[2]) ? new Object[]{"image/png", files.get(g[2])} : null;
        S s = song(num(g[2]));
        R r = rec(g[2]);
        if (g[1].equals("song") && s != null && g.length == 4) {
            // Song 7 gives 200 + 7 × 30 = 410 Hz, and the preview steps through 410, 512 and 615
            // Hz.
            int hz = 200 + s.id % 10 * 30;
            switch (g[3]) {
                case "preview.wav": return new Object[]{"audio/wav", wav(3000, hz, hz * 5 / 4, hz * 3 / 2)};
                case "b": return new Object[]{"text/plain; charset=utf-8", meta(s)};
                // Entry m is itself a zip of k (one tone at half the base) and gk (four tones),
                // both the song's length; entry b holds the metadata.
                case "data.zip": return new Object[]{"application/zip", zip("m", zip("k", wav(s.length, hz / 2), "gk", wav(s.length, hz, hz * 5 / 4, hz * 3 / 2, hz * 2)), "b", meta(s))};
            }
        }
        if (r == null) return null;
        // Before upload a 4-second tone of 201 to 399 Hz from the id's hash is served; after it,
        // RIFF bytes go out as WAV, others as MP4 video or audio by the video flag.
        if (g[1].equals("record") && g.length == 4 && g[3].equals("stream"))
            return r.mix == null ? new Object[]{"audio/wav", wav(4000, 300 + r.id.hashCode() % 100)}
                    : new Object[]{new String(r.mix, 0, 4, ISO_8859_1).equals("RIFF") ? "audio/wav" : r.video.equals("1") ? "video/mp4" : "audio/mp4", r.mix};
        String about = song(r.songId).name + " sung by " + user(r.accountId).nickname;
        if (g[1].equals("comment")) return html("Comments", about + ": " + r.likes.size() + " likes, no comments yet.");
        if (g[1].equals("bh")) return html(about, "<audio controls src=\"" + M + "/record/" + r.id + "/stream\"></audio>");
        return null;
    }

    static Object[] html(String title, String body) {
        return new Object[]{"text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>").getBytes(UTF_8)};
    }

    /**
     * These bytes are both served and hashed for the metadata checksum.
     */
    static byte[] meta(S s) {
        StringBuilder b = new StringBuilder("title=" + s.name + "\nlength=" + s.length + "\n");
        for (String[] g : s.singers) b.append("singer=").append(g[0]).append(',').append(g[1]).append('\n');
        return b.toString().getBytes(UTF_8);
    }

    // 16 kHz mono 16-bit PCM with a 44-byte header; the tone steps through hz every half second.
    static byte[] wav(int ms, int... hz) {
        // 16 samples per millisecond: 3000 ms gives 48000 samples and a 96044-byte file.
        int n = ms * 16;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes(ISO_8859_1)).putInt(2 * n);
        // Every 8000 samples (half a second) takes the next tone, wrapping: three tones over 3 s
        // play a, b, c, a, b, c; amplitude 6000 stays well within 16 bits.
        for (int i = 0; i < n; i++) b.putShort((short) (6000 * Math.sin(2 * Math.PI * hz[i / 8000 % hz.length] * i / 16000.0)));
        return b.array();
    }

    /**
     * STORED keeps bytes uncompressed, and ZipOutputStream requires size and CRC set before
     * putNextEntry.
     */
    static byte[] zip(Object... e) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            for (int i = 0; i < e.length; i += 2) {
                byte[] b = (byte[]) e[i + 1];
                CRC32 crc = new CRC32();
                crc.update(b);
                ZipEntry ze = new ZipEntry((String) e[i]);
                ze.setMethod(ZipEntry.STORED);
                ze.setSize(b.length);
                ze.setCrc(crc.getValue());
                z.putNextEntry(ze);
                z.write(b);
                z.closeEntry();
            }
        }
        return o.toByteArray();
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage i = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) i.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(i, "png", o);
        return o.toByteArray();
    }
}
