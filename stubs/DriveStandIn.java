/*
 * Local stand-in for the vendor's update site, Google Drive v3 and Google sign-in, for local runs
 * and tests only. It is not the real services and serves only what my_budget.App and
 * clouds.Internal_sync use.
 *
 *   java -cp <runtime classpath> stubs/DriveStandIn.java serve <port> <siteDir> <cloudDir> <email>
 *       Serves on 127.0.0.1:<port>: any GET path is the file at that path under siteDir (404 if
 *       missing); /drive/v3/files and /upload/drive/v3/files act on the files in cloudDir.
 *       A Drive file's id is its path relative to cloudDir; a create of a name that is already
 *       taken is stored as cloudDir/<n>/<name>.
 *   java -cp <runtime classpath> stubs/DriveStandIn.java signin <"My Budget" dir>
 *       Writes a signed-in credential for the id "user", so that authorize() opens no browser.
 */

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Routes Drive listing and download to drive, resumable uploads to upload and every other path to
 * site, each through handle, which logs the request, closes the exchange and prints any exception.
 * An upload needs a POST, which keeps a target path under a new id in the static uploads map,
 * before the PUT with that upload_id writes it.
 */
public class DriveStandIn {

    /**
     * Any pageSize parameter is ignored, unlike Drive, which honours it.
     */
    static final int PAGE_SIZE = 2;
    static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    // q clauses such as  name = 'a\'b'  ,  mimeType='image/jpeg'  and  trashed = false
    static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*=\\s*('((?:[^'\\\\]|\\\\.)*)'|\\w+)");

    static Path site, cloud;
    static String email;
    static int port;
    static final Gson GSON = new Gson();
    static final Map<String, Path> uploads = new HashMap<>();
    static int nextUpload = 1;

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("signin")) {
            StoredCredential credential = new StoredCredential();
            credential.setAccessToken("stand-in-access-token");
            credential.setRefreshToken("stand-in-refresh-token");
            credential.setExpirationTimeMilliseconds(System.currentTimeMillis() + 10L * 365 * 24 * 3600 * 1000);
            StoredCredential.getDefaultDataStore(new FileDataStoreFactory(new File(args[1]))).set("user", credential);
            System.out.println("Signed in as \"user\" in " + args[1]);
        } else if (args.length == 5 && args[0].equals("serve")) {
            port = Integer.parseInt(args[1]);
            site = Paths.get(args[2]).toAbsolutePath().normalize();
            cloud = Paths.get(args[3]).toAbsolutePath().normalize();
            email = args[4];
            Files.createDirectories(cloud);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", ex -> handle(ex, DriveStandIn::site));
            server.createContext("/drive/v3/files", ex -> handle(ex, DriveStandIn::drive));
            server.createContext("/upload/drive/v3/files", ex -> handle(ex, DriveStandIn::upload));
            server.start();
            System.out.println("Stand-in serving on http://127.0.0.1:" + port + "/");
        } else {
            System.err.println("usage: serve <port> <siteDir> <cloudDir> <email> | signin <My Budget dir>");
            System.exit(2);
        }
    }

    interface Handler { void run(HttpExchange ex) throws IOException; }

    static void handle(HttpExchange ex, Handler h) {
        try (ex) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            h.run(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update site: the file at the request path under siteDir.
    static void site(HttpExchange ex) throws IOException {
        Path file = inside(site, decode(ex.getRequestURI().getRawPath()));
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
        }
    }

    // GET /drive/v3/files?q=...&pageToken=...  and  GET /drive/v3/files/{id}?alt=media
    static void drive(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String id = decode(ex.getRequestURI().getRawPath().substring("/drive/v3/files".length()));
        // Content is returned with or without alt=media, unlike Drive, which gives metadata JSON
        // without it.
        if (id.startsWith("/")) {
            Path file = inside(cloud, id.substring(1));
            if (file == null || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
            }
            return;
        }
        List<Path> matches = new ArrayList<>();
        for (Path file : storedFiles()) {
            boolean ok = true;
            // Only name and mimeType equality clauses count and every one must match even if
            // joined by or; other fields such as trashed and operators such as contains are
            // ignored, unlike Drive's query language.
            Matcher m = CLAUSE.matcher(query.getOrDefault("q", ""));
            while (m.find()) {
                String value = m.group(3) == null ? m.group(2) : m.group(3).replaceAll("\\\\(.)", "$1");
                if (m.group(1).equals("name")) ok &= file.getFileName().toString().equals(value);
                if (m.group(1).equals("mimeType")) ok &= mimeType(file).equals(value);
            }
            if (ok) matches.add(file);
        }
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int to = Math.min(from + PAGE_SIZE, matches.size());
        Map<String, Object> list = new LinkedHashMap<>();
        List<Object> files = new ArrayList<>();
        // Each file carries all its fields whatever the fields parameter asks for, whereas Drive
        // returns only those requested.
        for (Path file : matches.subList(Math.min(from, to), to)) files.add(json(file));
        list.put("files", files);
        // As on Drive, a fields list that leaves out nextPageToken gets none.
        if (to < matches.size() && query.getOrDefault("fields", "nextPageToken").contains("nextPageToken")) {
            list.put("nextPageToken", String.valueOf(to));
        }
        sendJson(ex, 200, list);
    }

    // Resumable upload: POST starts a session (update for /{id}, create otherwise), PUT sends bytes.
    static void upload(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        InputStream in = ex.getRequestBody();
        // The client gzips the metadata JSON of a create.
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        byte[] body = in.readAllBytes();
        if (ex.getRequestMethod().equals("POST")) {
            String id = decode(ex.getRequestURI().getRawPath().substring("/upload/drive/v3/files".length()));
            Path target;
            if (id.startsWith("/")) {
                target = inside(cloud, id.substring(1));
                if (target == null || !Files.isRegularFile(target)) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
            } else {
                String name = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("name").getAsString();
                target = inside(cloud, name);
                if (target == null) {
                    send(ex, 400, "text/plain", new byte[0]);
                    return;
                }
                for (int n = 1; Files.exists(target); n++) target = cloud.resolve(n + "/" + name).normalize();
            }
            String uploadId = String.valueOf(nextUpload++);
            uploads.put(uploadId, target);
            ex.getResponseHeaders().set("Location",
                    "http://127.0.0.1:" + port + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        Path target = uploads.get(query.get("upload_id"));
        if (target == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Files.createDirectories(target.getParent());
        // One PUT writes the whole body and Content-Range is never read, so there are no chunked
        // uploads, unlike Drive, which answers 308 between chunks.
        Files.write(target, body);
        uploads.remove(query.get("upload_id"));
        sendJson(ex, 200, json(target));
    }

    // Files in cloudDir and in its numbered folders, in a stable order for paging.
    static List<Path> storedFiles() throws IOException {
        try (Stream<Path> s = Files.walk(cloud, 2)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static Map<String, Object> json(Path file) throws IOException {
        BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", cloud.relativize(file).toString().replace(File.separatorChar, '/'));
        f.put("name", file.getFileName().toString());
        f.put("mimeType", mimeType(file));
        f.put("createdTime", RFC3339.format(attrs.creationTime().toInstant()));
        f.put("modifiedTime", RFC3339.format(attrs.lastModifiedTime().toInstant()));
        f.put("lastModifyingUser", Map.of("emailAddress", email));
        return f;
    }

    /**
     * The type comes from the extension alone, unlike Drive, which keeps the mimeType set at
     * upload.
     */
    static String mimeType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    // The path resolved under base, or null if it would leave base.
    static Path inside(Path base, String relative) {
        Path p = base.resolve(relative.replaceFirst("^/+", "")).normalize();
        return p.startsWith(base) && !p.equals(base) ? p : null;
    }

    static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
