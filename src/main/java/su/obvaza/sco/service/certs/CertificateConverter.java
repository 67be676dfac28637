package su.obvaza.sco.service.certs;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

@Component
public class CertificateConverter extends BaseConverter<X509Certificate> {

    @Override
    @SneakyThrows(CertificateEncodingException.class)
    public byte[] getEncodedObject(X509Certificate certificate) {
        return certificate.getEncoded();
    }

    @Override
    public String getFileStartString() {
        // This is the standard PEM certificate header; the footer below matches it.
        return "-----BEGIN CERTIFICATE-----";
    }

    @Override
    public String getFileEndString() {
        return "-----END CERTIFICATE-----";
    }
}
