package de.talsavik.messeplaner_basislibrary.network;

import android.os.SystemClock;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a JSON body with the user's credentials (HTTP Basic) to the login/watchlist server
 * (MesseAppConfig.loginUrl). Volley answers the listener on the main thread.
 */
public class PostVolleyJsonRequest {

    public PostVolleyJsonRequest(final VolleyJsonRespondsListener listener, JSONObject body,
                                 String username, String password) {
        final String credentials = Base64.encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MesseApplication.getConfigData().getLoginUrl(), body,
                listener::onSuccessJson,
                (VolleyError error) -> listener.onFailureJson(
                        error.networkResponse != null ? error.networkResponse.statusCode : 0,
                        error.getMessage() != null ? error.getMessage() : error.toString())) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + credentials);
                return headers;
            }
        };
        RequestQueue queue = new RequestQueue(
                new DiskBasedCache(new File(MesseApplication.getContext().getCacheDir(), "volley")),
                new UrlConnectionNetwork());
        queue.start();
        queue.add(request);
    }

    /**
     * Posts over HttpURLConnection. Volley's own HurlStack and Volley.newRequestQueue carry the Apache
     * HttpClient path for old devices, whose classes the runtime no longer has.
     */
    private static class UrlConnectionNetwork implements Network {

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            long start = SystemClock.elapsedRealtime();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(request.getTimeoutMs());
                connection.setReadTimeout(request.getTimeoutMs());
                connection.setRequestMethod("POST");
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    Utils.copystream(in, data);
                    in.close();
                }
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String name : connection.getHeaderFields().keySet()) {
                    if (name != null) {
                        headers.put(name, connection.getHeaderField(name));
                    }
                }
                connection.disconnect();
                NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers, false,
                        SystemClock.elapsedRealtime() - start);
                if (status == 401 || status == 403) {
                    throw new AuthFailureError(response);
                }
                if (status < 200 || status > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                throw new TimeoutError();
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
        }
    }
}
