/*
 * Stand-in for the app's own server (VolleyClient's base address .../soltetor) and for the Qiniu cloud
 * storage that the upload SDK sends files to. A small HTTP server on 127.0.0.1 with in-memory state,
 * seeded from seed.json beside this file; the tests and the start command run it, main runs it alone.
 */
package stubserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final String ROOT = "/soltetor";
    private static final String JSON = "application/json; charset=utf-8";
    // Characters the app sends raw in GET queries that HttpServer refuses in a request line (with
    // every byte above 0x7e and every control byte)
    private static final String UNSAFE = "\"<>\\^`{|}";

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Internal.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
    private final HttpServer http;
    private final ServerSocket front;
    private final String host;
    private int seq = 1000;

    private List<Column> columns;
    private List<Banner> banners;
    private List<Focus> focuses;       // all lists newest first
    private List<Comment> comments;
    private List<Tweet> tweets;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, List<FavoriteFocus>> favorites = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8989);
        System.out.println("stub server: " + server.baseUrl());
        Thread.currentThread().join();
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(LOOPBACK, port));
        host = "http://127.0.0.1:" + front.getLocalPort();
        load();
        Thread t = new Thread(this::accept, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    public String baseUrl() {
        return host + ROOT;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
    }

    private void load() throws IOException {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            text = new String(in.readAllBytes(), UTF_8);
        }
        Seed seed = gson.fromJson(text.replace("{host}", host), Seed.class);
        columns = seed.columns;
        banners = seed.banners;
        focuses = seed.focus;
        comments = seed.comments;
        tweets = seed.tweets;
        for (User u : seed.users) {
            users.put(u.id, u);
        }
        for (Focus f : focuses) {
            f.h5Url = host + "/h5/" + f.id + ".html";
        }
        for (Comment c : comments) {
            if (c.type == 1) {
                focus(c.typeId).comments++;
            } else if (c.type == 3) {
                tweet(c.typeId).commentCount++;
            }
        }
    }

    // ---- HTTP plumbing

    // HttpServer refuses raw UTF-8 bytes (and spaces, quotes...) in the request target, which a client
    // may send unencoded (the app encodes its GET values). A front socket escapes them in each request
    // line and relays the connection; every reply closes its connection, so each request line passes here.
    private void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                Thread t = new Thread(() -> relay(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;     // closed by stop()
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket back = new Socket(LOOPBACK, http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = back.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) {
                line.write(b);
            }
            out.write(escapeRequestLine(new String(line.toByteArray(), ISO_8859_1)).getBytes(ISO_8859_1));
            out.write('\n');
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(out);
                    back.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            up.setDaemon(true);
            up.start();
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static boolean unsafe(int c) {
        return c <= 0x20 || c > 0x7e || UNSAFE.indexOf(c) >= 0;
    }

    /** "GET /a?b=训 练 HTTP/1.1" (one char per byte) -> "GET /a?b=%E8%AE%AD%20%E7%BB%83 HTTP/1.1" */
    private static String escapeRequestLine(String line) {
        int a = line.indexOf(' '), b = line.lastIndexOf(' ');
        if (b <= a) {
            return line;
        }
        StringBuilder sb = new StringBuilder(line.substring(0, a + 1));
        for (char c : line.substring(a + 1, b).toCharArray()) {
            sb.append(unsafe(c) ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return sb.append(line.substring(b)).toString();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        String raw = post ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                String k = kv.substring(0, i), v = kv.substring(i + 1);
                p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
            }
        }
        return p;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/storage/upload")) {
                upload(ex);
            } else if (path.startsWith("/h5/")) {
                page(ex, path.substring("/h5/".length()).replace(".html", ""));
            } else if (path.startsWith(ROOT + "/")) {
                reply(ex, 200, "ok", api(path.substring(ROOT.length()), params(ex)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (ApiError e) {
            reply(ex, e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 50000, "服务器开小差了，请稍后再试", null);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-cache");
        h.set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void reply(HttpExchange ex, int code, String message, Object data) throws IOException {
        JsonObject o = obj("code", code, "message", message);
        if (data != null) {
            o.add("data", gson.toJsonTree(data));
        }
        send(ex, 200, JSON, gson.toJson(o).getBytes(UTF_8));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], (String) v);
            }
        }
        return o;
    }

    // ---- storage (Qiniu stand-in) and pages

    private void upload(HttpExchange ex) throws IOException {
        // The file arrives as the raw request body, with the token in an "UpToken" Authorization
        // header and the key in X-Key; Qiniu's form upload instead takes a multipart body with
        // token, key and file fields.
        byte[] body = ex.getRequestBody().readAllBytes();
        Headers h = ex.getRequestHeaders();
        String auth = h.getFirst("Authorization");
        String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : "";
        // the whole upload_token or its secret part (before the first ':')
        if (!uploadTokens.contains(token.split(":", 2)[0])) {
            send(ex, 401, JSON, gson.toJson(obj("error", "bad token")).getBytes(UTF_8));
            return;
        }
        String type = h.getFirst("Content-Type") != null ? h.getFirst("Content-Type") : "application/octet-stream";
        String key = h.getFirst("X-Key");
        if (key == null || key.isEmpty()) {
            // Qiniu names a file sent without a key by its content hash; here it gets a random
            // UUID plus an extension taken from the Content-Type, so image/png gives "<uuid>.png"
            // and an unlisted type gives no extension.
            key = UUID.randomUUID() + (type.startsWith("image/jpeg") ? ".jpg" : type.startsWith("image/png") ? ".png"
                    : type.startsWith("video/mp4") ? ".mp4" : "");
        }
        files.put(key, body);
        fileTypes.put(key, type);
        // Qiniu's default reply also carries the file's hash; this one carries only the key.
        send(ex, 200, JSON, gson.toJson(obj("key", key)).getBytes(UTF_8));
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] body = files.get(key);
        String type = fileTypes.get(key);
        if (body == null && key.startsWith("seed/") && key.endsWith(".png")) {
            body = placeholder(key);    // seed images: a plain colour block
            type = "image/png";
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, type, body);
        }
    }

    private static byte[] placeholder(String key) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[320 * 180];
        Arrays.fill(px, java.awt.Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.4f, 0.85f));
        img.setRGB(0, 0, 320, 180, px, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The h5 page of a news item: title, time, image, content and a soltetor:// link where the seed has one. */
    private void page(HttpExchange ex, String id) throws IOException {
        Focus f = focus(id);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(f.title)).append("</title></head><body>")
                .append("<h2>").append(esc(f.title)).append("</h2><p>").append(f.createTime).append("</p>");
        if (!empty(f.imageUrl)) {
            h.append("<img src=\"").append(f.imageUrl).append("\" style=\"width:100%\">");
        }
        for (String para : f.content.split("\n")) {
            h.append("<p>").append(esc(para)).append("</p>");
        }
        if (f.link != null) {
            h.append("<p>相关阅读：<a href=\"soltetor://focusDetails?id=").append(f.link).append("\">")
                    .append(esc(focus(f.link).title)).append("</a></p>");
        }
        send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- API

    private Object api(String path, Map<String, String> p) {
        switch (path) {
            case "/user/signup": return signup(p);
            case "/user/signin": return signin(p);
            case "/user/signin_by_oath": return signinByOath(p);
            case "/user/signout": auth(p).token = null; return null;
            case "/user/profile/details": return user(p.get("uid"));
            case "/user/profile/modify": return modifyProfile(auth(p), p);
            case "/user/account/list": return accounts(auth(p));
            case "/user/account/email/settings": return setEmail(auth(p), p);
            case "/user/account/bind": return bind(auth(p), p);
            case "/user/account/unbind": return unbind(auth(p), p);
            case "/focus/column/list": return columns;
            case "/focus/banner/list": return banners;
            case "/focus/list": return page(filter(focuses, f -> f.columnId.equals(p.get("column_id"))), f -> f.id, p);
            case "/focus/details": return focus(p.get("focus_id"));
            case "/focus/fav": return favFocus(auth(p), p.get("focus_id"));
            case "/favorite/focus/list": return page(favorites.getOrDefault(auth(p).id, new ArrayList<>()), f -> f.id, p);
            case "/comment/list": return commentList(p);
            case "/comment/publish": return publishComment(auth(p), p);
            case "/comment/reply": return replyComment(auth(p), p);
            case "/comment/thumb_up": return thumb(auth(p), comment(p.get("comment_id")), true);
            case "/comment/thumb_down": return thumb(auth(p), comment(p.get("comment_id")), false);
            case "/tweet/list": return page(tweets, t -> t.id, p).stream().map(this::withUser).collect(Collectors.toList());
            case "/tweet/details": return withUser(tweet(p.get("tweet_id")));
            case "/tweet/publish": return publishTweet(auth(p), p);
            case "/tweet/fav": return favTweet(auth(p), tweet(p.get("tweet_id")));
            case "/tweet/is_fav": return isFavTweet(auth(p), p.get("tweet_id"));
            case "/message/new_count": return newCount(auth(p));
            case "/message/thumbup/list": return messages(auth(p), "thumbup", p);
            case "/message/reply/list": return messages(auth(p), "reply", p);
            case "/qiniu/upload_token": return uploadToken(p.get("data_type"));
            default: throw new ApiError(40400, "接口不存在");
        }
    }

    private User auth(Map<String, String> p) {
        User u = users.get(p.get("uid"));
        if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
            throw new ApiError(50011, "登录已过期，请重新登录");
        }
        return u;
    }

    private JsonObject signedIn(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.addProperty("token", u.token);
        return o;
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = nextId();
        u.nickname = nickname;
        u.joinTime = now();
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Object signup(Map<String, String> p) {
        String email = req(p, "email"), pwd = req(p, "pwd"), nickname = req(p, "nickname");
        int position = num(p.get("position"));
        if (byEmail(email) != null) {
            throw new ApiError(40901, "邮箱已被注册");
        }
        User u = newUser(nickname);
        u.email = email;
        u.pwd = pwd;
        u.position = position;
        return signedIn(u);
    }

    private Object signin(Map<String, String> p) {
        User u = byEmail(p.get("email"));
        if (u == null || !u.pwd.equalsIgnoreCase(p.get("pwd"))) {
            throw new ApiError(40101, "邮箱或密码错误");
        }
        return signedIn(u);
    }

    /** Finds or creates the user bound to that platform account (1 QQ, 2 WeChat, 3 Weibo). */
    private Object signinByOath(Map<String, String> p) {
        String platform = platform(p.get("platform")), openId = req(p, "uid");
        User u = users.values().stream().filter(x -> openId.equals(x.accounts.get(platform))).findFirst().orElse(null);
        if (u == null) {
            // the one GET value the app encodes itself as well (before the query is encoded)
            u = newUser(URLDecoder.decode(p.getOrDefault("nickname", ""), UTF_8));
            u.avatarUrl = p.get("avatar_url");
            String g = String.valueOf(p.get("gender"));
            u.gender = g.equals("m") || g.equals("1") || g.equals("男") ? 1 : g.equals("f") || g.equals("2") || g.equals("女") ? 2 : 0;
            u.accounts.put(platform, openId);
        }
        return signedIn(u);
    }

    private Object modifyProfile(User u, Map<String, String> p) {
        if ("".equals(p.get("nickname"))) {
            throw new ApiError(40001, "昵称不能为空");
        }
        boolean changed = false;
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                case "nickname" -> u.nickname = v;
                case "slogon" -> u.slogon = v;
                case "avatar_url" -> u.avatarUrl = v;
                case "gender" -> u.gender = num(v);
                case "age" -> u.age = v;
                case "position" -> u.position = num(v);
                case "area" -> u.area = v;
                case "height" -> u.height = v;
                case "weight" -> u.weight = v;
                case "foot_size" -> u.footSize = v;
                case "uniform_number" -> u.uniformNumber = v;
                case "vertical_bounce" -> u.verticalBounce = v;
                case "runup_bounce" -> u.runupBounce = v;
                default -> {
                    continue;
                }
            }
            changed = true;
        }
        if (!changed) {
            throw bad();
        }
        return null;
    }

    /** Rows: type 0 email, 1 QQ, 2 WeChat, 3 Weibo; status 1 not set, 2 set. */
    private Object accounts(User u) {
        List<AccountInfo> rows = new ArrayList<>();
        rows.add(new AccountInfo(0, u.email == null ? 1 : 2, u.email));
        for (int t = 1; t <= 3; t++) {
            String a = u.accounts.get(String.valueOf(t));
            rows.add(new AccountInfo(t, a == null ? 1 : 2, a));
        }
        return rows;
    }

    private Object setEmail(User u, Map<String, String> p) {
        String email = req(p, "email"), pwd = req(p, "pwd");
        User other = byEmail(email);
        if (other != null && other != u) {
            throw new ApiError(40901, "邮箱已被注册");
        }
        u.email = email;
        u.pwd = pwd;
        return null;
    }

    private Object bind(User u, Map<String, String> p) {
        String type = platform(p.get("account_type")), account = req(p, "account");
        if (users.values().stream().anyMatch(x -> x != u && account.equals(x.accounts.get(type)))) {
            throw new ApiError(40902, "该账号已绑定其他用户");
        }
        u.accounts.put(type, account);
        return null;
    }

    private Object unbind(User u, Map<String, String> p) {
        String type = platform(p.get("account_type"));
        if (!u.accounts.containsKey(type)) {
            throw new ApiError(40002, "该账号未绑定");
        }
        if (u.email == null && u.accounts.size() == 1) {
            throw new ApiError(40003, "请至少保留一种登录方式");
        }
        u.accounts.remove(type);
        return null;
    }

    private Object favFocus(User u, String focusId) {
        Focus f = focus(focusId);
        List<FavoriteFocus> list = favorites.computeIfAbsent(u.id, k -> new ArrayList<>());
        if (list.stream().anyMatch(x -> x.id.equals(f.id))) {
            throw new ApiError(40903, "已经收藏过了");
        }
        FavoriteFocus fav = new FavoriteFocus();
        fav.id = f.id;
        fav.imageUrl = f.imageUrl;
        fav.title = f.title;
        fav.createTime = now();
        fav.jumpUrl = "soltetor://focusDetails?id=" + f.id;
        list.add(0, fav);
        f.favorites++;
        return null;
    }

    /** Types 1 news, 2 equipment, 3 tweet. uid (optional; the app sends none) sets is_liked / is_disliked. */
    private Object commentList(Map<String, String> p) {
        int type = num(p.get("type"));
        String typeId = p.get("type_id"), me = p.get("uid");
        if (type < 1 || type > 3) {
            throw bad();
        }
        List<Comment> all = filter(comments, c -> c.type == type && c.typeId.equals(typeId));
        for (Comment c : all) {
            c.nickname = users.get(c.uid).nickname;
            c.avatarUrl = users.get(c.uid).avatarUrl;
            c.isLiked = c.likers.contains(me);
            c.isDisliked = c.dislikers.contains(me);
            for (Subcomment s : c.subList) {
                s.aNickname = users.get(s.aUid).nickname;
                s.bNickname = s.bUid == null ? null : users.get(s.bUid).nickname;
            }
        }
        // hot: the three most liked, on the first page only
        List<Comment> hot = lastId(p).isEmpty() ? all.stream().filter(c -> c.likes > 0)
                .sorted(Comparator.comparingInt(c -> -c.likes)).limit(3).collect(Collectors.toList()) : new ArrayList<>();
        JsonObject o = new JsonObject();
        o.add("hot_list", gson.toJsonTree(hot));
        o.add("all_list", gson.toJsonTree(page(all, c -> c.id, p)));
        o.addProperty("count", all.size());
        return o;
    }

    private Object publishComment(User u, Map<String, String> p) {
        int type = num(p.get("type"));
        String typeId = req(p, "type_id"), content = commentText(p);
        if (type == 1) {
            focus(typeId).comments++;
        } else if (type == 3) {
            tweet(typeId).commentCount++;
        } else if (type != 2) {
            throw bad();
        }
        Comment c = new Comment();
        c.id = nextId();
        c.uid = u.id;
        c.type = type;
        c.typeId = typeId;
        c.content = content;
        c.createTime = now();
        comments.add(0, c);
        return null;
    }

    /** b_uid: the reply answers that user (a reply under the comment), else the comment's author. */
    private Object replyComment(User u, Map<String, String> p) {
        Comment c = comment(p.get("comment_id"));
        String content = commentText(p);
        User b = p.containsKey("b_uid") ? user(p.get("b_uid")) : null;
        Subcomment s = new Subcomment();
        s.parentId = c.id;
        s.aUid = u.id;
        s.bUid = b == null ? null : b.id;
        s.content = content;
        c.subList.add(s);
        notify(b != null ? b : users.get(c.uid), u, c, "reply", content);
        return null;
    }

    private Object thumb(User u, Comment c, boolean up) {
        if (!(up ? c.likers : c.dislikers).add(u.id)) {
            throw new ApiError(up ? 40904 : 40905, up ? "已经赞过了" : "已经踩过了");
        }
        if (up) {
            c.likes++;
            notify(users.get(c.uid), u, c, "thumbup", null);
        } else {
            c.dislikes++;
        }
        return null;
    }

    /** A like or a reply to someone's comment becomes a message of that person. */
    private void notify(User owner, User actor, Comment c, String kind, String reply) {
        if (owner == actor) {
            return;
        }
        Message m = new Message();
        m.id = nextId();
        m.owner = owner.id;
        m.kind = kind;
        m.uid = actor.id;
        m.nickname = actor.nickname;
        m.avatarUrl = actor.avatarUrl;
        m.createTime = now();
        m.originalDigest = c.content;
        m.originalUrl = c.type == 1 ? "soltetor://focusDetails?id=" + c.typeId : "soltetor://messageList?type=" + kind;
        m.reply = reply;
        messages.add(0, m);
        if (kind.equals("thumbup")) {
            owner.newThumbups++;
        } else {
            owner.newReplies++;
        }
    }

    private Object messages(User u, String kind, Map<String, String> p) {
        if (kind.equals("thumbup")) {
            u.newThumbups = 0;
        } else {
            u.newReplies = 0;
        }
        return page(filter(messages, m -> m.owner.equals(u.id) && m.kind.equals(kind)), m -> m.id, p);
    }

    private Object newCount(User u) {
        return obj("new_thumbup_count", u.newThumbups, "new_reply_count", u.newReplies);
    }

    private Object publishTweet(User u, Map<String, String> p) {
        if (empty(p.get("content")) && empty(p.get("video_url"))) {
            throw bad();
        }
        Tweet t = new Tweet();
        t.id = nextId();
        t.uid = u.id;
        t.content = p.get("content");
        t.videoUrl = p.get("video_url");
        t.videoImageUrl = p.get("video_image_url");
        t.location = p.get("location");
        t.createTime = now();
        tweets.add(0, t);
        return null;
    }

    private Object favTweet(User u, Tweet t) {
        if (!t.favers.add(u.id)) {
            throw new ApiError(40903, "已经收藏过了");
        }
        t.thumbupCount++;
        return null;
    }

    private Object isFavTweet(User u, String tweetId) {
        Tweet t = tweets.stream().filter(x -> x.id.equals(tweetId)).findFirst().orElse(null);
        return obj("is_fav", t != null && t.favers.contains(u.id));
    }

    private Tweet withUser(Tweet t) {
        t.user = users.get(t.uid);
        return t;
    }

    /** data_type 1 image, 2 video. The token is "<secret>:<upload url>"; files are served under bucket_domain + key. */
    private Object uploadToken(String dataType) {
        if (!"1".equals(dataType) && !"2".equals(dataType)) {
            throw bad();
        }
        String secret = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.add(secret);
        return obj("upload_token", secret + ":" + host + "/storage/upload", "bucket_domain", host + "/files/");
    }

    // ---- helpers

    private Focus focus(String id) {
        return find(focuses, f -> f.id.equals(id), 40402, "资讯不存在");
    }

    private Comment comment(String id) {
        return find(comments, c -> c.id.equals(id), 40403, "评论不存在");
    }

    private Tweet tweet(String id) {
        return find(tweets, t -> t.id.equals(id), 40404, "动态不存在");
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(40401, "用户不存在");
        }
        return u;
    }

    private static <T> T find(List<T> list, Predicate<T> test, int code, String message) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        throw new ApiError(code, message);
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static String lastId(Map<String, String> p) {
        String last = p.getOrDefault("last_id", "");
        return last.equals("null") ? "" : last;
    }

    /** The batch items after last_id ("" = from the start). */
    private static <T> List<T> page(List<T> list, Function<T, String> id, Map<String, String> p) {
        String last = lastId(p);
        int from = 0;
        if (!last.isEmpty()) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (id.apply(list.get(i)).equals(last)) {
                    from = i + 1;
                }
            }
        }
        int batch = p.containsKey("batch") ? num(p.get("batch")) : 20;
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + batch)));
    }

    private static String commentText(Map<String, String> p) {
        String content = p.getOrDefault("content", "");
        if (content.isEmpty() && empty(p.get("audio_url"))) {
            throw bad();
        }
        return content;
    }

    private static String platform(String type) {
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            throw bad();
        }
        return type;
    }

    private static String req(Map<String, String> p, String key) {
        if (empty(p.get(key))) {
            throw bad();
        }
        return p.get(key);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw bad();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static ApiError bad() {
        return new ApiError(40001, "参数错误");
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---- data: JSON names are the app's models' (snake_case); @Internal fields never go out

    @Retention(RetentionPolicy.RUNTIME)
    @interface Internal {
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Seed {
        List<Column> columns;
        List<Banner> banners;
        List<Focus> focus;
        List<User> users;
        List<Tweet> tweets;
        List<Comment> comments;
    }

    static class Column {
        String id, name;
    }

    static class Banner {
        String title, imageUrl, jumpUrl;
    }

    static class Focus {
        String id, title, imageUrl, h5Url, createTime;
        int favorites, comments, contentType;
        @Internal String columnId, content, link;
    }

    static class User {
        String id, nickname, avatarUrl, age, area, slogon, height, weight, footSize, uniformNumber,
                verticalBounce, runupBounce, joinTime;
        int gender, position;
        @Internal String token, email, pwd;
        @Internal Map<String, String> accounts = new HashMap<>();  // account_type -> account there
        @Internal int newThumbups, newReplies;
    }

    static class Comment {
        String id, uid, nickname, avatarUrl, createTime, content;
        int likes, dislikes;
        boolean isLiked, isDisliked;
        List<Subcomment> subList = new ArrayList<>();
        @Internal int type;
        @Internal String typeId;
        @Internal Set<String> likers = new HashSet<>(), dislikers = new HashSet<>();
    }

    static class Subcomment {
        String parentId, aUid, aNickname, bNickname, content;
        @Internal String bUid;
    }

    static class Tweet {
        String id, content, videoUrl, videoImageUrl, location, createTime;
        User user;
        int thumbupCount, commentCount;
        @Internal String uid;
        @Internal Set<String> favers = new HashSet<>();
    }

    static class Message {
        String id, uid, nickname, avatarUrl, createTime, originalDigest, originalUrl, reply;
        @Internal String owner, kind;
    }

    static class FavoriteFocus {
        String id, imageUrl, title, createTime, jumpUrl;
    }

    static class AccountInfo {
        int type, status;
        String account;

        AccountInfo(int type, int status, String account) {
            this.type = type;
            this.status = status;
            this.account = account;
        }
    }
}
