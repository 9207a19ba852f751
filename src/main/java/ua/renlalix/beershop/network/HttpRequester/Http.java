/*
 * Opens one connection per call, optionally writes a UTF-8 body, checks the status and reads the
 * whole answer into memory; the finally block disconnects even when the status check throws.
 */
package ua.renlalix.beershop.network.HttpRequester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP request that returns the response body as text.
 */
public final class Http {

  public static final String ENCODING = "UTF-8";

  /**
   * Sends body when withBody is set and throws IOException for an answer outside 2xx.
   */
  public static String Request(String url, String method, String body, String contentType,
      boolean withBody, int timeoutMs) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(timeoutMs);
      // The same value serves for both connect and read, and 0 means no time limit.
      connection.setReadTimeout(timeoutMs);
      connection.setRequestMethod(method);
      if (withBody && body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes(ENCODING));
        out.close();
      }
      int code = connection.getResponseCode();
      // Integer division keeps the first digit: 204 gives 2 and passes, 304 and 404 throw, and the
      // -1 returned for an unreadable status gives 0 and throws.
      if (code / 100 != 2) {
        throw new IOException("HTTP " + code + " from " + url);
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read; (read = in.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, read);
      }
      in.close();
      // Decoding once at the end keeps a multi-byte character intact when it is split across two
      // 4096-byte reads.
      return bytes.toString(ENCODING);
    } finally {
      connection.disconnect();
    }
  }
}
