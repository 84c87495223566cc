/*
 * A blocking HTTP GET helper shared as one instance. The calling thread does the network work and
 * reads the whole body into one string. The result always reaches the callback through the main
 * looper, so callers run get off the main thread and receive the answer on it.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public interface Callback {
        /**
         * code is the HTTP status, or 0 when the request failed; body is then null.
         */
        void onResponse(int code, String body);
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the GET on the calling thread and hands the answer to the callback on the main thread.
     */
    public void get(String url, final Callback callback) {
        // These defaults stay if anything throws, so the callback then gets code 0 and a null
        // body.
        int code = 0;
        String body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s for connecting and 10 s for each read wait; a timeout throws an
            // IOException and ends as code 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // getInputStream throws for 4xx and 5xx statuses, so those also end as code 0
                // rather than as their status.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder text = new StringBuilder();
                // readLine drops line breaks, so "a\nb" arrives as "ab".
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
                // Read only after the body has been read in full, so a non-zero code always comes
                // with a body.
                code = connection.getResponseCode();
                body = text.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.debug(e);
        }
        // The anonymous Runnable can only capture effectively final locals, hence these copies.
        final int responseCode = code;
        final String responseBody = body;
        // The callback runs after get has returned, even when get itself was called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(responseCode, responseBody);
            }
        });
    }
}
