// Stub of the REST client's exception for a body the converter cannot read.
package retrofit.http;

public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
