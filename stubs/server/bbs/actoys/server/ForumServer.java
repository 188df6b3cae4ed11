// Stand-in for the forum's remote HTTP API (the server behind ApiRequest's base address): every
// endpoint the app calls, answered from data kept in memory (Forum), seeded from forum.json.
package bbs.actoys.server;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class ForumServer {
    /** Paths whose request classes call signature(params, key). */
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("/authent/email", "/authent/mobile",
            "/authent/realname", "/forum/addfavorites", "/forum/delfavorites", "/global/feedback",
            "/global/sendsms", "/global/sendemail", "/global/upload", "/thread/addfavorites",
            "/thread/delfavorites", "/thread/save", "/thread/replaysave", "/thread/post", "/thread/reply",
            "/thread/uploadattachs", "/account/addattention", "/account/cancelattention",
            "/account/checkgetpsd", "/account/register", "/account/userinfosave"));

    private final Forum forum;
    private NanoHTTPD http;

    public ForumServer() throws Exception {
        InputStream in = ForumServer.class.getResourceAsStream("forum.json");
        if (in == null)
            in = new FileInputStream(new File(System.getProperty("forum.seed", "stubs/server/bbs/actoys/server/forum.json")));
        try (InputStream seed = in) {
            forum = new Forum(new JSONObject(new String(read(seed), StandardCharsets.UTF_8)));
        }
    }

    /** Starts from the given seed text, in forum.json's form. */
    public ForumServer(String seed) throws Exception {
        forum = new Forum(new JSONObject(seed));
    }

    /** Starts on a free port and returns it. */
    public int start() throws IOException {
        return start(0);
    }

    public int start(int port) throws IOException {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return ForumServer.this.serve(session);
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return getPort();
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    /** The last SMS or e-mail code sent to this mobile number or address, or null. */
    public String lastCode(String mobileOrEmail) {
        synchronized (forum) {
            return forum.lastCodes.get(mobileOrEmail);
        }
    }

    /** The push client id the user's latest login sent, or null. */
    public String clientId(String username) {
        synchronized (forum) {
            return forum.clientIds.get(username);
        }
    }

    /** The feedback texts received, oldest first. */
    public List<String> feedback() {
        synchronized (forum) {
            return new ArrayList<>(forum.feedback);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** MD5 of the text fields sorted by name as name=value joined with &amp;, then the token. */
    private static String signature(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet())
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        String token = fields.get("token");
        return md5(sb + (token == null ? "" : token));
    }

    private static NanoHTTPD.Response reply(NanoHTTPD.Response.Status status, String code, String message, Object data) {
        JSONObject o = Forum.obj("code", code, "message", message);
        if (data != null) Forum.put(o, "data", data);
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=UTF-8", o.toString());
    }

    /** Splits a multipart body (bytes kept one char each) into text fields and files. */
    private static void multipart(String body, String boundary, Map<String, String> fields,
            Map<String, Forum.Upload> files) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            byte[] data = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.put(name.group(1), new Forum.Upload(file.group(1), data));
            else fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String path = session.getUri();
        try {
            String type = session.getHeaders().get("content-type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            boolean multipart = type != null && type.startsWith("multipart/") && boundary.find();
            if (!multipart && session.getMethod() == NanoHTTPD.Method.POST) session.parseBody(new HashMap<String, String>());
            @SuppressWarnings("deprecation")
            Map<String, String> fields = new HashMap<>(session.getParms());
            Map<String, Forum.Upload> files = new HashMap<>();
            if (multipart) {
                byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
                new DataInputStream(session.getInputStream()).readFully(body);
                multipart(new String(body, StandardCharsets.ISO_8859_1), boundary.group(1), fields, files);
            }
            String host = session.getHeaders().get("host");
            Forum.Req req = new Forum.Req(fields, files, "http://" + (host == null ? "localhost:" + getPort() : host));
            synchronized (forum) {
                byte[] file = forum.files.get(path);
                if (file != null) {
                    String mime = URLConnection.guessContentTypeFromName(path);
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                            mime == null ? "application/vnd.android.package-archive" : mime,
                            new ByteArrayInputStream(file), file.length);
                }
                String signature = fields.remove("signature");
                if (signature == null ? SIGNED.contains(path) : !signature.equalsIgnoreCase(signature(fields)))
                    return reply(NanoHTTPD.Response.Status.OK, Forum.BAD_SIGNATURE, "Bad signature", null);
                return reply(NanoHTTPD.Response.Status.OK, "0", "OK", forum.handle(path, req));
            }
        } catch (Forum.ApiError e) {
            return reply(NanoHTTPD.Response.Status.OK, e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return reply(NanoHTTPD.Response.Status.INTERNAL_ERROR, Forum.FAILED, String.valueOf(e), null);
        }
    }

    /** Runs the stand-in on the port given (default 8080, the app's dev_port) until killed. */
    public static void main(String[] args) throws Exception {
        ForumServer server = new ForumServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forum stand-in on http://localhost:" + port);
        Thread.currentThread().join();
    }
}
