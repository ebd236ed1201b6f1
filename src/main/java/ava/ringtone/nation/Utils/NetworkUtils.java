/*
 * Sends a blocking form POST through one shared OkHttp client and returns the response body as
 * text, turning any status outside 200 to 299 into an IOException such as "HTTP 404".
 */
package ava.ringtone.nation.Utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Blocks until the response arrives, so it must not run on the main thread.
     */
    public static String postRequest(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
