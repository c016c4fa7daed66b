/*
 * Receives PostVolleyJsonRequest results: the JSON reply, or a status code and message.
 */
package de.talsavik.messeplaner_basislibrary.network;

import org.json.JSONObject;

public interface VolleyJsonRespondsListener {

    void onSuccessJson(JSONObject response);

    void onFailureJson(int responseCode, String errorMessage);
}
