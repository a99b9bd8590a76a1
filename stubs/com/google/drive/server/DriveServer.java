// Stand-in for the Google Drive v2 REST service (www.googleapis.com/drive/v2, its resumable upload
// endpoint www.googleapis.com/upload/drive/v2, and the docs.google.com/uc download links), which
// cannot be reached from here. A small HTTPS server on a loopback address: it keeps folders and
// files in memory with their parents, answers files.list (q, see DriveQuery), files.get (metadata,
// or the content with alt=media), files.insert (metadata, or a resumable media upload in chunks),
// permissions.list and permissions.insert, and serves a file at its webContentLink to anyone once it
// has an "anyone" permission. Its JSON has the Drive v2 field names and forms (int64 as strings,
// RFC 3339 dates). Requests need a bearer token that the GoogleAuthUtil stand-in granted.
//
// The app keeps its Drive URLs: the test JVM's hosts file (-Djdk.net.hosts.file) points
// www.googleapis.com and docs.google.com at a loopback address, and this server listens there on
// port 443 with the key in the trust store (-Djavax.net.ssl.trustStore) whose certificate names
// www.googleapis.com.
package com.google.drive.server;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import uk.co.beltavex.stubserver.LoopbackTls;

public final class DriveServer {

    static final String API_HOST = "www.googleapis.com";
    static final String DOCS_HOST = "docs.google.com";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String API = "https://" + API_HOST + "/drive/v2/files";
    private static final String UPLOAD = "https://" + API_HOST + "/upload/drive/v2/files";

    /** A stored folder or file: its Drive v2 metadata, content and permissions. */
    private static final class Item {
        final JsonObject meta;
        byte[] content;
        final JsonArray permissions = new JsonArray();

        Item(JsonObject meta) {
            this.meta = meta;
        }
    }

    /** A resumable upload between its first request and its last chunk. */
    private static final class Upload {
        final JsonObject meta;
        final String owner;
        final String contentType;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Upload(JsonObject meta, String owner, String contentType) {
            this.meta = meta;
            this.owner = owner;
            this.contentType = contentType;
        }
    }

    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    private final String rootId = newId();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;

    private DriveServer() {
    }

    /**
     * Starts the server on port 443 of the address the hosts file gives www.googleapis.com, which
     * has to be a loopback address.
     */
    public static DriveServer start() throws IOException, GeneralSecurityException {
        InetAddress address = LoopbackTls.loopback(API_HOST);
        DriveServer drive = new DriveServer();
        // The port is the machine's: another test run on it may hold it for a while.
        long giveUp = System.currentTimeMillis() + 120000;
        while (drive.server == null) {
            try {
                drive.server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw e;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        drive.server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext(API_HOST)));
        drive.executor = Executors.newCachedThreadPool();
        drive.server.setExecutor(drive.executor);
        drive.server.createContext("/", drive::handle);
        drive.server.start();
        return drive;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    //region requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (DOCS_HOST.equalsIgnoreCase(host) && path.equals("/uc")) {
                serveLink(exchange, query);
            } else if (API_HOST.equalsIgnoreCase(host) && path.startsWith("/drive/v2/files")) {
                String owner = authorize(exchange);
                if (owner != null) {
                    serveApi(exchange, path.substring("/drive/v2/files".length()), query, owner);
                }
            } else if (API_HOST.equalsIgnoreCase(host) && path.equals("/upload/drive/v2/files")) {
                String owner = authorize(exchange);
                if (owner != null) {
                    serveUpload(exchange, query, owner);
                }
            } else {
                sendError(exchange, 404, "notFound", "Not Found");
            }
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "invalid", e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "backendError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The account of the request's bearer token; answers 401 and gives null without one. */
    private static String authorize(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String account = null;
        if (header != null && header.startsWith("Bearer ")) {
            account = GoogleAuthUtil.accountOf(header.substring("Bearer ".length()).trim());
        }
        if (account == null) {
            sendError(exchange, 401, "authError", "Invalid Credentials");
        }
        return account;
    }

    private void serveApi(HttpExchange exchange, String rest, Map<String, String> query, String owner) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = rest.startsWith("/") ? rest.substring(1).split("/") : new String[0];
        if (parts.length == 0 && method.equals("GET")) {
            listFiles(exchange, query);
        } else if (parts.length == 0 && method.equals("POST")) {
            JsonObject body = readJson(exchange);
            Item item = insert(body, owner, body.has("mimeType") ? body.get("mimeType").getAsString() : "application/octet-stream", null);
            if (item != null) {
                sendJson(exchange, 200, item.meta);
            } else {
                sendParentNotFound(exchange, body);
            }
        } else if (parts.length == 1 && method.equals("GET")) {
            Item item = find(parts[0]);
            if (item == null) {
                sendError(exchange, 404, "notFound", "File not found: " + parts[0]);
            } else if ("media".equals(query.get("alt"))) {
                sendContent(exchange, item);
            } else {
                sendJson(exchange, 200, item.meta);
            }
        } else if (parts.length == 2 && parts[1].equals("permissions")) {
            Item item = find(parts[0]);
            if (item == null) {
                sendError(exchange, 404, "notFound", "File not found: " + parts[0]);
            } else if (method.equals("GET")) {
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#permissionList");
                list.addProperty("selfLink", API + "/" + parts[0] + "/permissions");
                synchronized (this) {
                    list.add("items", item.permissions.deepCopy());
                }
                sendJson(exchange, 200, list);
            } else if (method.equals("POST")) {
                sendJson(exchange, 200, addPermission(item, readJson(exchange)));
            } else {
                sendError(exchange, 405, "methodNotAllowed", method);
            }
        } else {
            sendError(exchange, 404, "notFound", "Not Found");
        }
    }

    private void listFiles(HttpExchange exchange, Map<String, String> query) throws IOException {
        DriveQuery q = DriveQuery.parse(query.get("q"));
        JsonArray found = new JsonArray();
        synchronized (this) {
            for (Item item : items.values()) {
                if (q.matches(item.meta)) {
                    found.add(item.meta.deepCopy());
                }
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("kind", "drive#fileList");
        list.addProperty("selfLink", API);
        list.add("items", found);
        sendJson(exchange, 200, list);
    }

    /**
     * Resumable media upload: a POST with uploadType=resumable and the metadata opens a session and
     * answers its URL in Location; PUTs to that URL bring the content with Content-Range
     * "bytes first-last/total" (or "bytes * /total" to ask how far it got); each answers 308 with
     * the Range received so far, and the last one 200 with the new file.
     */
    private void serveUpload(HttpExchange exchange, Map<String, String> query, String owner) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("POST")) {
            if (!"resumable".equals(query.get("uploadType"))) {
                sendError(exchange, 400, "invalid", "Unsupported uploadType: " + query.get("uploadType"));
                return;
            }
            JsonObject meta = readJson(exchange);
            String contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            if (contentType == null) {
                contentType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
            }
            String uploadId = new BigInteger(130, random).toString(36);
            synchronized (this) {
                uploads.put(uploadId, new Upload(meta, owner, contentType));
            }
            exchange.getResponseHeaders().set("Location", UPLOAD + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("PUT")) {
            String uploadId = query.get("upload_id");
            Upload upload;
            synchronized (this) {
                upload = uploads.get(uploadId);
            }
            if (upload == null) {
                sendError(exchange, 404, "notFound", "No upload session " + uploadId);
                return;
            }
            byte[] chunk = readBody(exchange);
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            long total = -1;
            if (range != null && range.contains("/") && !range.endsWith("/*")) {
                total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
            }
            if (range != null && !range.startsWith("bytes */")) {
                long first = Long.parseLong(range.substring("bytes ".length(), range.indexOf('-')).trim());
                if (first != upload.received.size()) {
                    sendResumeIncomplete(exchange, upload);
                    return;
                }
            }
            upload.received.write(chunk);
            if (total >= 0 && upload.received.size() >= total) {
                Item item = insert(upload.meta, upload.owner, upload.contentType, upload.received.toByteArray());
                synchronized (this) {
                    uploads.remove(uploadId);
                }
                if (item != null) {
                    sendJson(exchange, 200, item.meta);
                } else {
                    sendParentNotFound(exchange, upload.meta);
                }
            } else {
                sendResumeIncomplete(exchange, upload);
            }
        } else {
            sendError(exchange, 405, "methodNotAllowed", method);
        }
    }

    private static void sendResumeIncomplete(HttpExchange exchange, Upload upload) throws IOException {
        if (upload.received.size() > 0) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
        }
        exchange.sendResponseHeaders(308, -1);
    }

    /** https://docs.google.com/uc?id=ID&export=download: the content, for a file shared to anyone or to its owner. */
    private void serveLink(HttpExchange exchange, Map<String, String> query) throws IOException {
        Item item = find(query.get("id"));
        if (item == null || item.content == null) {
            sendError(exchange, 404, "notFound", "File not found: " + query.get("id"));
            return;
        }
        boolean allowed = false;
        synchronized (this) {
            for (JsonElement permission : item.permissions) {
                if (permission.getAsJsonObject().get("type").getAsString().equals("anyone")) {
                    allowed = true;
                }
            }
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (!allowed && header != null && header.startsWith("Bearer ")) {
            String account = GoogleAuthUtil.accountOf(header.substring("Bearer ".length()).trim());
            allowed = account != null && account.equals(ownerOf(item));
        }
        if (allowed) {
            sendContent(exchange, item);
        } else {
            sendError(exchange, 403, "forbidden", "The file is not shared with you");
        }
    }

    //endregion

    //region store

    private synchronized Item find(String id) {
        return id == null ? null : items.get(id);
    }

    /** Stores a new folder or file under the parents its metadata names; null when one of them is not a folder here. */
    private synchronized Item insert(JsonObject body, String owner, String mimeType, byte[] content) {
        String id = newId();
        String now = rfc3339(new Date());
        String title = body.has("title") ? body.get("title").getAsString() : "Untitled";

        JsonArray parents = new JsonArray();
        if (body.has("parents") && body.getAsJsonArray("parents").size() > 0) {
            for (JsonElement parent : body.getAsJsonArray("parents")) {
                String parentId = parent.getAsJsonObject().get("id").getAsString();
                Item folder = items.get(parentId);
                if (!parentId.equals(rootId) && (folder == null || !FOLDER_MIME.equals(folder.meta.get("mimeType").getAsString()))) {
                    return null;
                }
                parents.add(parentReference(parentId));
            }
        } else {
            parents.add(parentReference(rootId));
        }

        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        meta.addProperty("selfLink", API + "/" + id);
        meta.addProperty("title", title);
        meta.addProperty("mimeType", mimeType);
        JsonObject labels = new JsonObject();
        labels.addProperty("starred", false);
        labels.addProperty("hidden", false);
        labels.addProperty("trashed", false);
        labels.addProperty("restricted", false);
        labels.addProperty("viewed", true);
        meta.add("labels", labels);
        meta.addProperty("createdDate", now);
        meta.addProperty("modifiedDate", now);
        meta.add("parents", parents);
        JsonArray owners = new JsonArray();
        owners.add(owner);
        meta.add("ownerNames", owners);
        meta.addProperty("shared", false);

        if (content != null) {
            meta.addProperty("downloadUrl", API + "/" + id + "?alt=media");
            meta.addProperty("webContentLink", "https://" + DOCS_HOST + "/uc?id=" + id + "&export=download");
            meta.addProperty("originalFilename", title);
            if (title.lastIndexOf('.') > 0) {
                meta.addProperty("fileExtension", title.substring(title.lastIndexOf('.') + 1));
            }
            meta.addProperty("fileSize", Long.toString(content.length));
            addImageMetadata(meta, mimeType, content);
        }

        Item item = new Item(meta);
        item.content = content;
        JsonObject ownerPermission = new JsonObject();
        ownerPermission.addProperty("kind", "drive#permission");
        ownerPermission.addProperty("id", new BigInteger(64, random).toString());
        ownerPermission.addProperty("name", owner);
        ownerPermission.addProperty("emailAddress", owner);
        ownerPermission.addProperty("role", "owner");
        ownerPermission.addProperty("type", "user");
        item.permissions.add(ownerPermission);
        items.put(id, item);
        return item;
    }

    private static void addImageMetadata(JsonObject meta, String mimeType, byte[] content) {
        if (!mimeType.startsWith("image/")) {
            return;
        }
        try {
            java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
            if (image != null) {
                JsonObject imageMetadata = new JsonObject();
                imageMetadata.addProperty("width", image.getWidth());
                imageMetadata.addProperty("height", image.getHeight());
                meta.add("imageMediaMetadata", imageMetadata);
            }
        } catch (IOException e) {
            // not a picture ImageIO reads: no image metadata, as Drive gives none for it
        }
    }

    private synchronized JsonObject addPermission(Item item, JsonObject body) {
        String type = body.get("type").getAsString();
        boolean withLink = body.has("withLink") && body.get("withLink").getAsBoolean();
        JsonObject permission = new JsonObject();
        permission.addProperty("kind", "drive#permission");
        if (type.equals("anyone")) {
            permission.addProperty("id", withLink ? "anyoneWithLink" : "anyone");
        } else {
            permission.addProperty("id", new BigInteger(64, random).toString());
            if (body.has("value")) {
                permission.addProperty("emailAddress", body.get("value").getAsString());
            }
        }
        permission.addProperty("selfLink", API + "/" + item.meta.get("id").getAsString() + "/permissions/"
                + permission.get("id").getAsString());
        permission.addProperty("role", body.get("role").getAsString());
        permission.addProperty("type", type);
        if (withLink) {
            permission.addProperty("withLink", true);
        }
        item.permissions.add(permission);
        item.meta.addProperty("shared", true);
        return permission;
    }

    private synchronized String ownerOf(Item item) {
        return item.meta.getAsJsonArray("ownerNames").get(0).getAsString();
    }

    private JsonObject parentReference(String parentId) {
        JsonObject reference = new JsonObject();
        reference.addProperty("kind", "drive#parentReference");
        reference.addProperty("id", parentId);
        reference.addProperty("selfLink", API + "/" + parentId);
        reference.addProperty("parentLink", API + "/" + parentId);
        reference.addProperty("isRoot", parentId.equals(rootId));
        return reference;
    }

    private static String newId() {
        return "0B" + new BigInteger(150, new SecureRandom()).toString(36);
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    //endregion

    //region http

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The request body, un-gzipped when the client sent it with Content-Encoding: gzip. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange);
        if (body.length == 0) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("Expected a JSON object");
        }
        return json.getAsJsonObject();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendContent(HttpExchange exchange, Item item) throws IOException {
        byte[] content = item.content == null ? new byte[0] : item.content;
        exchange.getResponseHeaders().set("Content-Type", item.meta.get("mimeType").getAsString());
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment;filename=\"" + item.meta.get("title").getAsString() + "\"");
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static void sendParentNotFound(HttpExchange exchange, JsonObject body) throws IOException {
        sendError(exchange, 404, "notFound", "File not found: " + body.get("parents"));
    }

    /** A Drive v2 error response: {"error":{"errors":[{domain,reason,message}],"code","message"}}. */
    private static void sendError(HttpExchange exchange, int status, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        sendJson(exchange, status, json);
    }

    //endregion
}
