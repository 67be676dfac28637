package su.obvaza.sco.service;

import assistant.AssistantGrpc;
import assistant.Assistantevents;
import assistant.Assistantmethods;
import assistant.Assistantmisc;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ScoCashGrpcServiceImpl implements ScoCashGrpcService {

    private static final Logger log = LoggerFactory.getLogger(ScoCashGrpcServiceImpl.class);

    @Value("${connect.dead.line.timeout.in.millisecond:2000}")
    private Integer deadLineTimeout;

    @Autowired
    private GrpcClientService grpcClientService;

    @Autowired
    private EventParser eventParser;

    private final Map<String, Thread> threadMap = new HashMap<>();

    @Override
    public Assistantmethods.StatusResponse getScoCashStatus(String scoCashId) {
        log.debug("Request for getting sco cash status for cash with id {} sent", scoCashId);
        Assistantmethods.StatusResponse status;

        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            status = assistantBlockingStub.status(Assistantmethods.StatusRequest.newBuilder().build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
            status = null;
        }

        return status;
    }

    @Override
    public void verifyAge(String scoCashId) {
        log.info("Age verification request sent");
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            assistantBlockingStub.ageVerifyConfirm(Assistantmethods.AgeVerifyConfirmRequest.newBuilder().build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    @Override
    public void verifyWeight(String scoCashId) {
        log.info("Weight verification request successfully sent");
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            assistantBlockingStub.weightErrorConfirm(
                    Assistantmethods.WeightErrorConfirmRequest
                            .newBuilder()
                            .setSave(true)
                            .build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    @Override
    public void verifyAllError(String scoCashId) {
        verifyWeight(scoCashId);
        verifyAge(scoCashId);
    }

    @Override
    public void subscribe(String scoCashId) {
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, false);
            Iterator<Assistantevents.Event> events = assistantBlockingStub.events(
                    Assistantevents.EventsRequest.newBuilder().build());

            log.info("Start receive events from cash with id: {}", scoCashId);
            Thread thread = new Thread(() -> {
                try {
                    events.forEachRemaining(event -> eventParser.resendEventToRecipients(event.getBody(), scoCashId));
                } catch (StatusRuntimeException e) {
                    Status status = e.getStatus();
                    if (status.getCode() == Status.Code.CANCELLED) {
                        log.warn("Connection for receiving events for cash with id {} was broken", scoCashId);
                    } else {
                        log.error("Error occurred while receiving events for cash with id: {}", scoCashId);
                    }
                }
            });
            threadMap.put(scoCashId, thread);
            thread.start();
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    @Override
    public void unSubscribe(String scoCashId) {
        Thread thread = threadMap.get(scoCashId);
        if (thread != null) {
            thread.interrupt();
            threadMap.remove(scoCashId);
        }

        ManagedChannel scoCashChannel = grpcClientService.getScoCashChannel(scoCashId);
        if (scoCashChannel != null) {
            scoCashChannel.shutdownNow();
        }

        grpcClientService.removeScoCashChannel(scoCashId);
        log.info("Stop receive events from cash with id: {}", scoCashId);
    }

    @Override
    public void stornoPosition(String scoCashId, Integer position) {
        log.info("Request for store position with number: {} and cash with id: {} sent", position, scoCashId);
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            assistantBlockingStub.stornoPosition(
                    Assistantmethods.StornoPositionRequest
                            .newBuilder()
                            .setPosition(position)
                            .build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    @Override
    public void stornoCheck(String scoCashId) {
        log.info("Request for store receipt for cash with id: {} sent", scoCashId);
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            assistantBlockingStub.stornoAll(
                    Assistantmethods.StornoAllRequest
                            .newBuilder()
                            .build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    @Override
    public void changeQuantity(String scoCashId, Integer position, Assistantmisc.Quantity quantity) {
        log.info("Request for change quantity ({}) for position with number: {} and cash with id: {} sent",
                quantity.getQuantity(), position, scoCashId);
        try {
            AssistantGrpc.AssistantBlockingStub assistantBlockingStub = createStub(scoCashId, true);
            assistantBlockingStub.changeQuantity(
                    Assistantmethods.ChangeQuantityRequest
                            .newBuilder()
                            .setPosition(position)
                            .setQuantity(quantity)
                            .build());
        } catch (StatusRuntimeException e) {
            log.error("Not stable connection: ", e);
        }
    }

    private AssistantGrpc.AssistantBlockingStub createStub(String scoCashId, boolean withDeadLine) {
        ManagedChannel scoCashChannel = grpcClientService.getScoCashChannel(scoCashId);
        AssistantGrpc.AssistantBlockingStub assistantBlockingStub = AssistantGrpc.newBlockingStub(scoCashChannel);

        if (withDeadLine) {
            assistantBlockingStub = assistantBlockingStub
                    .withDeadlineAfter(deadLineTimeout, TimeUnit.MILLISECONDS);
        }
        return assistantBlockingStub;
    }
}
