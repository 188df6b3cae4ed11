package bbs.actoys.android.api.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory for the Apache client, on the platform's default trust.
 */
public class MySslSocketFactory {

	public static SSLSocketFactory getSSLSocketFactory() {
		// The shared default factory; no own trust store or client key is set here.
		return SSLSocketFactory.getSocketFactory();
	}
}
