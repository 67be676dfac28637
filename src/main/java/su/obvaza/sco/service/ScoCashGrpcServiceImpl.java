/*
 * Sends gRPC calls over blocking stubs built on channels that GrpcClientService opens or reuses
 * for each cash id. Calls go through createStub, which is empty when no channel is available, and
 * each method then does nothing or returns null or false. Short request-response calls carry a
 * configured deadline. The event stream started by subscribe runs with no deadline in an EventTask
 * on a shared executor and is tracked in sessionScribe until unSubscribe cancels it. User actions
 * send the username as a login header, and gRPC failures are logged rather than rethrown.
 */
package su.obvaza.sco.service;

import assistant.AssistantGrpc;
import assistant.Assistantevents;
import assistant.Assistantmethods;
import assistant.Assistantmisc;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.MetadataUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import su.obvaza.sco.annotations.Auditable;
import su.obvaza.sco.domain.AuditActionType;
import su.obvaza.sco.service.executors.EventTask;
import su.obvaza.sco.service.executors.ExecutorUtils;

@Service
@Slf4j
public class ScoCashGrpcServiceImpl implements ScoCashGrpcService {

    private final static String NOT_STABLE_CONNECTION = "Not stable connection: ";

    /**
     * Per-call deadline in milliseconds, 2000 unless configured; applied to every stub except the
     * one for the events stream.
     */
    @Value("${connect.dead.line.timeout.in.millisecond:2000}")
    private Integer deadLineTimeout;

    @Autowired
    private GrpcClientService grpcClientService;

    @Autowired
    private EventParser eventParser;

    /**
     * Running event-reading task per cash id; subscribe checks it so that no second reader starts
     * and a finished one is replaced.
     */
    private final Map<String, Future<?>> sessionScribe = new ConcurrentHashMap<>();

    /**
     * Returns null both when no channel exists for the id and when the call fails or passes the
     * deadline, so callers must treat null as unreachable.
     */
    @Override
    public Assistantmethods.StatusResponse getScoCashStatus(final String scoCashId) {

        log.debug("Request for getting sco cash status for cash with id {} sent", scoCashId);

        try {
            return createStub(scoCashId, true).map(stub -> stub.status(
                            Assistantmethods.StatusRequest.newBuilder()
                                    .build()
                    ))
                    .orElse(null);
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return null;
    }

    @Override
    @Auditable(action = "Подтверждение возраста покупателя", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void verifyAge(final String scoCashId) {

        log.info("Age verification request sent");
        try {
            createStub(scoCashId, true).ifPresent(stub -> stub.ageVerifyConfirm(
                    Assistantmethods.AgeVerifyConfirmRequest.newBuilder()
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    @Override
    @Auditable(action = "Подтверждение ошибки контроля веса", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void verifyWeight(final String scoCashId) {

        log.info("Weight verification request successfully sent");
        try {
            // The confirmation is sent with the request's save flag set to true.
            createStub(scoCashId, true).ifPresent(stub -> stub.weightErrorConfirm(
                    Assistantmethods.WeightErrorConfirmRequest.newBuilder()
                            .setSave(true)
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    @Override
    @Auditable(action = "Подтверждение визуального контроля", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void visualVerify(final String scoCashId) {

        log.info("Visual verification request sent");
        try {
            createStub(scoCashId, true).ifPresent(stub -> stub.visualVerifyConfirm(
                    Assistantmethods.VisualVerifyConfirmRequest.newBuilder()
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    @Override
    @Auditable(action = "Подтверждение скидки", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void discountVerify(final String scoCashId) {

        log.info("Discount verification request sent");
        try {
            createStub(scoCashId, true).ifPresent(stub -> stub.discVerifyConfirm(
                    Assistantmethods.DiscVerifyConfirmRequest.newBuilder()
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    @Override
    @Auditable(action = "Подтверждение изменения чека покупателем", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void customerEditVerify(final String scoCashId) {

        log.info("Customer edit verification request sent");
        try {
            createStub(scoCashId, true).ifPresent(stub -> stub.customerEditVerifyConfirm(
                    Assistantmethods.CustomerEditVerifyConfirmRequest.newBuilder()
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    /**
     * Unlike the single confirmations this uses the username overload, so the request carries a
     * login header as well as the deadline.
     */
    @Override
    @Auditable(action = "", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void verifyAllError(final String scoCashId, final String username) {

        log.info("Confirm all events request sent");
        try {
            createStub(scoCashId, username).ifPresent(stub -> stub.confirmAllVerifications(
                    Assistantmethods.ConfirmAllVerificationsRequest.newBuilder()
                            .build()
            ));
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    /**
     * Synchronized so two callers cannot both see no task and start two readers. No task starts
     * one; a finished task, whether the stream ended or failed, is dropped and replaced; a running
     * task is left alone. If creation fails, no entry is stored, so the next subscribe tries
     * again.
     */
    @Override
    public synchronized void subscribe(String scoCashId) {

        Future<?> future = sessionScribe.get(scoCashId);

        if (future == null) {
            log.info("Starting receive events from cash with id: {}", scoCashId);
            createAndRunEventTask(scoCashId).ifPresent(task -> sessionScribe.put(scoCashId, task));
        } else if (future.isDone()) {
            sessionScribe.remove(scoCashId);
            log.info("Reconnection receive events from cash with id: {}", scoCashId);
            createAndRunEventTask(scoCashId).ifPresent(task -> sessionScribe.put(scoCashId, task));
        }
    }

    /**
     * The stream is opened without a deadline so it is not cut off after the configured timeout.
     * The iterator, unSubscribe as a callback and the EventParser go into an EventTask submitted
     * through ExecutorUtils, whose future becomes the sessionScribe entry. Any exception,
     * including one from submission, yields empty.
     */
    private Optional<Future<?>> createAndRunEventTask(final String scoCashId) {

        try {
            // events returns a blocking iterator; reading from it is left to the EventTask.
            Optional<Iterator<Assistantevents.Event>> eventIteratorOpt = createStub(scoCashId, false).map(
                    stub -> stub.events(
                            Assistantevents.EventsRequest.newBuilder()
                                    .build()
                    )
            );

            if (eventIteratorOpt.isPresent()) {
                return Optional.of(ExecutorUtils.execute(
                        new EventTask(
                                scoCashId,
                                eventIteratorOpt.get(),
                                this::unSubscribe,
                                eventParser
                        )));
            }
        } catch (Exception ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return Optional.empty();
    }

    /**
     * cancel(false) does not interrupt a thread already running the task, it only marks the future
     * cancelled. The entry is removed either way, so a later subscribe starts a new reader.
     */
    @Override
    public void unSubscribe(final String scoCashId) {

        Future<?> eventTask = sessionScribe.get(scoCashId);

        if (eventTask != null) {
            log.info("Remove subscriber cash with id: {}", scoCashId);
            if (!eventTask.isDone()) {
                eventTask.cancel(false);
            }
            sessionScribe.remove(scoCashId);
        }
    }

    @Override
    @Auditable(action = "", actionType = AuditActionType.STORNO, cashId = "#scoCashId")
    public boolean stornoPosition(final String scoCashId, final String username, final Integer position) {

        log.info("Request for store position with number: {} and cash with id: {} sent", position, scoCashId);

        boolean result = false;

        try {
            final Optional<Assistantmethods.StornoPositionResponse> response = createStub(scoCashId, username).map(stub -> stub.stornoPosition(
                    Assistantmethods.StornoPositionRequest.newBuilder()
                            .setPosition(position)
                            .build()
            ));
            result = response.map(stornoPositionResponse -> stornoPositionResponse.getResult().getStatus() == Assistantmisc.ActionResult.Status.SUCCESS).orElse(false);
            log.info("Result of storno position with number {} : {}, user: {}", position, result, username);
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return result;
    }

    @Override
    @Auditable(action = "Удаление чека", actionType = AuditActionType.STORNO, cashId = "#scoCashId")
    public boolean stornoCheck(final String scoCashId, final String username) {

        log.info("Request for store receipt for cash with id: {} sent", scoCashId);

        boolean result = false;

        try {
            final Optional<Assistantmethods.StornoAllResponse> response = createStub(scoCashId, username).map(stub -> stub.stornoAll(
                    Assistantmethods.StornoAllRequest.newBuilder()
                            .build()
            ));
            result = response.map(stornoAllResponse -> stornoAllResponse.getResult().getStatus() == Assistantmisc.ActionResult.Status.SUCCESS).orElse(false);
            log.info("Result of storno whole check: {}", result);
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return result;
    }

    @Override
    @Auditable(action = "", actionType = AuditActionType.CHANGE, cashId = "#scoCashId")
    public boolean changeQuantity(final String scoCashId, final String username,
                                  final Integer position, final Assistantmisc.Quantity quantity) {

        log.info("Request for change quantity ({}) for position with number: {} and cash with id: {} sent", quantity.getQuantity(),
                position, scoCashId);

        boolean result = false;

        try {
            final Optional<Assistantmethods.ChangeQuantityResponse> response = createStub(scoCashId, username).map(stub -> stub.changeQuantity(
                    Assistantmethods.ChangeQuantityRequest.newBuilder()
                            .setPosition(position)
                            .setQuantity(quantity)
                            .build()
            ));
            result = response.map(changeQuantityResponse -> changeQuantityResponse.getResult().getStatus() == Assistantmisc.ActionResult.Status.SUCCESS).orElse(false);
            log.info("Request for change quantity ({}) for position with number: {} and cash with id: {}, user: {}. Result: {}",
                    quantity.getQuantity(),
                    position, scoCashId, username, result);
        } catch (StatusRuntimeException ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return result;
    }

    @Override
    public Assistantmethods.InfoResponse info(String scoCashId) {

        log.info("Request for cash type and cash version. Cash with id: {} sent", scoCashId);

        try {
            return createStub(scoCashId, true).map(stub -> stub.info(
                            Assistantmethods.InfoRequest.newBuilder()
                                    .build()
                    ))
                    .orElse(null);
        } catch (Exception ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }

        return null;
    }

    @Override
    @Auditable(action = "Подтверждение сообщения кассиру", actionType = AuditActionType.CONFIRM, cashId = "#scoCashId")
    public void confirmErrorMessage(String scoCashId, String username, String errorId) {

        log.info("Request for verify error message. Cash with id: {}, user: {}. Error id: {}", scoCashId, username, errorId);

        try {
            // map is used only to make the call; the response is discarded, so the outcome
            // reported by the cash is not checked.
            createStub(scoCashId, username).map(stub -> stub.confirmErrorMessage(
                    Assistantmethods.ConfirmErrorMessageRequest.newBuilder()
                            .setId(errorId)
                            .build()
            ));
        } catch (Exception ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    @Override
    public void removeScoCashChannel(String scoCashId) {

        log.info("Request for shutdown sco cash channel. Cash with id: {}", scoCashId);

        grpcClientService.removeScoCashChannel(scoCashId);
    }

    @Override
    @Auditable(action = "Удаление ssl-сертификата", actionType = AuditActionType.CHANGE, cashId = "#scoCashId")
    public void clearSslCertificate(String scoCashId, String username) {

        log.info("Request for clear ssl certificate. Cash with id: {}, user: {}", scoCashId, username);

        try {
            // The response is discarded; orElse(null) only ends the chain.
            createStub(scoCashId, username).map(stub -> stub.clearSslConfig(
                    Assistantmethods.ClearSslConfigRequest.newBuilder()
                            .build()
            )).orElse(null);
        } catch (Exception ex) {
            log.error(NOT_STABLE_CONNECTION, ex);
        }
    }

    /**
     * Вспомогательные методы
     */

    private Optional<AssistantGrpc.AssistantBlockingStub> createStub(final String scoCashId, final String username) {

        // Builds a deadline stub through the other overload, then attaches an interceptor that
        // sends username under the ASCII metadata key login on every call of the returned stub.
        final Optional<AssistantGrpc.AssistantBlockingStub> stub = createStub(scoCashId, true);

        Metadata metadata = new Metadata();
        Metadata.Key<String> login = Metadata.Key.of("login", Metadata.ASCII_STRING_MARSHALLER);
        metadata.put(login, username);

        return stub.map(assistantBlockingStub -> assistantBlockingStub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(metadata)));
    }

    /**
     * Empty when GrpcClientService gives no channel for the id. withDeadlineAfter fixes an
     * absolute deadline counted from now, so a stub is built fresh for each call rather than kept.
     */
    private Optional<AssistantGrpc.AssistantBlockingStub> createStub(final String scoCashId, final boolean withDeadLine) {
        Optional<ManagedChannel> scoCashChannelOpt = grpcClientService.getOrCreateScoCashChannel(scoCashId);
        if (scoCashChannelOpt.isPresent()) {
            AssistantGrpc.AssistantBlockingStub stub = AssistantGrpc.newBlockingStub(scoCashChannelOpt.get());
            if (withDeadLine) {
                stub = stub.withDeadlineAfter(deadLineTimeout, TimeUnit.MILLISECONDS);
            }
            return Optional.of(stub);
        }

        return Optional.empty();
    }
}
