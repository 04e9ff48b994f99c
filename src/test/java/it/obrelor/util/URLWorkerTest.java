/*
 * Exercises URLWorker against local JDK HTTP and HTTPS servers that echo each request back,
 * checking the returned text, error codes and certificate status. start installs the echo handler,
 * starts the server and yields host:port. https builds a not-yet-started server around a key pair
 * that keytool writes into the temp directory, and get later uses that same store file as the
 * trust store. Trust store and proxy settings are JVM-wide system properties, so each test clears
 * them in finally.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class URLWorkerTest
{
	@TempDir
	File dir;

	/** Answers "method uri", then the request body, on a second line; /missing gives 404. */
	static String start(HttpServer server) throws Exception
	{
		// The reply is the request line, then the body and a newline; for a GET the body is empty.
		server.createContext("/", (HttpExchange x) -> {
			byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + "\n"
					+ new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		// Binding port 0 lets the system pick a free port, which is read back from the bound
		// address.
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** An HTTPS server whose self-signed key pair keytool makes now, with the extra options given. */
	HttpsServer https(String... options) throws Exception
	{
		// The store is named by the option count, so two options give k2.p12; servers made in one
		// test need different counts.
		File ks = new File(dir, "k" + options.length + ".p12");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
				"-storepass", "segreta", "-alias", "k", "-keyalg", "RSA", "-dname", "CN=localhost");
		pb.command().addAll(java.util.List.of(options));
		// A nonzero keytool exit fails the test here rather than later at load.
		assertEquals(0, pb.inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "segreta".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "segreta".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and random source leave the JDK defaults in place.
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		return server;
	}

	@Test
	void getsAndPostsOverHttp() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = start(server);
		try
		{
			URLWorker w = new URLWorker();
			w.setURL("http://" + host + "/a?b=1");
			assertTrue(w.doGet());
			assertEquals("GET /a?b=1\n", w.getBufferOut());
			assertFalse(w.getIsSSLConnection());
			assertEquals(URLWorker.OK, w.getErrorCode());

			// With encoding on, the body is form-encoded, so x=a b&c is sent as x%3Da+b%26c.
			w.setBufferIn("x=a b&c");
			assertTrue(w.doPost());
			assertEquals("POST /a?b=1\nx=a b&c", w.getBufferOut());
			w.setURLEncode(true);
			assertTrue(w.doPost());
			assertEquals("POST /a?b=1\nx%3Da+b%26c", w.getBufferOut());

			w.setURL("http://" + host + "/missing");
			assertFalse(w.doGet());
			assertEquals(URLWorker.HTTPError, w.getErrorCode());
		}
		finally
		{
			server.stop(0);
		}
		// Once the server is stopped, a refused connection is reported as HTTPError, while text
		// that is not a URL gives URLError.
		URLWorker w = new URLWorker();
		w.setURL("http://" + host + "/");
		assertFalse(w.doGet());
		assertEquals(URLWorker.HTTPError, w.getErrorCode());
		w.setURL("non e' un url");
		assertFalse(w.doGet());
		assertEquals(URLWorker.URLError, w.getErrorCode());
	}

	/** A GET through a worker that trusts only the key pair of the store given. */
	URLWorker get(String sURL, String sTrustStore)
	{
		// Set before the worker connects, so the store made by https holds the only trusted
		// certificate.
		System.setProperty("javax.net.ssl.trustStore", new File(dir, sTrustStore).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "segreta");
		URLWorker w = new URLWorker();
		w.setURL(sURL);
		w.doGet();
		return w;
	}

	@Test
	void getsOverHttpsFromATrustedServerOnly() throws Exception
	{
		HttpsServer valid = https("-ext", "san=ip:127.0.0.1");
		// A start date long past and one day's validity give a certificate that is already
		// expired.
		HttpsServer expired = https("-ext", "san=ip:127.0.0.1", "-startdate", "2000/01/01 00:00:00", "-validity", "1");
		HttpsServer otherHost = https();
		try
		{
			String sValid = "https://" + start(valid) + "/s", sExpired = "https://" + start(expired) + "/s";
			URLWorker w = get(sValid, "k2.p12");
			assertEquals("GET /s\n", w.getBufferOut());
			assertTrue(w.getIsSSLConnection());
			assertEquals(URLWorker.OK, w.getErrorCode());
			assertEquals(URLWorker.RelaxedX509TrustManager.X509_OK, w.getX509Status());
			// The expired but trusted certificate is still accepted, and its status is flagged as
			// X509_EX.
			w = get(sExpired, "k6.p12");
			assertEquals("GET /s\n", w.getBufferOut());
			assertEquals(URLWorker.RelaxedX509TrustManager.X509_EX, w.getX509Status());
			// a key pair that is not trusted, or one made out for another host, is refused
			assertEquals(URLWorker.HTTPError, get(sExpired, "k2.p12").getErrorCode());
			// This certificate has no IP name, only CN=localhost, so it does not match 127.0.0.1.
			assertEquals(URLWorker.HTTPError, get("https://" + start(otherHost) + "/s", "k0.p12").getErrorCode());
		}
		finally
		{
			valid.stop(0);
			expired.stop(0);
			otherHost.stop(0);
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	void goesThroughTheProxyGiven() throws Exception
	{
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = start(proxy);
		try
		{
			URLWorker w = new URLWorker();
			w.setProxyServer("127.0.0.1");
			// The port is the part of host:port after the colon.
			w.setProxyPort(host.substring(host.indexOf(':') + 1));
			// The .invalid domain never resolves, so only the proxy can answer; it sees the
			// absolute URL in the request line.
			w.setURL("http://no-such-host.invalid/p");
			assertTrue(w.doGet());
			assertEquals("GET http://no-such-host.invalid/p\n", w.getBufferOut());
		}
		finally
		{
			proxy.stop(0);
			for (String s : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
				System.clearProperty(s);
		}
	}
}
