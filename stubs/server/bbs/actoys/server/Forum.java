package bbs.actoys.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/**
 * The forum's data, kept in memory, and what each API path does with it. ForumServer parses the
 * HTTP request into a Req and wraps the returned data in the reply envelope.
 */
class Forum {
    static final String NOT_LOGGED_IN = "-1", FAILED = "1", BAD_SIGNATURE = "2";
    private static final int PAGE = 10, HOME = 5;

    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** One request: its text fields, uploaded files by field name, and this server's base URL. */
    static class Req {
        final Map<String, String> p;
        final Map<String, Upload> files;
        final String base;

        Req(Map<String, String> p, Map<String, Upload> files, String base) {
            this.p = p;
            this.files = files;
            this.base = base;
        }

        String s(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        String need(String name, String message) throws ApiError {
            String v = s(name);
            if (v.isEmpty()) throw new ApiError(FAILED, message);
            return v;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(s("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    static class Board {
        String fid, name, parent, intros;
        int order;
        boolean bargain;
        JSONObject types;
    }

    static class User {
        String uid, username, mobile, password, email = "", portrait = "", sex = "0", domicile = "",
                birthday = "0000-00-00", sign = "", authent = "0";
        boolean mobileOk, emailOk;
        long joined, lastLogin;
        final Set<String> following = new LinkedHashSet<>(), boardFavs = new LinkedHashSet<>(),
                threadFavs = new LinkedHashSet<>();
    }

    static class Topic {
        String tid, fid, uid, subject, type;
        long date, active;
        int hits;
        JSONArray content;
    }

    static class Reply {
        String pid, tid, uid;
        long date;
        JSONArray content;
    }

    static class Notice {
        String mid, uid, title;
        long date;
        boolean read;
        JSONArray content;
    }

    static class Attachment {
        String aid, url;
        int width, height;
    }

    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), resetTokens = new HashMap<>(),
            codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** The push client id each user's latest login sent, by user name. */
    final Map<String, String> clientIds = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Reply> replies = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    /** Everything served back by path: uploaded images and the app download. */
    final Map<String, byte[]> files = new HashMap<>();
    private final String version, download;
    private final Random random = new Random();
    private int seq = 1000;

    Forum(JSONObject seed) throws Exception {
        JSONArray list = seed.getJSONArray("boards");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Board b = new Board();
            b.fid = o.getString("fid");
            b.name = o.getString("forumname");
            b.parent = o.getString("parentid");
            b.intros = o.optString("intros");
            b.order = o.optInt("vieworder");
            b.bargain = o.optBoolean("bargain");
            b.types = o.optJSONObject("topictype");
            boards.put(b.fid, b);
        }
        JSONObject v = seed.getJSONObject("version");
        version = v.getString("version");
        download = "/download/" + v.getString("file");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes("UTF-8"));
        }
        files.put(download, apk.toByteArray());
    }

    Object handle(String path, Req r) throws Exception {
        switch (path) {
            case "/global/sendsms": return sendSms(r);
            case "/global/sendemail": return sendEmail(r);
            case "/account/register": return register(r);
            case "/account/login": return login(r);
            case "/account/checkgetpsd": return checkGetPsd(r);
            case "/account/resetpsd": return resetPsd(r);
            case "/account/personalinfo": return userInfo(user(r));
            case "/account/userinfo": return userInfo(other(r.s("uid")));
            case "/account/userinfosave": return saveUserInfo(r);
            case "/account/authinfo": return authInfo(user(r));
            case "/authent/mobile": return authMobile(r);
            case "/authent/email": return authEmail(r);
            case "/authent/realname": return authRealName(r);
            case "/account/addattention": return attention(r, true);
            case "/account/cancelattention": return attention(r, false);
            case "/account/myattentions": return following(user(r));
            case "/account/myfans": return fans(user(r));
            case "/account/mythreads": return myThreads(r.s("uid"));
            case "/account/myreply": return myReplies(r.s("uid"));
            case "/forum/list": return boardList();
            case "/forum/view": return boardJson(board(r.s("fid")));
            case "/forum/favorites": return favoriteBoards(user(r));
            case "/forum/addfavorites": return favoriteBoard(r, true);
            case "/forum/delfavorites": return favoriteBoard(r, false);
            case "/thread/post": return newThread(r);
            case "/thread/save": return saveThread(r);
            case "/thread/view": return viewThread(r);
            case "/thread/viewreplay": return viewReplies(r);
            case "/thread/reply": return reply(r);
            case "/thread/replaysave": return saveReply(r);
            case "/thread/threadnotices": return replyNotices(r);
            case "/thread/forumlist": return forumList(r);
            case "/thread/typelist": return typeList(r);
            case "/thread/search": return search(r);
            case "/thread/favorites": return favoriteThreads(user(r));
            case "/thread/addfavorites": return favoriteThread(r, true);
            case "/thread/delfavorites": return favoriteThread(r, false);
            case "/thread/uploadattachs": return uploadAttachments(r);
            case "/global/upload": return upload(r);
            case "/global/home": return home();
            case "/global/version": return version(r);
            case "/global/feedback": return feedback(r);
            case "/msg/notice": return noticeList(r);
            case "/msg/view": return viewNotice(r);
            default: throw new ApiError(FAILED, "No such path: " + path);
        }
    }

    // ---- helpers

    static JSONObject obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m);
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String id() {
        return String.valueOf(++seq);
    }

    private User user(Req r) throws ApiError {
        String uid = tokens.get(r.s("token"));
        if (uid == null) throw new ApiError(NOT_LOGGED_IN, "Please log in");
        return users.get(uid);
    }

    private User optUser(Req r) {
        String uid = tokens.get(r.s("token"));
        return uid == null ? null : users.get(uid);
    }

    private User other(String uid) throws ApiError {
        User u = users.get(uid);
        if (u == null) throw new ApiError(FAILED, "No such user");
        return u;
    }

    private User find(String account) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(account) || u.mobile.equals(account)
                    || u.emailOk && u.email.equalsIgnoreCase(account)) return u;
        return null;
    }

    private Board board(String fid) throws ApiError {
        Board b = boards.get(fid);
        if (b == null) throw new ApiError(FAILED, "No such board");
        return b;
    }

    private Topic topic(String tid) throws ApiError {
        Topic t = topics.get(tid);
        if (t == null) throw new ApiError(FAILED, "No such thread");
        return t;
    }

    private String token(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    private void send(String kind, String type, String address) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(type + " " + address, code);
        lastCodes.put(address, code);
        System.out.println(kind + " to " + address + ": " + code);
    }

    private void checkCode(String type, String address, String captcha) throws ApiError {
        String code = codes.get(type + " " + address);
        if (code == null || !code.equals(captcha)) throw new ApiError(FAILED, "Wrong verification code");
        codes.remove(type + " " + address);
    }

    private void notice(User to, String title, String text) {
        Notice n = new Notice();
        n.mid = id();
        n.uid = to.uid;
        n.title = title;
        n.date = now();
        n.content = new JSONArray().put(obj("type", "text", "content", text));
        notices.add(n);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE;
        return from >= all.size() ? Collections.<T>emptyList()
                : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String s : ids.split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        return list;
    }

    // ---- accounts

    private Object sendSms(Req r) throws ApiError {
        String mobile = r.need("mobile", "Enter the mobile number"), type = r.s("type");
        User owner = find(mobile);
        if (type.equals("reg_captcha")) {
            if (owner != null) throw new ApiError(FAILED, "This mobile number is already registered");
        } else if (type.equals("getpsd_captcha")) {
            if (owner == null) throw new ApiError(FAILED, "No account uses this mobile number");
        } else if (type.equals("authmobile_captcha")) {
            User u = user(r);
            if (owner != null && owner != u) throw new ApiError(FAILED, "This mobile number is already in use");
        } else {
            throw new ApiError(FAILED, "Unknown SMS type");
        }
        send("SMS", type, mobile);
        return null;
    }

    private Object sendEmail(Req r) throws ApiError {
        String email = r.need("email", "Enter the e-mail address"), type = r.s("type");
        User owner = find(email);
        if (type.equals("getpsd_reset")) {
            if (owner == null) throw new ApiError(FAILED, "No account uses this e-mail address");
            send("E-mail", type, email);
            resetTokens.put(lastCodes.get(email), owner.uid);
        } else if (type.equals("authemail_captcha")) {
            User u = user(r);
            if (owner != null && owner != u) throw new ApiError(FAILED, "This e-mail address is already in use");
            send("E-mail", type, email);
        } else {
            throw new ApiError(FAILED, "Unknown e-mail type");
        }
        return null;
    }

    private JSONObject session(User u) {
        u.lastLogin = now();
        return obj("uid", u.uid, "token", token(u.uid), "username", u.username, "mobile", u.mobile,
                "regfrom", "1");
    }

    private Object register(Req r) throws ApiError {
        String name = r.need("username", "Enter a user name"), mobile = r.need("mobile", "Enter the mobile number");
        String password = r.need("password", "Enter a password");
        if (find(name) != null) throw new ApiError(FAILED, "This user name is taken");
        if (find(mobile) != null) throw new ApiError(FAILED, "This mobile number is already registered");
        checkCode("reg_captcha", mobile, r.s("captcha"));
        User u = new User();
        u.uid = id();
        u.username = name;
        u.mobile = mobile;
        u.password = password;
        u.joined = now();
        users.put(u.uid, u);
        notice(u, "Welcome to the forum", "Welcome, " + name + "! Say hello in any board.");
        return session(u);
    }

    private Object login(Req r) throws ApiError {
        User u = find(r.s("account"));
        if (u == null || !u.password.equals(r.s("password")))
            throw new ApiError(FAILED, "Wrong account or password");
        if (!r.s("cid").isEmpty()) clientIds.put(u.username, r.s("cid"));
        return session(u);
    }

    private Object checkGetPsd(Req r) throws ApiError {
        String mobile = r.s("mobile");
        checkCode("getpsd_captcha", mobile, r.s("captcha"));
        String token = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(token, find(mobile).uid);
        return obj("token", token);
    }

    private Object resetPsd(Req r) throws ApiError {
        String password = r.need("password", "Enter a password");
        User u = users.get(resetTokens.get(r.s("token")));
        if (u == null || !r.s("mobile").isEmpty() && !r.s("mobile").equals(u.mobile))
            throw new ApiError(FAILED, "This password reset has expired, start again");
        resetTokens.remove(r.s("token"));
        u.password = password;
        tokens.values().removeAll(Collections.singleton(u.uid));
        return null;
    }

    private JSONObject userInfo(User u) {
        int exp = 0;
        for (Topic t : topics.values()) if (t.uid.equals(u.uid)) exp += 5;
        for (Reply p : replies.values()) if (p.uid.equals(u.uid)) exp += 2;
        int level = 1 + exp / 50;
        return obj("sign", u.sign, "mobile", u.mobile, "email", u.email, "username", u.username,
                "birthday", u.birthday, "domicile", u.domicile, "alipay", "", "authent", u.authent,
                "portrait", u.portrait, "sex", u.sex,
                "level", obj("limit", level * 50, "experience", String.valueOf(exp), "level", level));
    }

    private Object saveUserInfo(Req r) throws ApiError {
        User u = user(r);
        if (r.p.containsKey("portrait")) u.portrait = r.s("portrait");
        if (r.p.containsKey("sex")) u.sex = r.s("sex");
        if (r.p.containsKey("domicile")) u.domicile = r.s("domicile");
        if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
        if (r.p.containsKey("sign")) u.sign = r.s("sign");
        return null;
    }

    private Object authInfo(User u) {
        return obj("mobile", u.mobileOk ? "1" : "0", "email", u.emailOk ? "1" : "0", "authent", u.authent,
                "alipay", "0");
    }

    private Object authMobile(Req r) throws ApiError {
        User u = user(r);
        String mobile = r.s("mobile");
        checkCode("authmobile_captcha", mobile, r.s("captcha"));
        u.mobile = mobile;
        u.mobileOk = true;
        return null;
    }

    private Object authEmail(Req r) throws ApiError {
        User u = user(r);
        String email = r.s("email");
        checkCode("authemail_captcha", email, r.s("captcha"));
        u.email = email;
        u.emailOk = true;
        return null;
    }

    private Object authRealName(Req r) throws ApiError {
        User u = user(r);
        String name = r.need("realname", "Enter your real name"), card = r.need("idcardno", "Enter the ID card number");
        r.need("idcardimgurl", "Upload a photo of the ID card");
        u.authent = "3";
        notice(u, "Real-name verification received",
                "We received the details for " + name + " (ID card " + card + ") and will review them.");
        return null;
    }

    private JSONObject otherUser(User u) {
        return obj("uid", u.uid, "icon", u.portrait, "username", u.username, "joindate", u.joined,
                "lastlogintime", u.lastLogin, "signature", u.sign);
    }

    private Object attention(Req r, boolean add) throws ApiError {
        User u = user(r), o = other(r.s("uid"));
        if (o == u) throw new ApiError(FAILED, "You cannot follow yourself");
        if (add) u.following.add(o.uid);
        else u.following.remove(o.uid);
        return null;
    }

    private Object following(User u) {
        JSONArray a = new JSONArray();
        for (String uid : u.following) a.put(otherUser(users.get(uid)));
        return a;
    }

    private Object fans(User u) {
        JSONArray a = new JSONArray();
        for (User f : users.values()) if (f.following.contains(u.uid)) a.put(otherUser(f));
        return a;
    }

    // ---- boards

    private JSONObject boardJson(Board b) {
        JSONObject o = obj("fid", b.fid, "forumname", b.name, "parentid", b.parent, "intros", b.intros,
                "icon", "", "allowpost", true, "allowread", true, "allowrp", true, "allowvisit", true,
                "vieworder", b.order);
        List<Topic> list = threadsIn(Collections.singleton(b.fid));
        if (!list.isEmpty()) {
            Topic t = list.get(0);
            put(o, "lastpost", new JSONArray(Arrays.asList(t.tid, t.subject, users.get(t.uid).username,
                    String.valueOf(t.active))));
        }
        return b.types == null ? o : put(o, "topictype", b.types);
    }

    private Object boardList() {
        JSONArray a = new JSONArray();
        for (Board b : boards.values()) a.put(boardJson(b));
        return a;
    }

    private Object favoriteBoards(User u) {
        JSONArray a = new JSONArray();
        for (String fid : u.boardFavs) a.put(boardJson(boards.get(fid)));
        return a;
    }

    private Object favoriteBoard(Req r, boolean add) throws ApiError {
        User u = user(r);
        if (add) u.boardFavs.add(board(r.s("fid")).fid);
        else u.boardFavs.removeAll(split(r.s("fids")));
        return null;
    }

    /** The boards given and every board under them. */
    private Set<String> withChildren(List<String> fids) {
        Set<String> all = new HashSet<>(fids);
        for (int size = 0; size != all.size(); ) {
            size = all.size();
            for (Board b : boards.values()) if (all.contains(b.parent)) all.add(b.fid);
        }
        return all;
    }

    /** Threads in the boards given, most recently active first. */
    private List<Topic> threadsIn(Set<String> fids) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (fids == null || fids.contains(t.fid)) list.add(t);
        Collections.sort(list, new Comparator<Topic>() {
            public int compare(Topic a, Topic b) {
                return Long.compare(b.active, a.active) != 0 ? Long.compare(b.active, a.active)
                        : Integer.parseInt(b.tid) - Integer.parseInt(a.tid);
            }
        });
        return list;
    }

    // ---- threads and replies

    private int replyCount(Topic t) {
        int n = 0;
        for (Reply p : replies.values()) if (p.tid.equals(t.tid)) n++;
        return n;
    }

    private int favCount(Topic t) {
        int n = 0;
        for (User u : users.values()) if (u.threadFavs.contains(t.tid)) n++;
        return n;
    }

    private JSONObject post(Topic t, boolean content) {
        User a = users.get(t.uid);
        Board b = boards.get(t.fid);
        JSONObject o = obj("fid", t.fid, "tid", t.tid, "subject", t.subject, "portrait", a.portrait,
                "author", a.username, "authorid", a.uid, "forumname", b.name, "type", t.type,
                "topictype", b.types == null ? "" : b.types.optString(t.type), "replies",
                String.valueOf(replyCount(t)), "hits", String.valueOf(t.hits), "frommob", "1",
                "postdate", t.date);
        return content ? put(o, "content", t.content) : o;
    }

    private JSONArray posts(List<Topic> list) {
        JSONArray a = new JSONArray();
        for (Topic t : list) a.put(post(t, false));
        return a;
    }

    private JSONObject replyJson(Reply p) {
        User a = users.get(p.uid);
        Topic t = topics.get(p.tid);
        return obj("pid", p.pid, "tid", p.tid, "fid", t.fid, "subject", t.subject, "authorid", a.uid,
                "author", a.username, "postdate", p.date, "ifcheck", true, "frommob", "1", "portrait",
                a.portrait, "content", p.content);
    }

    /** The text block, if any, then one images block per attachment id. */
    private JSONArray content(JSONObject quote, String text, String aids) throws ApiError {
        JSONArray a = new JSONArray();
        if (quote != null) a.put(quote);
        if (!text.isEmpty()) a.put(obj("type", "text", "content", text));
        for (String aid : split(aids)) {
            Attachment m = attachments.get(aid);
            if (m == null) throw new ApiError(FAILED, "Image " + aid + " was not uploaded");
            a.put(obj("type", "images", "url", m.url, "aid", m.aid, "width", m.width, "height", m.height));
        }
        if (a.length() == 0) throw new ApiError(FAILED, "Enter some content");
        return a;
    }

    private static String text(JSONArray content) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            JSONObject o = content.optJSONObject(i);
            if (o.optString("type").equals("text")) sb.append(sb.length() > 0 ? " " : "").append(o.optString("content"));
        }
        return sb.toString();
    }

    private Object newThread(Req r) throws ApiError {
        User u = user(r);
        Topic t = new Topic();
        t.fid = board(r.s("fid")).fid;
        t.subject = r.need("title", "Enter a title");
        t.content = content(null, r.s("content"), r.s("images"));
        t.type = r.s("type");
        t.tid = id();
        t.uid = u.uid;
        t.date = t.active = now();
        topics.put(t.tid, t);
        return obj("tid", t.tid);
    }

    private Object saveThread(Req r) throws ApiError {
        User u = user(r);
        Topic t = topic(r.s("tid"));
        if (!t.uid.equals(u.uid)) throw new ApiError(FAILED, "You can only edit your own threads");
        String fid = r.s("fid").isEmpty() ? t.fid : board(r.s("fid")).fid;
        t.subject = r.need("title", "Enter a title");
        t.content = content(null, r.s("content"), r.s("images"));
        t.fid = fid;
        t.type = r.s("type");
        return obj("tid", t.tid);
    }

    private Object viewThread(Req r) throws ApiError {
        Topic t = topic(r.s("tid"));
        t.hits++;
        return post(t, true);
    }

    private Object viewReplies(Req r) throws ApiError {
        Topic t = topic(r.s("tid"));
        List<Reply> list = new ArrayList<>();
        for (Reply p : replies.values()) if (p.tid.equals(t.tid)) list.add(p);
        JSONArray a = new JSONArray();
        for (Reply p : page(list, r.page())) a.put(replyJson(p));
        return a;
    }

    private Object reply(Req r) throws ApiError {
        User u = user(r);
        Topic t = topic(r.s("tid"));
        JSONObject quote = null;
        if (!r.s("pid").isEmpty()) {
            Reply q = replies.get(r.s("pid"));
            if (q == null || !q.tid.equals(t.tid)) throw new ApiError(FAILED, "No such reply");
            quote = obj("type", "quote", "content", "@" + users.get(q.uid).username + ": " + text(q.content));
        }
        Reply p = new Reply();
        p.content = content(quote, r.s("content"), r.s("images"));
        p.pid = id();
        p.tid = t.tid;
        p.uid = u.uid;
        p.date = t.active = now();
        replies.put(p.pid, p);
        return obj("pid", p.pid);
    }

    private Object saveReply(Req r) throws ApiError {
        User u = user(r);
        Reply p = replies.get(r.s("pid"));
        if (p == null || !p.tid.equals(r.s("tid"))) throw new ApiError(FAILED, "No such reply");
        if (!p.uid.equals(u.uid)) throw new ApiError(FAILED, "You can only edit your own replies");
        JSONObject quote = null, first = p.content.optJSONObject(0);
        if (r.s("quote").equals("1") && first.optString("type").equals("quote")) quote = first;
        p.content = content(quote, r.s("content"), r.s("images"));
        return obj("pid", p.pid);
    }

    private Object replyNotices(Req r) throws ApiError {
        User u = user(r);
        List<Reply> list = new ArrayList<>();
        for (Reply p : replies.values())
            if (!p.uid.equals(u.uid) && topics.get(p.tid).uid.equals(u.uid)) list.add(0, p);
        JSONArray a = new JSONArray();
        for (Reply p : page(list, r.page())) a.put(replyJson(p));
        return a;
    }

    private Object forumList(Req r) throws ApiError {
        return posts(page(threadsIn(withChildren(Collections.singletonList(board(r.s("fid")).fid))), r.page()));
    }

    private List<Topic> byType(List<Topic> all, String type) {
        List<Topic> list = new ArrayList<>();
        final Map<Topic, Integer> rank = new HashMap<>();
        for (Topic t : all) {
            int n = type.equals("last") ? Integer.parseInt(t.tid) : type.equals("hot") ? replyCount(t) : favCount(t);
            if (n < (type.equals("stick") ? 2 : 1)) continue;
            list.add(t);
            rank.put(t, type.equals("hot") ? n * 1000 + t.hits : n);
        }
        Collections.sort(list, new Comparator<Topic>() {
            public int compare(Topic a, Topic b) {
                return rank.get(b) - rank.get(a);
            }
        });
        return list;
    }

    /**
     * last: newest first; hot: threads with replies, most replied first; essence: threads
     * favourited by someone; stick (pinned): threads favourited by at least two users.
     */
    private Object typeList(Req r) {
        String type = r.s("type");
        if (!Arrays.asList("last", "hot", "essence", "stick").contains(type)) return new JSONArray();
        return posts(page(byType(threadsIn(withChildren(split(r.s("fids")))), type), r.page()));
    }

    private Object search(Req r) {
        String words = r.s("keywords").toLowerCase(Locale.ROOT);
        List<Topic> list = new ArrayList<>();
        if (!words.isEmpty())
            for (Topic t : byType(threadsIn(r.s("fid").isEmpty() ? null : withChildren(split(r.s("fid")))), "last"))
                if ((t.subject + " " + text(t.content)).toLowerCase(Locale.ROOT).contains(words)) list.add(t);
        return posts(page(list, r.page()));
    }

    private Object myThreads(String uid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (t.uid.equals(uid)) list.add(0, t);
        return posts(list);
    }

    private Object myReplies(String uid) {
        List<Topic> list = new ArrayList<>();
        for (Reply p : replies.values())
            if (p.uid.equals(uid)) {
                list.remove(topics.get(p.tid));
                list.add(0, topics.get(p.tid));
            }
        return posts(list);
    }

    private Object favoriteThreads(User u) {
        List<Topic> list = new ArrayList<>();
        for (String tid : u.threadFavs) if (topics.containsKey(tid)) list.add(topics.get(tid));
        return posts(list);
    }

    private Object favoriteThread(Req r, boolean add) throws ApiError {
        User u = user(r);
        if (add) u.threadFavs.add(topic(r.s("tid")).tid);
        else u.threadFavs.removeAll(split(r.s("tids")));
        return null;
    }

    // ---- uploads

    private String store(Req r, Upload f) {
        String name = f.name == null ? "" : f.name.toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        String path = "/files/" + id() + (dot >= 0 && dot > name.length() - 6 ? name.substring(dot) : ".jpg");
        files.put(path, f.bytes);
        return r.base + path;
    }

    private Object uploadAttachments(Req r) throws Exception {
        user(r);
        board(r.s("fid"));
        List<String> fields = new ArrayList<>(r.files.keySet());
        Collections.sort(fields, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        JSONArray a = new JSONArray();
        for (String field : fields) {
            Upload f = r.files.get(field);
            Attachment m = new Attachment();
            m.url = store(r, f);
            m.aid = id();
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(f.bytes));
            if (image != null) {
                m.width = image.getWidth();
                m.height = image.getHeight();
            }
            attachments.put(m.aid, m);
            a.put(obj("aid", m.aid, "error", f.bytes.length > 0 ? "false" : "Empty file"));
        }
        return a;
    }

    private Object upload(Req r) throws ApiError {
        user(r);
        if (!Arrays.asList("portrait", "authent").contains(r.s("type")))
            throw new ApiError(FAILED, "Unknown upload type");
        Upload f = r.files.get("uploadfile");
        if (f == null || f.bytes.length == 0) throw new ApiError(FAILED, "No image was uploaded");
        return obj("imageurl", store(r, f));
    }

    // ---- home, version, feedback, notices

    private Object home() {
        List<Topic> all = threadsIn(null), last = byType(all, "last");
        JSONArray carousel = new JSONArray(), bargain = new JSONArray();
        for (Topic t : last) {
            for (int i = 0; i < t.content.length() && carousel.length() < HOME; i++)
                if (t.content.optJSONObject(i).optString("type").equals("images")) {
                    carousel.put(obj("thumb", t.content.optJSONObject(i).optString("url"), "tid", t.tid));
                    break;
                }
            if (boards.get(t.fid).bargain && bargain.length() < HOME) bargain.put(post(t, false));
        }
        final Map<String, Integer> active = new HashMap<>();
        List<Board> leaves = new ArrayList<>();
        for (Board b : boards.values()) {
            active.put(b.fid, threadsIn(Collections.singleton(b.fid)).size());
            if (!b.parent.equals("0") && withChildren(Collections.singletonList(b.fid)).size() == 1) leaves.add(b);
        }
        Collections.sort(leaves, new Comparator<Board>() {
            public int compare(Board a, Board b) {
                int n = active.get(b.fid) - active.get(a.fid);
                return n != 0 ? n : a.order - b.order;
            }
        });
        JSONArray push = new JSONArray();
        for (Board b : leaves.subList(0, Math.min(6, leaves.size()))) push.put(obj("fid", b.fid, "forumname", b.name));
        JSONObject threads = obj("bargain", bargain, "hot", posts(top(byType(all, "hot"))), "last", posts(top(last)),
                "essence", posts(top(byType(all, "essence"))));
        return obj("carousel", carousel, "pushforums", push, "threads", threads);
    }

    private static List<Topic> top(List<Topic> list) {
        return list.subList(0, Math.min(HOME, list.size()));
    }

    private Object version(Req r) {
        boolean latest;
        try {
            latest = Float.parseFloat(r.s("version")) >= Float.parseFloat(version);
        } catch (NumberFormatException e) {
            latest = false;
        }
        return obj("latest", latest, "version", version, "download", r.base + download);
    }

    private Object feedback(Req r) throws ApiError {
        User u = user(r);
        String content = r.need("content", "Enter your feedback");
        feedback.add(content);
        System.out.println("Feedback from " + u.username + " (" + r.s("devices") + " " + r.s("version") + "): " + content);
        return null;
    }

    private JSONObject noticeJson(Notice n) {
        return obj("mid", n.mid, "uid", "0", "username", "System", "title", n.title, "posttime", n.date,
                "status", n.read ? "0" : "1");
    }

    private Object noticeList(Req r) throws ApiError {
        User u = user(r);
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) if (n.uid.equals(u.uid)) list.add(0, n);
        JSONArray a = new JSONArray();
        for (Notice n : page(list, r.page())) a.put(noticeJson(n));
        return a;
    }

    private Object viewNotice(Req r) throws ApiError {
        User u = user(r);
        for (Notice n : notices)
            if (n.mid.equals(r.s("mid")) && n.uid.equals(u.uid)) {
                n.read = true;
                return obj("msg", put(noticeJson(n), "content", n.content));
            }
        throw new ApiError(FAILED, "No such notice");
    }
}
