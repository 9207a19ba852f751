// Stub of the REST client's server error: carries the text the server answered with.
package retrofit.http;

public class ServerError {

    private final String message;

    public ServerError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ServerError: " + message;
    }
}
