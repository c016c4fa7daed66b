/*
 * Sends a fire-and-forget request to one URL in the background. The body is never read, every
 * failure is only logged, and nothing comes back to the caller.
 */
package de.talsavik.messeplaner_basislibrary.logger;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class AppLoggerTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = AppLoggerTask.class.getName();

    @SuppressLint("WrongThread")
    @Override
    protected Integer doInBackground(String... strings) {
        try {
            URL url = new URL(strings[0]);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                // Reading the response code is what actually sends the request. By default it is a
                // GET.
                urlConnection.getResponseCode();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            } finally {
                if (urlConnection != null) {
                    // Disconnect sits in finally so the connection is released even when the
                    // request fails.
                    urlConnection.disconnect();
                }
            }
        } catch (MalformedURLException ex1) {
            Log.e(TAG, ex1.toString());
        }
        // The result is always 0 and nothing reads it.
        return 0;
    }

}
