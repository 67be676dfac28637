package su.obvaza.sco.service.certs;

import java.security.PrivateKey;

import org.springframework.stereotype.Component;

@Component
public class PrivateKeyConverter extends BaseConverter<PrivateKey> {

    @Override
    public byte[] getEncodedObject(PrivateKey key) {
        return key.getEncoded();
    }

    @Override
    public String getFileStartString() {
        return "-----BEGIN PRIVATE KEY-----";
    }

    @Override
    public String getFileEndString() {
        return "-----END PRIVATE KEY-----";
    }
}
