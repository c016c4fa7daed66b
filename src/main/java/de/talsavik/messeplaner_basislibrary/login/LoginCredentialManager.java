/*
 * Saves, checks and clears login data kept in SecureSharedPreferences. Each method opens its own
 * instance on the application context, so calls share state only through the stored keys.
 * saveLoginData writes the credentials, isLooggedInUser and the getters read them, and signOff
 * removes them.
 */
package de.talsavik.messeplaner_basislibrary.login;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

public class LoginCredentialManager {

    private static final String TAG = LogUtils.makeLogTag(LoginCredentialManager.class);
    private static final String LOGIN_DATE = "login_date";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    public boolean isLooggedInUser(){
        SecureSharedPreferences sharedPref = new SecureSharedPreferences(MesseApplication.getContext());
        // Only the username key decides the result, so a stored empty username still counts as
        // logged in.
        if (sharedPref.contains(USERNAME)){
            return true;
        }else{
            return false;
        }
    }

    public void saveLoginData(String username,String password){
        long timestamp = System.currentTimeMillis();
        SecureSharedPreferences sharedPref = new SecureSharedPreferences(MesseApplication.getContext());
        SecureSharedPreferences.Editor editor = sharedPref.edit();
        // All three values go through one editor and one apply call. The timestamp is milliseconds
        // since the epoch.
        editor.putLong(LOGIN_DATE, timestamp);
        editor.putString(USERNAME, username);
        editor.putString(PASSWORD, password);
        editor.apply();


    }

    public void signOff(){
        SecureSharedPreferences sharedPref = new SecureSharedPreferences(MesseApplication.getContext());
        SecureSharedPreferences.Editor editor = sharedPref.edit();
        // clear removes every key in this preference store, not only the three written here.
        editor.clear().apply();
    }

    public String getUsername(){
        SecureSharedPreferences sharedPref = new SecureSharedPreferences(MesseApplication.getContext());
        // Returns an empty string when no username is stored; getPassword does the same for the
        // password.
        return sharedPref.getString(USERNAME, "");
    }

    public String getPassword(){
        SecureSharedPreferences sharedPref = new SecureSharedPreferences(MesseApplication.getContext());
        return sharedPref.getString(PASSWORD, "");
    }
}
