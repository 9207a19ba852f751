/*
 * A blocking HTTP client used by Api's worker threads. Each call opens a connection, writes a POST
 * body if asked, reads the whole response as UTF-8 text and disconnects. The constructor installs
 * its TLS context as the process-wide default for HTTPS connections.
 */
package ua.renlalix.onetouchpay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

final class Http {

    private final SSLContext mSslContext;

    Http(){
        try {
            this.mSslContext = SSLContext.getInstance("TLS");
            mSslContext.init(null, null, new SecureRandom());
            // Initialising with null key and trust managers uses the platform defaults. Setting
            // the default socket factory affects every HttpsURLConnection opened afterwards in the
            // process, not only this instance's connections.
            HttpsURLConnection.setDefaultSSLSocketFactory(mSslContext.getSocketFactory());
        } catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only GET is used by Api, so params and contentType are passed as null here.
     */
    final String get(final String sUrl) throws TimeoutException, IOException {
        return post(sUrl,null,true,null);
    }

    final String post(final String sUrl, final String params, boolean isGet, final String contentType) throws TimeoutException, IOException {
        final URL url = new URL(sUrl);
        final StringBuilder sb = new StringBuilder();
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (isGet){
            connection.setRequestMethod("GET");
        } else {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", contentType);
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(params.getBytes());
            outputStream.flush();
            outputStream.close();
        }

        try {
            // For an error HTTP status, getInputStream throws IOException, which Api reports as
            // e_io.
            final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
            try {
                while (true) {
                    String nextLine = in.readLine();
                    if (nextLine == null) {
                        break;
                    }
                    // readLine strips line terminators, so each line, including the last, is
                    // re-terminated with "\n"; JSON parsing ignores these.
                    sb.append(nextLine).append("\n");
                }
            } finally {
                in.close();
            }
        } finally {
            // Runs even when reading fails, so the connection is released on every path before the
            // text or the exception reaches the caller.
            connection.disconnect();
        }
        return sb.toString();
    }
}
