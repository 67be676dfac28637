package su.obvaza.sco.service;

import assistant.AssistantGrpc;
import assistant.Assistantmethods;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import su.obvaza.sco.dao.entity.ScoCash;
import su.obvaza.sco.service.certs.ByteToByteStringConverter;
import su.obvaza.sco.service.certs.CertificateHolderService;

/**
 * Base services which initiate and destroy connections with client
 */
@Service
public class GrpcClientService {

    private static final Logger log = LoggerFactory.getLogger(GrpcClientService.class);

    @Value("${connect.idle.timeout.in.millisecond:5000}")
    private Integer idleTimeout;

    @Value("${connect.default.timeout.in.millisecond:100}")
    private Integer defaultConnectionTimeout;

    @Value("${connect.timeout.second.connection:1000}")
    private Integer timeoutForSecondConnection;

    @Value("${connect.timeout.keep.alive:1000}")
    private Integer keepAliveTimeout;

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

    private final Map<String, ManagedChannel> managedChannels = new HashMap<>();

    public ManagedChannel getScoCashChannel(String scoCashId) {
        return managedChannels.get(scoCashId);
    }

    private boolean connect(AssistantGrpc.AssistantBlockingStub blockingStub, String scoCashId) {
        try {
            Assistantmethods.StatusResponse status = blockingStub.status(Assistantmethods.StatusRequest.newBuilder().build());
            if (status == null) {
                return false;
            }
        } catch (StatusRuntimeException e) {
            Status status = e.getStatus();
            if (status.getCode() != Status.Code.UNAVAILABLE) {
                log.error("Error while trying to receive status for cash with id {}", scoCashId);
                return false;
            } else {
                log.error("Cash with id {} unavailable", scoCashId);
                return false;
            }
        }

        return true;
    }

    public void removeScoCashChannel(String scoCashId) {
        ManagedChannel managedChannel = managedChannels.get(scoCashId);
        if (managedChannel != null) {
            managedChannel.shutdown();
            managedChannels.remove(scoCashId);
        }
    }

    public boolean addChannel(ScoCash cash) {
        String scoCashId = cash.getId();

        ManagedChannel managedChannel = managedChannels.get(scoCashId);
        try {
            return managedChannel != null || createChannel(cash);
        } catch (IllegalArgumentException e) {
            log.error("Error while creating gRPC channel {}", e.getMessage(), e);
            return false;
        }
    }

    @SneakyThrows
    private boolean createChannel(ScoCash cash) {
        String scoCashId = cash.getId();
        Pair<PrivateKey, X509Certificate> keyCertificatePair = certificateHolderService
                .receiveKeyPairByAlias(scoCashId);

        boolean isFirstInit = false;
        if (keyCertificatePair.getKey() == null || keyCertificatePair.getValue() == null) {
            isFirstInit = true;
            ManagedChannel managedChannel = NettyChannelBuilder.forAddress(cash.getIp(), defaultGrpcPort)
                    .usePlaintext()
                    .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, defaultConnectionTimeout)
                    .idleTimeout(idleTimeout, TimeUnit.MILLISECONDS)
                    .build();
            AssistantGrpc.AssistantBlockingStub blockingStub = AssistantGrpc.newBlockingStub(managedChannel);

            boolean isConnectEstablished = connect(blockingStub, scoCashId);
            if (isConnectEstablished) {
                overrideSslConfig(blockingStub, cash);
            }

            managedChannel.shutdownNow();
        }

        ManagedChannel managedChannel = NettyChannelBuilder.forAddress(cash.getIp(), defaultGrpcPort)
                .sslContext(getSslContext(cash.getIp()))
                .withOption(ChannelOption.SO_KEEPALIVE, true)
                .keepAliveTimeout(keepAliveTimeout, TimeUnit.MILLISECONDS)
                .keepAliveTime(keepAlivePeriod, TimeUnit.SECONDS)
                .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS,
                        isFirstInit ? timeoutForSecondConnection : defaultConnectionTimeout)
                .idleTimeout(idleTimeout, TimeUnit.MILLISECONDS)
                .build();

        AssistantGrpc.AssistantBlockingStub blockingStub = AssistantGrpc.newBlockingStub(managedChannel);

        boolean isConnectEstablished = connect(blockingStub, scoCashId);
        if (isConnectEstablished) {
            managedChannels.put(scoCashId, managedChannel);
        }

        return isConnectEstablished;
    }

    @SneakyThrows
    private SslContext getSslContext(String scoCashIp) {
        X509Certificate rootCertificate = certificateHolderService.getRootCertificate();
        Pair<PrivateKey, X509Certificate> pair = certificateHolderService.receiveClientPair(scoCashIp);

        SslContextBuilder sslClientContextBuilder = SslContextBuilder.forClient()
                .keyManager(pair.getKey(), pair.getValue());
        sslClientContextBuilder.trustManager(rootCertificate);

        return GrpcSslContexts.configure(sslClientContextBuilder).build();
    }

    @SneakyThrows
    public void overrideSslConfig(AssistantGrpc.AssistantBlockingStub blockingStub, ScoCash cash) {
        X509Certificate rootCertificate = certificateHolderService.getRootCertificate();
        if (cash != null) {
            certificateHolderService.generateScoCashSecurePair(
                    cash.getId(), Collections.singleton(cash.getIp()));
            Pair<PrivateKey, X509Certificate> pair = certificateHolderService.receiveKeyPairByAlias(
                    cash.getId());
            PrivateKey key = pair.getKey();
            X509Certificate cert = pair.getValue();

            Assistantmethods.OverrideSslConfigRequest request = Assistantmethods.OverrideSslConfigRequest.newBuilder()
                    .setRoot(certificateConverter.convertToByteString(rootCertificate))
                    .setPrivate(privateKeyConverter.convertToByteString(key))
                    .setPublic(certificateConverter.convertToByteString(cert))
                    .build();

            blockingStub.overrideSslConfig(request);
        }
    }
}
