/*
 * Sends one HTTP or HTTPS request to a configured URL and keeps the outcome in fields. The caller
 * sets the URL, an optional body, a proxy and the encode flag, calls doGet or doPost, then reads
 * getBufferOut, getErrorCode, getX509Status and getIsSSLConnection. For HTTPS, each request
 * installs a fresh RelaxedX509TrustManager, which records whether the server's leaf certificate is
 * expired or not yet valid and leaves the chain check to the platform's default trust manager.
 * Proxy settings go into JVM-wide system properties, so they reach every connection in the
 * process.
 */
package it.obrelor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class URLWorker {
	
	/**
	 * Error codes: URLError for a malformed URL, HTTPError for protocol or I/O failures.
	 */
	public static final int OK = 0;
	public static final int URLError = 1;
	public static final int HTTPError = 2;
	
	private Tracer p_oTracer;
	/**
	 * Stays -1 until the first request runs setSSLConfiguration.
	 */
	private int p_iHTTPSEnabled = -1;
	private String p_sURL;
	private String p_sBufferOut;
	private String p_sBufferIn;
	private String p_sProxyServer;
	private String p_sProxyPort;
	private int p_iErrorCode;
	/**
	 * Copied from the request's trust manager, and only after a request succeeds.
	 */
	private int p_iX509 = 0;
	/**
	 * True when the last connection was an HttpsURLConnection.
	 */
	private boolean p_bSSL = false;
	private boolean p_bURLEncode;
	
	/**
	 * Holds one X509_* status, which checkServerTrusted and isServerTrusted set from the dates of
	 * the first certificate in the chain.
	 */
	public class RelaxedX509TrustManager implements X509TrustManager {

	    public static final int X509_OK = 0;
		public static final int X509_EX = 1;
		public static final int X509_NV = 2;

		private int p_iX509 = X509_OK;

	    public int getX509Status(){
	        return p_iX509;
	    }
	    
		public boolean isClientTrusted(X509Certificate[] chain) {
	        return true;
	    }
	 
	    /**
	     * Records the date status and returns true whatever the dates are.
	     */
	    public boolean isServerTrusted(X509Certificate[] chain) {
	        try {
	            chain[0].checkValidity();
	            p_iX509 = X509_OK;
	        } catch (CertificateExpiredException e) {
	            p_iX509 = X509_EX;
	        } catch (CertificateNotYetValidException e) { 
	            p_iX509 = X509_NV;
	        }
	 
	        return true;
	    }

	    public X509Certificate[] getAcceptedIssuers() {
	        return null;
	    }

		public void checkClientTrusted(X509Certificate[] cert, String authType) {
			
		}

		/**
		 * checkValidity tests the leaf certificate against the current time.
		 */
		public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
			 try {
		            cert[0].checkValidity();
		            p_iX509 = X509_OK;
	    	} catch (CertificateExpiredException e) {
	            p_iX509 = X509_EX;
	        } catch (CertificateNotYetValidException e) { 
	            p_iX509 = X509_NV;
	        }
			// the dates only set the status: the chain itself must still be trusted
			try {
				TrustManagerFactory oTMF = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				oTMF.init((KeyStore) null);
				((X509TrustManager) oTMF.getTrustManagers()[0]).checkServerTrusted(cert, authType);
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				// Factory failures are rethrown as CertificateException, so the handshake fails
				// instead of going ahead unchecked.
				throw new CertificateException(e);
			}
		}
	}
	
    public URLWorker() {
    	// The logger name starts with "it.", so this Tracer adds no class-name prefix to its
    	// messages.
    	p_oTracer = new Tracer(this.getClass().getName()); 
        p_sURL = "";
        p_sBufferOut = "";
        p_sBufferIn = "";
        p_iErrorCode = OK;
        p_sProxyPort = "";
        p_sProxyServer = "";
        p_bURLEncode = false;
        p_iX509 = RelaxedX509TrustManager.X509_OK;
    }

    public void setBufferIn(String sBufferIn) {
        p_sBufferIn = sBufferIn;
    }

    public String getBufferOut() {
        return p_sBufferOut;
    }

    public void setURL(String sURL) {
        p_sURL = sURL;
    }

    public void setProxyServer(String sProxyServer) {
    	p_sProxyServer = sProxyServer;
	}

    public void setProxyPort(String sProxyPort) {
    	p_sProxyPort = sProxyPort;
	}
    
    public void setURLEncode(boolean bURLEncode){
     	p_bURLEncode = bURLEncode;
     }
    
    public int getErrorCode() {
        return p_iErrorCode; 	
    }

    public int getX509Status(){
        return p_iX509;
    }
    
    public boolean getIsSSLConnection() {
    	return p_bSSL;
    }
    
    public int getHTTPSEnabled(){
    	return p_iHTTPSEnabled;
    }
    
    public boolean doPost() {
    	return doRequest("POST");
    }
    
    public boolean doGet() {
    	return doRequest("GET");
    }
    
    /**
     * Runs one request with the given method name and stores the body, error code and certificate
     * status; returns true only if the full response body was read.
     */
    private boolean doRequest(String sTipo) {
		URL oURL;
		HttpURLConnection oHTTPConn;
		String sLine;
        
       try {
           // The error code is reset on each call, so it describes only the latest request.
           p_iErrorCode = OK;
    	   setSSLConfiguration();
    	   setProxyConfiguration();
    	   
           oURL = new URL(p_sURL);
           // openConnection does not connect yet, so the socket factory, verifier and method can
           // still be set.
           oHTTPConn = (HttpURLConnection)oURL.openConnection();

           SSLSocketFactory oSSLSF = null;
      	   KeyManager[] oKM = null;
      	   
           // A new trust manager for each request, so the recorded status belongs to this
           // connection only.
           RelaxedX509TrustManager oRXTM = this.new RelaxedX509TrustManager();
           TrustManager[] oTM = new TrustManager[]{oRXTM};
           SSLContext oSSLContext = null;
           try {
               oSSLContext = SSLContext.getInstance( "SSL" );
        	   oSSLContext.init( oKM, oTM, new SecureRandom() );
           } catch ( Exception e ) {
           }
           oSSLSF = oSSLContext.getSocketFactory();

           // The cast throws ClassCastException for plain http connections, and that is how p_bSSL
           // gets decided.
           try {
           	((HttpsURLConnection) oHTTPConn).setSSLSocketFactory(oSSLSF);
       		HostnameVerifier oHV = new HostnameVerifier(){
				public boolean verify(String hostname, SSLSession oSession) {
					// Hostnames are checked exactly as the platform default verifier checks them.
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, oSession);
				}
       		};
       		((HttpsURLConnection) oHTTPConn).setHostnameVerifier(oHV);
       		p_bSSL = true;
           } catch(java.lang.ClassCastException eCastEx) {
           	 p_bSSL = false;
           }
           
           oHTTPConn.setRequestMethod(sTipo);
           oHTTPConn.setDoOutput(true);
           
           // A body is written only when the input buffer is non-empty.
           if (p_sBufferIn.compareTo("")!=0) {
               PrintWriter oOut = new PrintWriter(oHTTPConn.getOutputStream());
               
               // The whole body is encoded, e.g. "a=1&b=2" becomes "a%3D1%26b%3D2".
               if(p_bURLEncode) oOut.print(URLEncoder.encode(p_sBufferIn));
               else oOut.print (p_sBufferIn);
               
               oOut.close();
           }

                
           // getResponseCode makes the request and reads the status before the body is read.
           p_oTracer.traceInfo(this,"doRequest("+sTipo+"): ResponseMessage = "+ oHTTPConn.getResponseCode() +" - "+oHTTPConn.getResponseMessage());
           // Cleared first, so a failure while reading leaves it empty; a 4xx or 5xx status makes
           // getInputStream throw IOException, which ends in HTTPError.
           p_sBufferOut ="";

       	InputStream iss = oHTTPConn.getInputStream();
           BufferedReader oIn = new BufferedReader(new InputStreamReader(iss));
           StringBuffer s = new StringBuffer();
           // Lines are joined with '\n' and no trailing newline: a response "a\r\nb\n" is stored
           // as "a\nb".
           if ((sLine = oIn.readLine()) != null) {
        	   s.append (sLine);
        	   while ((sLine = oIn.readLine()) != null) {
        		   s.append('\n').append (sLine);
        	   }
           }
           oIn.close();
           p_sBufferOut = s.toString();
           // On any exception this copy is skipped and the previous status stays.
           p_iX509 = oRXTM.getX509Status();
           return true;

       } catch(MalformedURLException eMUEx) {
       	  // MalformedURLException and ProtocolException are subclasses of IOException, so they
       	  // must be caught before it; this maps a bad URL to URLError.
       	  p_oTracer.traceException(this,"doRequest("+sTipo+"): MalformedURLException ",eMUEx);
           p_iErrorCode = URLError;
           return false;
       } catch(ProtocolException ePEx) {
       	p_oTracer.traceException(this,"doRequest("+sTipo+"): ProtocolException ",ePEx);
           p_iErrorCode = HTTPError;
           return false;
       } catch(IOException eIOEx) {
       	p_oTracer.traceException(this,"doRequest("+sTipo+"): IOException ",eIOEx);
           p_iErrorCode = HTTPError;
           return false;
       }
    }

    /**
     * Sets the HTTPS flag to 1 before each request.
     */
    private void setSSLConfiguration() {
		try {
		 	p_iHTTPSEnabled = 1;
		} catch(java.lang.NoClassDefFoundError Ex) {
		    p_iHTTPSEnabled = 0;
		} catch(Exception Ex) {
		    p_iHTTPSEnabled = 0;
		}
    }
    
    private void setProxyConfiguration() {
    	// A null or empty server changes nothing and does not clear a proxy set by an earlier
    	// call.
    	if (p_sProxyServer==null) return;
        if(p_sProxyServer.compareTo("") != 0) {
            Properties systemSettings = System.getProperties();            
            // The same host and port are used for both http and https, process-wide.
            systemSettings.put("http.proxyHost", p_sProxyServer); 
            systemSettings.put("http.proxyPort", p_sProxyPort);
            
            systemSettings.put("https.proxyHost", p_sProxyServer); 
            systemSettings.put("https.proxyPort", p_sProxyPort);           
  
            System.setProperties(systemSettings);
        } 
    }
}
