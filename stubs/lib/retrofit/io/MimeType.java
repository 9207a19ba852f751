// Stub of the REST client's MIME type holder.
package retrofit.io;

public final class MimeType {

    public static final MimeType JSON = new MimeType("application/json");

    private final String mimeName;

    public MimeType(String mimeName) {
        this.mimeName = mimeName;
    }

    public String mimeName() {
        return mimeName;
    }

    @Override
    public String toString() {
        return mimeName;
    }
}
