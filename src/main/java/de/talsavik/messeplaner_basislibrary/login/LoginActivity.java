/*
 * Collects a username and password, hands them to a new LoginManager on each button tap, and
 * reacts to the result through the LoginInterface callbacks. On success it reports RESULT_OK,
 * starts background sync on the application and closes. On failure it only shows a toast.
 */
package de.talsavik.messeplaner_basislibrary.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

public class LoginActivity extends BaseActivity implements LoginInterface {

    private static final String TAG = LogUtils.makeLogTag(LoginActivity.class);
    /**
     * This is read inside the click listener, like the password field, so both values are taken
     * when the button is tapped, not when the screen is created.
     */
    private EditText usernameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usernameEditText = (EditText) findViewById(R.id.username);
        final EditText passwordEditText = (EditText) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setEnabled(true);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a fresh manager that holds that attempt's credentials and
                // reports back to this activity.
                new LoginManager(LoginActivity.this).isValidUser(usernameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_login;
    }


    @Override
    public void onSuccessLogin() {
        setResult(RESULT_OK);
        ((MesseApplication) getApplicationContext()).startBackgroundSync();
        this.finish();
    }

    @Override
    public void onFailureLogin(int errorCode, String message) {
        // The text is fixed, whatever errorCode and message are.
        Toast.makeText(getApplicationContext(), "Das hat nicht geklappt", Toast.LENGTH_SHORT).show();
    }


}
