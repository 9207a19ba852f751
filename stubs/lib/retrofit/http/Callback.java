// Stub of the REST client's result callback: one method per outcome of a request.
package retrofit.http;

public interface Callback<T> {

    void call(T t);

    void sessionExpired(ServerError e);

    void networkError();

    void clientError(T t, int statusCode);

    void serverError(ServerError e, int statusCode);

    void unexpectedError(Throwable t);
}
