/*
 * Sends a JSON body as an HTTP POST to the configured login URL and passes the result to a
 * VolleyJsonRespondsListener. Constructing an instance does the whole call. The constructor builds
 * the Authorization value, creates the request and enqueues it, and the object keeps nothing
 * afterwards.
 */
package de.talsavik.messeplaner_basislibrary.network;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a JSON body with the user's credentials (HTTP Basic) to the login/watchlist server
 * (MesseAppConfig.loginUrl). Volley answers the listener on the main thread. All requests go into
 * the app's one request queue, made on first use with the application context.
 */
public class PostVolleyJsonRequest {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first requests from different threads cannot each create their own
     * queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MesseApplication.getContext().getApplicationContext());
        }
        return requestQueue;
    }

    public PostVolleyJsonRequest(final VolleyJsonRespondsListener listener, JSONObject body,
                                 String username, String password) {
        // NO_WRAP keeps the encoded credentials on one line, because a line break inside the
        // header value would corrupt the header.
        final String credentials = Base64.encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // An error without a network response, such as a timeout or a missing connection, reports
        // status code 0. A null error message falls back to the error's toString.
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
        getRequestQueue().add(request);
    }
}
