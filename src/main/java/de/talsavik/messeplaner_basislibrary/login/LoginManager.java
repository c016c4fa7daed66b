/*
 * Links the login screen to the network layer. isValidUser remembers the credentials and builds a
 * PostVolleyJsonRequest with an empty JSON body and this manager as listener. The JSON callbacks
 * then either save the credentials and report success, or pass the error code and message on.
 */
package de.talsavik.messeplaner_basislibrary.login;

import de.talsavik.messeplaner_basislibrary.network.PostVolleyJsonRequest;
import de.talsavik.messeplaner_basislibrary.network.VolleyJsonRespondsListener;

import org.json.JSONObject;

public class LoginManager implements VolleyJsonRespondsListener {

    private final LoginInterface li;

    /**
     * These are set by isValidUser and read in onSuccessJson, so a success callback saves whatever
     * the last isValidUser call stored.
     */
    private String username;
    private String password;

    public LoginManager(LoginInterface li) {
        this.li = li;
    }

    public void isValidUser(String username, String password) {
        this.username = username;
        this.password = password;
        JSONObject jsonBody = new JSONObject();
        PostVolleyJsonRequest request = new PostVolleyJsonRequest(this, jsonBody, username, password);
    }

    @Override
    public void onSuccessJson(JSONObject jsonObject) {
        // The credentials are saved before the success callback, so the activity's background sync
        // starts after they are written.
        LoginCredentialManager credentialManager = new LoginCredentialManager();
        credentialManager.saveLoginData(username,password);
        li.onSuccessLogin();
    }

    @Override
    public void onFailureJson(int errorcode, String errormessage) {
        li.onFailureLogin(errorcode, errormessage);
    }

}
