/*
 * Checks a user's token by posting to the server's "/token" endpoint, with the token and user id
 * in the query string. An HTTPS URL gets an SSL context for the chosen protocol, defaulting to
 * TLSv1.2. The method returns true once the response body has been read to its end, and false when
 * an I/O or SSL setup error occurs.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MXTokenValidator {
    
    public static log4jLoader log = new log4jLoader();
    public static void main(String args[]) throws Exception {
        // test
        new MXTokenValidator().postIt("SAMPLEUSER", "<token>", "http://localhost:7001", null);

    }

    public boolean postIt(String user, String token, String sURL, String sslprotocol) throws IOException {
        BufferedReader in = null;
        try { 
            log.info("Validator postIt Method");
            URL url = null;

            // use post mode
            URLConnection urlc = null;
            String destURL = sURL + "/token?mxtoken=" + URLEncoder.encode(token, "UTF-8") + "&userid=" + URLEncoder.encode(user, "UTF-8");
            url = new URL(destURL);
            urlc = url.openConnection();
            
            if(urlc instanceof HttpsURLConnection) {
            	log.info("Using protocol: " + url.getProtocol());
	           
	            // Install an SSL context using the default certificate validation
	            log.info("installing trust manager");
	            if (sslprotocol == null || sslprotocol.isEmpty())
	            	sslprotocol = "TLSv1.2";
	            log.info("sslProtocol: " + sslprotocol);
	            // An unknown protocol name throws NoSuchAlgorithmException, which makes the method
	            // return false.
	            SSLContext sc = SSLContext.getInstance(sslprotocol);
	            // Null key and trust managers make the context use the JSSE defaults.
	            sc.init(null, null, new SecureRandom()); 

	            HttpsURLConnection urls = (HttpsURLConnection)urlc; 
	            // This replaces the process-wide default factory, which HTTPS connections created
	            // later in the JVM will use.
	            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
	            urls.setDoInput(true);
	            urls.setDoOutput(true);
	            urls.setUseCaches(false);
	            urls.setRequestProperty("Content-Type", "application/x-www-form-urlencode");
	            DataOutputStream printout1 = new DataOutputStream( urls.getOutputStream());
	            // An empty body is sent; enabling output makes the request a POST.
	            printout1.writeBytes("");
	            printout1.flush();
	            printout1.close();
	
	            //Get url stream
	            log.info("getting input stream");
	            in = new BufferedReader(new InputStreamReader(urls.getInputStream()));
	        } else {
	            urlc.setDoInput(true);
	            urlc.setDoOutput(true);
	            urlc.setUseCaches(false);
	            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencode");
	            DataOutputStream printout = new DataOutputStream( urlc.getOutputStream());
	            printout.writeBytes("");
	            printout.flush();
	            printout.close();
	            in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
	        } 
            String strTemp;
            // Response lines go to standard output. The loop ends only when readLine returns null,
            // so strTemp is null afterwards and the method returns true.
            while (null != (strTemp = in.readLine())) {
                System.out.println(strTemp);
            }
            if (strTemp != null) {
                // not valid
                return false;
            }
            else {
                in.close();
                // valid
                return true;
            }
        }
        catch (IOException ioe) {
            String err = "UNAUTHORIZED USER: " + user;
            log.info(err);
            err = "error: " + ioe.toString();
            log.info(err);
            return false;
        }
        catch (NoSuchAlgorithmException e) {
            String err = "error: " + e.toString();
            log.info(err);
            return false;
        }
        catch (KeyManagementException e) {
            String err = "error: " + e.toString();
            log.info(err);
            return false;
        }
        finally {
            // The reader may already be closed on the success path, and closing it again has no
            // effect; an IOException from close propagates to the caller.
            if (in != null) {
                in.close();
            }
        }
    }

}
