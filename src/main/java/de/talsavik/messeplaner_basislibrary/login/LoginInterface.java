/*
 * Callback contract that LoginManager uses to report a login result to its caller.
 */
package de.talsavik.messeplaner_basislibrary.login;

interface LoginInterface {

    public void onSuccessLogin();
    public void onFailureLogin(int errorcode, String errormessage);
}
