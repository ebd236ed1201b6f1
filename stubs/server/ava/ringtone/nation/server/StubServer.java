// Stands in for the app's backend server (ringtone/speed_api.php and ringtone/file.php): answers every API
// method from stubs/server/data.json, kept in memory per instance, and serves solid-colour PNGs and silent MP3s.
package ava.ringtone.nation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static final int PAGE_SIZE = 10;
    private final HttpServer http;
    private final String files;
    private final JSONObject data;
    private final Map<String, Integer> imageColors = new HashMap<>();

    private StubServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        files = "http://127.0.0.1:" + http.getAddress().getPort() + "/ringtone/file.php?file=";
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        Map<String, Integer> colorOf = new HashMap<>();
        for (JSONObject c : list("colors")) {
            colorOf.put(c.getString("color_id"), Integer.parseInt(c.getString("color_hex").substring(1), 16));
        }
        Map<String, String> wallCategory = new HashMap<>();
        for (JSONObject c : list("wallpaper_categories")) {
            wallCategory.put(c.getString("cid"), c.getString("category_name"));
            serveImage(c, "category_image", c.getString("color"));
        }
        for (JSONObject w : list("wallpapers")) {
            w.put("category_name", wallCategory.get(w.getString("cid")));
            imageColors.put(w.getString("image"), colorOf.get(w.getString("color_ids").split(",")[0]));
            w.put("image", files + w.getString("image"));
        }
        Map<String, String> ringCategory = new HashMap<>();
        for (JSONObject c : list("ringtone_categories")) {
            ringCategory.put(c.getString("cid"), c.getString("category_name"));
        }
        for (JSONObject r : list("ringtones")) {
            r.put("category_name", ringCategory.get(r.getString("cid")));
            r.put("url", files + r.getString("url"));
        }
        JSONObject config = data.getJSONObject("config");
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            JSONArray array = config.optJSONArray(keys.next());
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.has("image")) {
                    serveImage(item, "image", item.getString("color"));
                }
            }
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ringtone/speed_api.php";
    }

    public void stop() {
        http.stop(0);
    }

    private void serveImage(JSONObject item, String key, String hex) throws JSONException {
        imageColors.put(item.getString(key), Integer.parseInt(hex.substring(1), 16));
        item.put(key, files + item.getString(key));
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String query = exchange.getRequestURI().getQuery();
            if (exchange.getRequestURI().getPath().endsWith("file.php") && query != null) {
                String name = query.substring(query.lastIndexOf('=') + 1);
                Integer color = imageColors.get(name);
                if (name.endsWith(".mp3")) {
                    type = "audio/mpeg";
                    body = silentMp3();
                } else if (color != null) {
                    type = "image/png";
                    body = png(color, 72, 128);
                } else {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    body = ("no file " + name).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                body = api(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JSONObject api(Map<String, String> params) throws JSONException {
        String method = params.getOrDefault("method", "");
        List<JSONObject> items = new ArrayList<>();
        switch (method) {
            case "get_app_config":
                items.add(data.getJSONObject("config"));
                break;
            case "get_wallpaper_color":
                items = list("colors");
                break;
            case "get_wallpaper_category":
                items = list("wallpaper_categories");
                break;
            case "get_ringtone_category":
                items = list("ringtone_categories");
                break;
            case "get_wallpaper_single":
            case "download_wallpaper":
                String counter = method.equals("download_wallpaper") ? "total_download" : "total_views";
                for (JSONObject w : list("wallpapers")) {
                    if (w.getString("id").equals(params.get("wallpaper_id"))) {
                        w.put(counter, w.getInt(counter) + 1);
                        items.add(w);
                    }
                }
                break;
            case "get_wallpaper_latest":
            case "get_wallpaper_most_viewed":
            case "get_wallpaper_most_rated":
            case "get_wallpaper":
            case "get_wallpaper_search":
                for (JSONObject w : list("wallpapers")) {
                    if (matches(w, params, "tags")) {
                        items.add(w);
                    }
                }
                String order = method.endsWith("viewed") ? "total_views" : method.endsWith("rated") ? "total_download" : "id";
                items.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt(order)));
                break;
            case "get_ringtone_popular":
            case "get_ringtone_by_category":
            case "get_ringtone_search":
                for (JSONObject r : list("ringtones")) {
                    if (matches(r, params, "name")) {
                        items.add(r);
                    }
                }
                items.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("total_download")));
                break;
            default:
                return new JSONObject().put("status", "-1").put("msg", "Unknown method: " + method);
        }
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            answer.put(new JSONObject(items.get(i).toString()).put("num_pages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        }
        return new JSONObject().put("onlinebell", answer);
    }

    // Empty filters match all; color_ids matches any listed colour; search is a case-insensitive substring.
    private static boolean matches(JSONObject item, Map<String, String> params, String textKey) {
        String colors = params.getOrDefault("color_ids", "");
        boolean colorMatch = colors.isEmpty();
        for (String c : colors.split(",")) {
            colorMatch |= ("," + item.optString("color_ids") + ",").contains("," + c.trim() + ",");
        }
        String cid = params.getOrDefault("cid", "");
        String wallType = params.getOrDefault("wall_type", "");
        String text = (item.optString(textKey) + " " + item.optString("category_name")).toLowerCase(Locale.ROOT);
        return colorMatch && (cid.isEmpty() || cid.equals(item.optString("cid")))
                && (wallType.isEmpty() || wallType.equals(item.optString("wall_type")))
                && text.contains(params.getOrDefault("search", "").toLowerCase(Locale.ROOT));
    }

    // RGB PNG of one colour: signature, IHDR, one zlib IDAT (filter byte 0 per row), IEND.
    private static byte[] png(int rgb, int width, int height) throws IOException {
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (width * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            deflater.write(raw);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeInt(content.length);
        out.write(name);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }

    // 40 MPEG-1 Layer III frames, 32 kbit/s, 48 kHz, mono (96 bytes each); all-zero side info decodes as silence.
    private static byte[] silentMp3() {
        byte[] mp3 = new byte[96 * 40];
        for (int i = 0; i < mp3.length; i += 96) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = 0x14;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
