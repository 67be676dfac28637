package su.obvaza.sco.service.certs;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public interface CertificateHolderService {

    /**
     * Returns the one shared client pair, reissued when scoCashIp is not yet among its SAN IPs.
     */
    Pair<PrivateKey, X509Certificate> receiveClientPair(String scoCashIp) throws Exception;

    Pair<PrivateKey, X509Certificate> receiveKeyPairByAlias(String alies) throws Exception;

    X509Certificate getRootCertificate() throws Exception;

    /**
     * scoCashId is used as both the subject CN and the keystore alias.
     */
    void generateScoCashSecurePair(String scoCashId, Set<String> scoCashIps) throws Exception;

    void removeKeyPairFromKeyStore(String scoCashId);

    boolean isCertificateExistsByAlies(String alies);
}
