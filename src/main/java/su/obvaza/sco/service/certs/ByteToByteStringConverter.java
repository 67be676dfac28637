package su.obvaza.sco.service.certs;

import com.google.protobuf.ByteString;

/** Writes an object as the PEM bytes a register takes. */
public interface ByteToByteStringConverter<T> {

    ByteString convertToByteString(T t);

    /**
     * These bytes are placed between getFileStartString and getFileEndString.
     */
    byte[] getEncodedObject(T t);

    String getFileStartString();

    String getFileEndString();
}
