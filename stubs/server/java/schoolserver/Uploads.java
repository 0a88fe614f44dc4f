package schoolserver;

import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.map;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Upload tokens in the Qiniu form (access key : signature : URL-safe Base64 of a put policy whose
 * uploadUrl is this server's upload URL, and for class videos a saveKey), the Qiniu-style form
 * upload (token, key, file, x:...) and the stored files, served at attach_domain + key.
 */
final class Uploads {
    private final LocalServer server;
    private final String accessKey = Crypto.randomHex(16);
    private final String secretKey = Crypto.randomHex(32);

    Uploads(LocalServer server) {
        this.server = server;
    }

    void routes() {
        server.route("GET", "api/qiniu/{scope}_uptoken.json", USER, req -> {
            long deadline = Store.now() + 3600;
            String prefix = req.str("scope") + "/" + req.uid() + "/";
            Map<String, Object> policy = map("scope", req.str("scope"), "deadline", deadline, "uploadUrl", server.baseUrl() + "qiniu/upload");
            if (req.str("scope").equals("classflip")) { // the video upload sends the prefix as key and the file's name in x:fname
                policy.put("saveKey", prefix + "$(x:fname)");
                policy.put("forceSaveKey", true);
            }
            String encoded = Crypto.urlSafe(LocalServer.GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
            String upToken = accessKey + ":" + Crypto.hmacSha1UrlSafe(secretKey, encoded) + ":" + encoded;
            return map("token", map("uptoken", upToken, "key_prefix", prefix, "attach_domain", fileUrl(""), "expires", deadline));
        });
        server.route("POST", "qiniu/upload", OPEN, this::upload);
        server.route("GET", "files/{*key}", OPEN, req -> {
            Map<String, Object> file = server.store.first("file", "key", req.str("key"));
            if (file == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "文件不存在");
            }
            return new LocalServer.Raw((String) file.get("mimeType"), (byte[]) file.get("data"));
        });
    }

    String fileUrl(String key) {
        return server.baseUrl() + "files/" + key;
    }

    private Object upload(Req req) {
        Map<?, ?> policy = policy(req.need("token"));
        if (policy == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "上传凭证无效");
        }
        // as Qiniu does: the policy's saveKey names the file when no key is sent, or always with forceSaveKey; $(x:name) is a sent field
        String key = req.str("key");
        if (policy.get("saveKey") != null && (Req.blank(key) || Boolean.TRUE.equals(policy.get("forceSaveKey")))) {
            Matcher field = Pattern.compile("\\$\\((x:[^)]+)\\)").matcher(String.valueOf(policy.get("saveKey")));
            StringBuilder named = new StringBuilder();
            while (field.find()) {
                field.appendReplacement(named, Matcher.quoteReplacement(req.params.getOrDefault(field.group(1), "")));
            }
            key = field.appendTail(named).toString();
        }
        Req.Part part = req.files.get("file");
        if (part == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "缺少文件");
        }
        String type = part.contentType == null || part.contentType.equals("application/octet-stream")
                ? URLConnection.guessContentTypeFromName(part.fileName) : part.contentType;
        Map<String, Object> file = put(key, type, part.data);
        return map("key", file.get("key"), "hash", file.get("hash"), "mimeType", file.get("mimeType"), "format", file.get("format"),
                "w", file.get("w"), "h", file.get("h"), "size", file.get("size"));
    }

    /** The put policy of an upload token this server signed, before its deadline; null for any other token. */
    private Map<?, ?> policy(String upToken) {
        String[] parts = upToken.split(":");
        try {
            Map<?, ?> policy = parts.length == 3 && parts[0].equals(accessKey) && parts[1].equals(Crypto.hmacSha1UrlSafe(secretKey, parts[2]))
                    ? LocalServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), Map.class) : null;
            return policy != null && LocalServer.asLong(policy.get("deadline")) >= Store.now() ? policy : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores a file under the key (its hash when none is given), with its image size and format. */
    Map<String, Object> put(String key, String mimeType, byte[] data) {
        byte[] sha1 = new byte[21];
        sha1[0] = 0x16; // the form of a Qiniu etag for a small file
        System.arraycopy(Crypto.sha1(data), 0, sha1, 1, 20);
        String hash = Crypto.urlSafe(sha1);
        String format = "";
        int w = 0, h = 0;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                format = reader.getFormatName().toLowerCase();
                w = reader.getWidth(0);
                h = reader.getHeight(0);
            }
        } catch (Exception e) {
            format = "";
        }
        if (Req.blank(key)) {
            key = hash;
        }
        Map<String, Object> old = server.store.first("file", "key", key);
        if (old != null) {
            server.store.delete("file", LocalServer.asLong(old.get("id")));
        }
        return server.store.insert("file", 0, map("key", key, "hash", hash, "mimeType", mimeType == null ? "application/octet-stream" : mimeType,
                "format", format, "w", w, "h", h, "size", data.length, "data", data));
    }
}
