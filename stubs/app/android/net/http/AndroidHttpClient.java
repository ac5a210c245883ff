package android.net.http;

import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the platform's legacy Apache client, which Robolectric's android-all no longer
 * holds. The work is Apache HttpClient 4.5's; SystemDefaultHttpClient honours the JVM's proxy
 * settings.
 */
public final class AndroidHttpClient extends SystemDefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
