// Stub of the REST client's typed request body: a MIME type, a length and the bytes.
package retrofit.io;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedBytes {

    MimeType mimeType();

    int length();

    void writeTo(OutputStream out) throws IOException;
}
