/*
 * Keeps a PKCS12 keystore file that holds a self-signed root CA and the certificates it issues,
 * and hands out the client key and certificate for a given cash IP. The keystore is loaded once,
 * or created empty when the file is missing, and then cached in a field; each change is written
 * back to the file at once. The root pair is generated on first need. Each issued certificate
 * lists its IP addresses as subject alternative names, so a request for a new IP reissues the
 * client entry with the old IPs plus the new one. init registers the BouncyCastle provider and
 * must run before any method that asks for the BC provider by name.
 */
package su.obvaza.sco.service.certs;

import jakarta.annotation.PostConstruct;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CertificateHolderServiceImpl implements CertificateHolderService {

    private static final String BC_PROVIDER = "BC";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    @Value("${keystore.password:password}")
    private String keyStorePassword;
    @Value("${keystore.filename:sco_cash_key_store.pkcs12}")
    private String keyStoreName;
    /**
     * Validity length for both root and issued certificates, counted from one day before creation;
     * the default is about a hundred years.
     */
    @Value("${keystore.certificate.life.period.in.days:36500}")
    private Integer certLifePeriodInDays;
    private static final String ROOT_ALIAS = "root";
    private static final String CLIENT_ALIAS = "client";
    private static final String STORE_TYPE = "PKCS12";
    private static final X500Name rootCertIssuer = new X500Name("CN=" + "root-cert");
    /**
     * Loaded lazily by getCurrentKeyStore and then reused; only receiveClientPair holds the
     * instance lock while using it.
     */
    private KeyStore globalCurrentKeyStore;
    /**
     * Created on first use for 2048-bit RSA and shared by the root and all issued key pairs.
     */
    private KeyPairGenerator keyPairGenerator;

    /**
     * All cashes share the single client alias. If its key and certificate exist and already list
     * the IP, they are returned as they are. Otherwise the entry is deleted and regenerated with a
     * new key pair; for example, a certificate listing IPs A and B that is asked for C is replaced
     * by one listing A, B and C.
     */
    @Override
    public synchronized Pair<PrivateKey, X509Certificate> receiveClientPair(String scoCashIp) throws Exception {
        Pair<PrivateKey, X509Certificate> pair = receiveKeyPairByAlias(CLIENT_ALIAS);
        X509Certificate certificate = pair.getValue();
        // A missing alias makes getCertificate and getKey return null, which sends the call to
        // first-time generation for this IP alone.
        if (certificate != null && pair.getKey() != null) {
            Set<String> allSanIps = getAllSanIpsCertificate(certificate);
            if (!allSanIps.contains(scoCashIp)) {
                // The set from getAllSanIpsCertificate is a new HashSet, so it can take the added
                // IP.
                allSanIps.add(scoCashIp);
                removeKeyPairFromKeyStore(CLIENT_ALIAS);
                generateScoCashSecurePair(CLIENT_ALIAS, allSanIps);
                return receiveKeyPairByAlias(CLIENT_ALIAS);
            } else {
                return pair;
            }
        } else {
            generateScoCashSecurePair(CLIENT_ALIAS, Collections.singleton(scoCashIp));
            return receiveKeyPairByAlias(CLIENT_ALIAS);
        }
    }

    /**
     * Keeps only the IP-address entries of the subject alternative names. The JDK gives each entry
     * as a list of its type code and value, with IP values as text. A null collection means the
     * extension is absent and gives an empty set.
     */
    private static Set<String> getAllSanIpsCertificate(X509Certificate certificate) throws CertificateParsingException {
        Set<String> result = new HashSet<>();
        Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
        if (subjectAlternativeNames == null) {
            return result;
        }
        for (List<?> item : subjectAlternativeNames) {
            Integer sanType = (Integer) item.get(0);
            switch (sanType) {
                case GeneralName.iPAddress -> result.add((String) item.get(1));
            }
        }
        return result;
    }

    @Override
    public Pair<PrivateKey, X509Certificate> receiveKeyPairByAlias(String alies) throws KeyStoreException, NoSuchProviderException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore sslKeyStore = getCurrentKeyStore();
        X509Certificate certificate = (X509Certificate) sslKeyStore.getCertificate(alies);
        PrivateKey key = (PrivateKey) sslKeyStore.getKey(alies, keyStorePassword.toCharArray());
        return Pair.of(key, certificate);
    }

    /**
     * Creates and stores the root pair the first time no root entry exists, so the first
     * certificate request also writes the root to the keystore file.
     */
    @Override
    public X509Certificate getRootCertificate() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException, OperatorCreationException {
        KeyStore currentKeyStore = getCurrentKeyStore();
        Certificate certificate = currentKeyStore.getCertificate(ROOT_ALIAS);
        if (certificate == null) {
            return createRootCertificate();
        }
        return (X509Certificate) certificate;
    }

    @Override
    public void generateScoCashSecurePair(String scoCashId, Set<String> scoCashIps) throws Exception {
        log.info("Start generate secure certificate for cash with id {}", scoCashId);

        // Validity starts one day before now and ends certLifePeriodInDays days after that start;
        // with the default 36500, the end is 36499 days from now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date startDate = calendar.getTime();
        calendar.add(Calendar.DATE, certLifePeriodInDays);
        Date endDate = calendar.getTime();
        // The alias passed in becomes both the certificate's common name and its keystore alias.
        X500Name issuedCertSubject = new X500Name(String.format("CN=%s", scoCashId));

        // generate cert (the root is created first if the keystore has none yet: it signs the cert)
        X509Certificate rootCertificate = getRootCertificate();
        // Serial number is a random 64-bit value drawn from a fresh SecureRandom.
        BigInteger issuedCertSerialNum = new BigInteger(Long.toString(new SecureRandom().nextLong()));
        KeyPair issuedCertKeyPair = getKeyPairGenerator().generateKeyPair();
        // The PKCS#10 request only carries the subject name and public key into the certificate
        // builder. It is signed with the root private key, and the same signer later signs the
        // certificate.
        PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(issuedCertSubject, issuedCertKeyPair.getPublic());
        JcaContentSignerBuilder csrBuilder = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).setProvider(BC_PROVIDER);
        // getRootCertificate above must run first, because it creates the root entry whose private
        // key is read here.
        ContentSigner csrContentSigner = csrBuilder.build(getRootPrivateKey());
        PKCS10CertificationRequest csr = p10Builder.build(csrContentSigner);
        X509v3CertificateBuilder issuedCertBuilder = new X509v3CertificateBuilder(rootCertIssuer,
                issuedCertSerialNum,
                startDate,
                endDate,
                csr.getSubject(),
                csr.getSubjectPublicKeyInfo());

        JcaX509ExtensionUtils issuedCertExtUtils = new JcaX509ExtensionUtils();

        // Add Extensions
        // Use BasicConstraints to say that this Cert is not a CA
        issuedCertBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));

        // Add Issuer cert identifier as Extension
        issuedCertBuilder.addExtension(Extension.authorityKeyIdentifier, false, issuedCertExtUtils.createAuthorityKeyIdentifier(rootCertificate));

        // Add subject key identifier as Extension
        issuedCertBuilder.addExtension(Extension.subjectKeyIdentifier, false, issuedCertExtUtils.createSubjectKeyIdentifier(csr.getSubjectPublicKeyInfo()));

        // Add IP addresses as Subject Alternative Names
        List<GeneralName> sanIps = new ArrayList<>();
        // Each IP string becomes an iPAddress general name; a value that is not a literal IPv4 or
        // IPv6 address makes GeneralName throw before anything is stored.
        for (String scoCashIp : scoCashIps) {
            sanIps.add(new GeneralName(GeneralName.iPAddress, scoCashIp));
        }
        issuedCertBuilder.addExtension(Extension.subjectAlternativeName, false, new DERSequence(sanIps.toArray(GeneralName[]::new)));

        X509CertificateHolder issuedCertHolder = issuedCertBuilder.build(csrContentSigner);
        X509Certificate issuedCert = new JcaX509CertificateConverter().setProvider(BC_PROVIDER).getCertificate(issuedCertHolder);

        // Verify the issued cert signature against the root (issuer) cert
        issuedCert.verify(rootCertificate.getPublicKey(), BC_PROVIDER);

        // Stores only after the signature check has passed, and rewrites the whole keystore file.
        importKeyPairToKeystore(issuedCertKeyPair, issuedCert, scoCashId);
        log.info("Secure certificate for cash with id {} successfully generated", scoCashId);
    }

    @Override
    @SneakyThrows
    public void removeKeyPairFromKeyStore(String scoCashId) {
        KeyStore currentKeyStore = getCurrentKeyStore();
        currentKeyStore.deleteEntry(scoCashId);
        storeKeyStoreOnFileSystem(currentKeyStore);
        log.info("Store keystore after remove keypair for {} alias", scoCashId);
    }

    @Override
    @SneakyThrows
    public boolean isCertificateExistsByAlies(String alies) {
        return getCurrentKeyStore().containsAlias(alies);
    }

    /**
     * Loads the file once and caches it. A missing file is replaced by an empty keystore,
     * initialised with load(null, null) and written out so the file exists. Other I/O errors or a
     * wrong password propagate and leave the field null, so the next call tries again.
     */
    private KeyStore getCurrentKeyStore() throws KeyStoreException, NoSuchProviderException, CertificateException, IOException, NoSuchAlgorithmException {
        if (globalCurrentKeyStore == null) {
            KeyStore sslKeyStore = KeyStore.getInstance(STORE_TYPE, BC_PROVIDER);
            try (FileInputStream keyStoreIs = new FileInputStream(keyStoreName)) {
                sslKeyStore.load(keyStoreIs, keyStorePassword.toCharArray());
            } catch (FileNotFoundException e) {
                log.error("File with name {} does not exists. Start creating new KeyStore", keyStoreName);
                sslKeyStore.load(null, null);
                try (FileOutputStream keyStoreOs = new FileOutputStream(keyStoreName)) {
                    sslKeyStore.store(keyStoreOs, keyStorePassword.toCharArray());
                }
            }
            globalCurrentKeyStore = sslKeyStore;
        }
        return globalCurrentKeyStore;
    }

    private KeyPairGenerator getKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException {
        if (keyPairGenerator == null) {
            keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM, BC_PROVIDER);
            keyPairGenerator.initialize(2048);
        }
        return keyPairGenerator;
    }

    /**
     * Returns null if no root entry exists yet.
     */
    private PrivateKey getRootPrivateKey() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        KeyStore currentKeyStore = getCurrentKeyStore();
        return (PrivateKey) currentKeyStore.getKey(ROOT_ALIAS, keyStorePassword.toCharArray());
    }

    /**
     * Self-signed: issuer and subject are the same root name, and the certificate is signed with
     * its own private key. A critical basic-constraints extension marks it as a CA.
     */
    private X509Certificate createRootCertificate() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException, OperatorCreationException {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date startDate = calendar.getTime();
        calendar.add(Calendar.DATE, certLifePeriodInDays);
        Date endDate = calendar.getTime();
        KeyPair rootKeyPair = getKeyPairGenerator().generateKeyPair();
        BigInteger rootSerialNum = new BigInteger(Long.toString(new SecureRandom().nextLong()));
        ContentSigner rootCertContentSigner = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).setProvider(BC_PROVIDER).build(rootKeyPair.getPrivate());
        X509v3CertificateBuilder rootCertBuilder = new JcaX509v3CertificateBuilder(rootCertIssuer,
                rootSerialNum,
                startDate,
                endDate,
                rootCertIssuer,
                rootKeyPair.getPublic());
        JcaX509ExtensionUtils rootCertExtUtils = new JcaX509ExtensionUtils();
        rootCertBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        rootCertBuilder.addExtension(Extension.subjectKeyIdentifier, false, rootCertExtUtils.createSubjectKeyIdentifier(rootKeyPair.getPublic()));
        X509CertificateHolder rootCertHolder = rootCertBuilder.build(rootCertContentSigner);
        X509Certificate rootCert = new JcaX509CertificateConverter().setProvider(BC_PROVIDER).getCertificate(rootCertHolder);
        importKeyPairToKeystore(rootKeyPair, rootCert, ROOT_ALIAS);
        return rootCert;
    }

    private void importKeyPairToKeystore(KeyPair keyPair, Certificate certificate, String alias) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyStore sslKeyStore = getCurrentKeyStore();
        // The key entry is set with a null entry password and a one-element chain, so an issued
        // entry does not carry the root certificate.
        sslKeyStore.setKeyEntry(alias, keyPair.getPrivate(), null, new Certificate[]{certificate});
        storeKeyStoreOnFileSystem(sslKeyStore);
        log.debug("Stored new secure key pair for alies: {}", alias);
    }

    @SneakyThrows
    private void storeKeyStoreOnFileSystem(KeyStore sslKeyStore) {
        try (FileOutputStream keyStoreOs = new FileOutputStream(keyStoreName)) {
            sslKeyStore.store(keyStoreOs, keyStorePassword.toCharArray());
        }
    }

    /**
     * Registers BouncyCastle under the name BC, which every getInstance and builder call in this
     * class selects; addProvider does nothing if a provider with that name is already installed.
     */
    @PostConstruct
    public void init() {
        Security.addProvider(new BouncyCastleProvider());
    }
}
