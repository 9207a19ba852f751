// Stub of the REST client's body converter: response bytes to an object and an object to bytes.
package retrofit.http;

import java.lang.reflect.Type;

import retrofit.io.TypedBytes;

public interface Converter {

    Object to(byte[] body, Type type) throws ConversionException;

    TypedBytes from(Object object);
}
