/*
 * Produces PEM-style text as a protobuf ByteString: the bytes from getEncodedObject are MIME
 * Base64-encoded in 64-character lines, framed by getFileStartString and getFileEndString, and
 * joined with the platform line separator, so output differs between Windows and Unix hosts.
 */
package su.obvaza.sco.service.certs;

import com.google.protobuf.ByteString;

import java.util.Base64;

@SuppressWarnings("NullableProblems")
public abstract class BaseConverter<T> implements ByteToByteStringConverter<T> {

    public static final String LINE_SEPARATOR = System.lineSeparator();

    @Override
    public ByteString convertToByteString(T t) {
        Base64.Encoder encoder = Base64.getMimeEncoder(64, LINE_SEPARATOR.getBytes());
        byte[] encodedObject = getEncodedObject(t);
        String encodedCertText = new String(encoder.encode(encodedObject));
        String prettifiedObject = getFileStartString() + LINE_SEPARATOR +
                encodedCertText + LINE_SEPARATOR +
                getFileEndString();
        return ByteString.copyFrom(prettifiedObject.getBytes());
    }
}
