/*
 * Opens and caches one gRPC channel per self-checkout cash, keyed by cash id, and checks each new
 * channel with a status call before handing it out. A cash with no stored key and certificate is
 * first reached over plaintext. Through overrideSslConfig it is given a freshly generated key pair
 * and the root certificate, and only then is it reached again over TLS. Callers get an Optional
 * that is empty when the cash is unknown or unreachable, or when building fails with
 * IllegalArgumentException. removeScoCashChannel shuts down and drops a cached channel, so the
 * next request builds a new one.
 */
package su.obvaza.sco.service;

import assistant.AssistantGrpc;
import assistant.Assistantmethods.OverrideSslConfigRequest;
import assistant.Assistantmethods.StatusRequest;
import assistant.Assistantmethods.StatusResponse;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyChannelBuilder;
import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.service.certs.ByteToByteStringConverter;
import su.obvaza.sco.service.certs.CertificateHolderService;

@Slf4j
@Service
public class GrpcClientService {

    @Value("${connect.idle.timeout.in.millisecond:5000}")
    private Integer idleTimeout;

    @Value("${connect.default.timeout.in.millisecond:100}")
    private Integer defaultConnectionTimeout;

    /**
     * Replaces the default connect timeout only for the TLS connect that directly follows a
     * first-time plaintext setup; the defaults are 1000 ms here against 100 ms normally.
     */
    @Value("${connect.timeout.second.connection:1000}")
    private Integer timeoutForSecondConnection;

    @Value("${connect.timeout.keep.alive:1000}")
    private Integer keepAliveTimeout;

    /**
     * This value is in seconds, not milliseconds, because keepAliveTime reads it with
     * TimeUnit.SECONDS, so the default 3600 means one ping an hour.
     */
    @Value("${connect.keep.alive.period:3600}")
    private Integer keepAlivePeriod;

    @Value("${sco.cash.grpc.default.port:3203}")
    private int defaultGrpcPort;

    @Autowired
    private CertificateHolderService certificateHolderService;

    @Autowired
    private ByteToByteStringConverter<X509Certificate> certificateConverter;

    @Autowired
    private ByteToByteStringConverter<PrivateKey> privateKeyConverter;

    @Autowired
    private ScoCashService scoCashService;

    /**
     * Holds only channels whose status probe succeeded; a channel that fails is shut down and
     * never stored.
     */
    private final Map<String, ManagedChannel> managedChannels = new ConcurrentHashMap<>();

    /**
     * A cached channel is returned without any liveness check, and only a cache miss builds a new
     * one; other exceptions propagate.
     */
    public Optional<ManagedChannel> getOrCreateScoCashChannel(String scoCashId) {
        ManagedChannel channel = managedChannels.get(scoCashId);
        try {
            return channel != null ? Optional.of(channel) : createChannel(scoCashId);
        } catch (IllegalArgumentException e) {
            log.error("Error while creating gRPC channel {}", e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Probes the cash with a Status RPC and returns true only when a non-null response comes back.
     * UNAVAILABLE gets a short log line and every other code is logged with the full status; both
     * return false.
     */
    private boolean connect(AssistantGrpc.AssistantBlockingStub stub, String scoCashId) {
        try {
            StatusResponse status = stub.status(StatusRequest.newBuilder().build());
            if (status == null) {
                return false;
            }
        } catch (StatusRuntimeException e) {
            Status status = e.getStatus();
            if (status != null && Status.UNAVAILABLE.getCode() != status.getCode()) {
                log.error("Error while trying to receive status for cash with id {} and status {}", scoCashId, status);
            } else {
                log.error("Unavailable connect cash with id {}", scoCashId);
            }
            return false;
        }
        return true;
    }

    /**
     * shutdown lets in-flight calls finish instead of cancelling them, the entry is removed
     * afterwards, and an unknown id does nothing.
     */
    public void removeScoCashChannel(String scoCashId) {
        ManagedChannel channel = managedChannels.get(scoCashId);
        if (channel != null) {
            log.info("Remove ScoCashChannel for cashId {} ", scoCashId);
            channel.shutdown();
            managedChannels.remove(scoCashId);
        }
    }

    @SneakyThrows
    private Optional<ManagedChannel> createChannel(String scoCashId) {
        Optional<ScoCash> scoCashOpt = scoCashService.findCashById(scoCashId);
        if (scoCashOpt.isEmpty()) {
            return Optional.empty();
        }
        ScoCash cash = scoCashOpt.get();
        // A complete pair stored under the cash id marks the cash as already provisioned; if
        // either half is missing, the plaintext setup below runs.
        Pair<PrivateKey, X509Certificate> keyCertificatePair = certificateHolderService.receiveKeyPairByAlias(scoCashId);
        ManagedChannel channel;
        boolean isFirstInit = false;
        if (keyCertificatePair.getKey() == null || keyCertificatePair.getValue() == null) { // Key and certificate not present, first initialization - establish plaintext connect
            isFirstInit = true;
            channel = NettyChannelBuilder.forAddress(cash.getIp(), defaultGrpcPort)
                    .usePlaintext()                                                            // Plaintext channel to hand over the SSL config
                    .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, defaultConnectionTimeout)
                    .idleTimeout(idleTimeout, TimeUnit.MILLISECONDS)
                    .build();
            AssistantGrpc.AssistantBlockingStub stub = AssistantGrpc.newBlockingStub(channel);
            // Keys are pushed only after the plaintext probe succeeds, and the plaintext channel
            // is shut down in both outcomes before the method returns or moves on to TLS.
            boolean isConnectEstablished = connect(stub, scoCashId);
            if (isConnectEstablished) {
                overrideSslConfig(stub, cash);              // override key pair and root certificate
            }
            channel.shutdownNow();                          // stop initialization channel
            if (!isConnectEstablished) {
                return Optional.empty();
            }
        }
        // After a successful first setup, overrideSslConfig has stored a pair under this id, so a
        // later build for the same cash goes straight to this TLS path.
        channel = NettyChannelBuilder.forAddress(cash.getIp(), defaultGrpcPort)
                .sslContext(getSslContext(cash.getIp()))                                      // Use SSL as transport layer
                .withOption(ChannelOption.SO_KEEPALIVE, true)                                               // Turn keep alive
                .keepAliveTimeout(keepAliveTimeout, TimeUnit.MILLISECONDS)                        // How long to wait for a keep alive response
                .keepAliveTime(keepAlivePeriod, TimeUnit.SECONDS)                                               // Keep alive check each N sec
                .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, isFirstInit ? timeoutForSecondConnection : defaultConnectionTimeout)        // Separate timeout right after the first initialization
                .idleTimeout(idleTimeout, TimeUnit.MILLISECONDS)
                .build();

        AssistantGrpc.AssistantBlockingStub stub = AssistantGrpc.newBlockingStub(channel);
        boolean isConnectEstablished = connect(stub, scoCashId);
        if (isConnectEstablished) {
            managedChannels.put(scoCashId, channel);
            return Optional.of(channel);
        }
        // A TLS channel that fails the probe is closed at once, and the cache is left untouched.
        channel.shutdownNow();
        return Optional.empty();
    }

    @SneakyThrows
    private SslContext getSslContext(String scoCashIp) {
        // The client identity comes from the pair looked up by the cash IP, and the server is
        // trusted through the root certificate; GrpcSslContexts.configure adds the HTTP/2 settings
        // gRPC needs on top of the plain Netty builder.
        X509Certificate rootCertificate = certificateHolderService.getRootCertificate();

        Pair<PrivateKey, X509Certificate> pair = certificateHolderService.receiveClientPair(scoCashIp);
        SslContextBuilder sslClientContextBuilder = SslContextBuilder.forClient().keyManager(pair.getKey(), pair.getValue());
        sslClientContextBuilder.trustManager(rootCertificate);
        return GrpcSslContexts.configure(sslClientContextBuilder).build();
    }

    @SneakyThrows
    public void overrideSslConfig(AssistantGrpc.AssistantBlockingStub stub, ScoCash cash) {
        X509Certificate rootCertificate = certificateHolderService.getRootCertificate();
        if (cash != null) {
            certificateHolderService.generateScoCashSecurePair(cash.getId(), Collections.singleton(cash.getIp()));
            Pair<PrivateKey, X509Certificate> pair = certificateHolderService.receiveKeyPairByAlias(cash.getId());
            PrivateKey key = pair.getKey();
            X509Certificate cert = pair.getValue();
            OverrideSslConfigRequest request = OverrideSslConfigRequest.newBuilder()
                    .setRoot(certificateConverter.convertToByteString(rootCertificate))
                    .setPrivate(privateKeyConverter.convertToByteString(key))
                    .setPublic(certificateConverter.convertToByteString(cert))
                    .build();
            stub.overrideSslConfig(request);
        }
    }

}
