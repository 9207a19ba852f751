/*
 * Retrofit Converter that turns response bytes into a DOM Document and turns an outgoing String
 * into XML request bytes. The type argument is ignored, so every response is parsed the same way.
 */
package ua.renlalix.beershop.network.converter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;

import org.w3c.dom.Document;

import retrofit.http.ConversionException;
import retrofit.http.Converter;
import retrofit.io.MimeType;
import retrofit.io.TypedBytes;

import ua.renlalix.beershop.util.XMLParser;

@SuppressWarnings("all")
public class XmlConverter implements Converter {

  public static final String TAG = "XmlConverter";

  public static final String ENCODING = "UTF-8";

  @Override
  public Document to(byte[] body, Type type) throws ConversionException {
    Document document = null;
    try {
      // The body is decoded as UTF-8 and read line by line. The lines are joined without
      // separators, so "a\nb" becomes "ab".
      InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(body), ENCODING);
      BufferedReader in = new BufferedReader(isr);

      String line;
      StringBuffer buffer = new StringBuffer();
      while ((line = in.readLine()) != null) {
        buffer.append(line);
      }
      String xmlString = buffer.toString();
      document = XMLParser.stringToDom(xmlString);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return document;
  }

  @Override
  public TypedBytes from(Object doc) {
    return new XmlTypedBytes(doc);
  }

  private static class XmlTypedBytes implements TypedBytes {

    private final byte[] docBytes;

    private XmlTypedBytes(Object doc) {
      // The cast requires a String, and any other type throws ClassCastException. getBytes uses
      // the platform default charset.
      docBytes = ((String) doc).getBytes();
    }

    @Override
    public MimeType mimeType() {
      // The MIME type is sent without a charset parameter.
      return new MimeType("application/xml");
    }

    @Override
    public int length() {
      return docBytes.length;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
      outputStream.write(docBytes);
    }
  }
}
