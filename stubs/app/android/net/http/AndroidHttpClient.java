package android.net.http;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpProtocolParams;

import java.net.ProxySelector;

/**
 * Stand-in for the platform's legacy Apache client, which Robolectric's android-all no longer
 * holds. The work is Apache HttpClient 4.5's, for http only (android-all keeps an older
 * SSLSocketFactory of its own), routed through the JVM's proxy settings.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(SchemeRegistry schemes) {
        super(new PoolingClientConnectionManager(schemes));
        setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        AndroidHttpClient client = new AndroidHttpClient(schemes);
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
