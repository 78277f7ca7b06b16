// Stand-in for the app's PHP backend (/collectionapp/*.php on the hosts the app names), which can't be
// had: a small server on this machine that keeps what it is sent and answers from that. It speaks HTTPS
// only, with the key that build-resources.sh makes for the hosts the app names, from the JVM's trust store
// (javax.net.ssl.trustStore, which trusts it); runs and tests point the app at it through Ion's and the
// JVM's proxy settings, so it serves every host the app names.
// The Images and Videos tabs' tagged posts and the Info tab's news come from a data folder (README).
package collectionapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final int BLOCK = 10;
    static final Comparator<Map<String, Object>> NEWEST = Comparator.<Map<String, Object>>comparingInt(Backend::id).reversed();
    static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final File data;
    final HttpsServer server;
    final ServerSocket proxy;
    final Map<String, Map<String, Object>> users = new HashMap<>();
    final List<Map<String, Object>> posts = new ArrayList<>();  // the users' posts and, with a "tag", the data folder's
    final List<Map<String, Object>> news = new ArrayList<>();
    final List<Map<String, Object>> comments = new ArrayList<>();
    final Map<Integer, Set<String>> likes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();      // uploads by the path the app fetches them at;
                                                            // any other file is the data folder's of that name
    int lastId;

    /** Starts on a free loopback port; data is the folder holding index.txt and its files, or null. */
    public Backend(File data) throws IOException {
        this.data = data;
        if (data != null) {
            for (String line : Files.readAllLines(new File(data, "index.txt").toPath())) {
                String[] f = line.split("\t");
                if (f[0].equals("news")) {
                    news.add(row("news_id", ++lastId, "news_title", f[1], "news_fulldesc", f[2],
                            "news_filename", f[3], "lang", f[4]));
                } else if (f.length == 7) {
                    Map<String, Object> post = row("up_id", ++lastId, "up_posttype", f[0], "tag", f[1], "lang", f[2],
                            "up_desc", f[3], "up_tmdt", f[4], "u_email", f[5], "up_filename", f[6]);
                    if (f[1].equals("-"))
                        post.remove("tag");     // a user's post, as if sent to submitpost.php
                    posts.add(post);
                }
            }
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept).start();
    }

    /** The port of the proxy that tunnels the app's HTTPS requests, whatever host they name, to the server. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // closed already
        }
        server.stop(0);
    }

    /** Answers each CONNECT with a tunnel to the HTTPS server; any other request is closed unanswered. */
    void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void tunnel(Socket client) {
        try (Socket app = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; )
                head.append((char) c);
            if (!head.toString().startsWith("CONNECT "))
                return;
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException e) {
                    // the tunnel is closed
                }
            }).start();
            tls.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException e) {
            // the app or the server closed the tunnel
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] reply;
        if (path.endsWith(".php")) {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            String answer;
            try {
                parse(ex, params, uploads);
                answer = answer(path.substring(path.lastIndexOf('/') + 1), params, uploads);
            } catch (Exception e) {
                answer = null;
            }
            reply = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            reply = files.get(path);
        } else {
            File file = new File(data, path.substring(path.lastIndexOf('/') + 1));
            reply = data != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        // No kept-alive tunnel outlives stop(): a request after it is refused at once.
        ex.getResponseHeaders().set("Connection", "close");
        if (reply == null) {
            reply = "Not Found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, reply.length);
        } else {
            ex.sendResponseHeaders(200, reply.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** Reads a form, a JSON object or a multipart body into params, and multipart files into uploads. */
    static void parse(HttpExchange ex, Map<String, String> params, Map<String, byte[]> uploads) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = PART.matcher(head < 0 ? "" : part.substring(0, head));
                if (!m.find())
                    continue;
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (m.group(3) != null)
                    uploads.put(m.group(1), value);
                params.put(m.group(1), m.group(3) != null ? m.group(3) : new String(value, StandardCharsets.UTF_8));
            }
        } else if (text.trim().startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The reply to one of the app's .php calls, or null for a name the backend doesn't have. */
    String answer(String name, Map<String, String> p, Map<String, byte[]> uploads) {
        String lang = p.get("lang");
        switch (name) {
            case "insertprofile.php":
                if (users.containsKey(p.get("email")))
                    return "Email already registered";
            case "updateprofile.php":
                users.put(p.get("email"), row("u_email", p.get("email"), "u_fullname", p.get("fullname"),
                        "u_status", p.get("status"), "u_mobile", p.get("mobile")));
                if (uploads.containsKey("mydp"))
                    files.put(folder(p.get("email")) + "/mydp.png", uploads.get("mydp"));
                return "success";
            case "getProfile.php":
                return reply(Stream.ofNullable(users.get(p.get("email"))));
            case "submitpost.php":
                Map<String, Object> post = row("up_id", ++lastId, "u_email", p.get("email"), "up_posttype",
                        p.get("posttype"), "up_desc", p.get("desc"), "lang", lang, "up_tmdt", sdf.format(new Date()),
                        "up_filename", "NA");
                if (uploads.containsKey("postimage")) {
                    String file = p.get("postimage"), saved = lastId + file.substring(Math.max(0, file.lastIndexOf('.')));
                    String at = folder(p.get("email")) + "/" + p.get("posttype") + "/" + saved;
                    files.put(at, uploads.get("postimage"));
                    if (!"NA".equals(p.get("imagestring")))
                        files.put(at + ".jpg", Base64.getMimeDecoder().decode(p.get("imagestring")));
                    post.put("up_filename", saved);
                }
                posts.add(post);
                return "success";
            case "getpostsbyblock.php":
                return page(posts(lang, false), p);
            case "getimagepostsbyblock.php":
            case "getvideopostsbyblock.php":
                return page(posts(lang, true).filter(o -> name.contains(text(o, "up_posttype"))), p);
            case "getimagepostsbytag.php":
            case "getvideopostsbytag.php":
                return page(posts(lang, true).filter(o -> name.contains(text(o, "up_posttype"))
                        && text(o, "tag").equals(p.get("tag"))), p);
            case "getdatabytagtoday.php":
                String today = sdf.format(new Date()).substring(0, 10);
                return reply(posts(lang, true).filter(o -> text(o, "up_posttype").equals(p.get("posttype"))
                        && text(o, "up_tmdt").startsWith(today)).sorted(NEWEST));
            case "getnewsbyblock.php":
                return page(news.stream().filter(o -> text(o, "lang").equalsIgnoreCase(lang)), p);
            case "getmyposts.php":
                return reply(posts(lang, false).filter(o -> text(o, "u_email").equals(p.get("user_email"))).sorted(NEWEST));
            case "likepost.php":
                Set<String> liked = likes.computeIfAbsent(Integer.valueOf(p.get("postid")), id -> new HashSet<>());
                if ("like".equals(p.get("optype")))
                    liked.add(p.get("uemail"));
                else
                    liked.remove(p.get("uemail"));
                return "success";
            case "savecomments.php":
                comments.add(row("postid", p.get("postid"), "uccomment", p.get("txtcomment"),
                        "useremail", p.get("useremail")));
                return "success";
            case "getcomments.php":
                return reply(comments.stream().filter(o -> text(o, "postid").equals(p.get("postid"))));
            default:
                return null;
        }
    }

    Stream<Map<String, Object>> posts(String lang, boolean tagged) {
        return posts.stream().filter(o -> text(o, "lang").equalsIgnoreCase(lang) && o.containsKey("tag") == tagged);
    }

    /** The next block, newest first, of those older than the id the app sends as startindex (0: the newest). */
    String page(Stream<Map<String, Object>> list, Map<String, String> p) {
        int start = Integer.parseInt(p.get("startindex"));
        return reply(list.filter(o -> start == 0 || id(o) < start)
                .sorted(NEWEST).limit(BLOCK));
    }

    static int id(Map<String, Object> o) {
        return (Integer) (o.containsKey("news_id") ? o.get("news_id") : o.get("up_id"));
    }

    /** The rows as a JSON array, each with its poster's name, status and likes, or NRF for none. */
    String reply(Stream<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        rows.forEach(o -> {
            Map<String, Object> out = new HashMap<>(o);
            String email = text(o, o.containsKey("useremail") ? "useremail" : "u_email");
            Map<String, Object> user = users.getOrDefault(email, row("u_fullname", email, "u_status", ""));
            if (!o.containsKey("news_id") && !o.containsKey("u_mobile"))
                out.putAll(row("u_fullname", user.get("u_fullname"), "u_status", user.get("u_status")));
            if (o.containsKey("up_id"))
                out.putAll(row("up_uemail", email, "likescount", likes.getOrDefault(id(o), new HashSet<>()).size()));
            list.add(out);
        });
        return list.isEmpty() ? "NRF" : new JSONArray(list).toString();
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static String text(Map<String, Object> row, String key) {
        return String.valueOf(row.get(key));
    }

    static String folder(String email) {
        return "/collectionapp/" + Base64.getEncoder().encodeToString(email.getBytes(StandardCharsets.UTF_8));
    }
}
