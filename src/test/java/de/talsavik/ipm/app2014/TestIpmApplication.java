package de.talsavik.ipm.app2014;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste;
import de.talsavik.messeplaner_basislibrary.network.PostVolleyJsonRequest;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * IpmApplication for the tests (robolectric.properties): Robolectric creates the application anew
 * for each test in one JVM, where a device starts a new process. So the statics that the app and
 * its libraries keep for their process (database access, config, watchlist, FileProvider's
 * folders, the request queue, which is stopped) are dropped before IpmApplication starts.
 */
public class TestIpmApplication extends IpmApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(MesseApplication.class, "appData", null);
        ReflectionHelpers.setStaticField(MesseApplication.class, "MesseAppConfigData", null);
        Merkliste.setInstance(null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        RequestQueue queue = ReflectionHelpers.getStaticField(PostVolleyJsonRequest.class, "requestQueue");
        if (queue != null) {
            queue.stop();
            ReflectionHelpers.setStaticField(PostVolleyJsonRequest.class, "requestQueue", null);
        }
        super.onCreate();
    }
}
