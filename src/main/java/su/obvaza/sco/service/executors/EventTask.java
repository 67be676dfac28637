/*
 * Drains a blocking stream of cash events and hands each event body, with its scoCashId, to
 * EventParser. The stream may end normally or with a gRPC error, and in both cases the finally
 * block passes the scoCashId to cancelledConsumer, so the owner learns that the stream has ended.
 */
package su.obvaza.sco.service.executors;

import assistant.Assistantevents.Event;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.util.Iterator;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.sco.service.EventParser;

/**
 * Задача, которая получает события кассы и пересылает их всем заинтересованным сторонам
 */
public class EventTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(EventTask.class);

    private final String scoCashId;
    private final Iterator<Event> eventIterator;
    private final Consumer<String> cancelledConsumer;
    private final EventParser eventParser;

    public EventTask(String scoCashId,
                     Iterator<Event> eventIterator,
                     Consumer<String> cancelledConsumer,
                     EventParser eventParser) {
        this.scoCashId = scoCashId;
        this.eventIterator = eventIterator;
        this.cancelledConsumer = cancelledConsumer;
        this.eventParser = eventParser;
    }


    @Override
    public void run() {
        try {
            log.info("Start eventTask with scoCashId {}", scoCashId);
            // The forEachRemaining call blocks until the stream closes or the iterator throws, and
            // it forwards each body in arrival order on this thread.
            eventIterator.forEachRemaining(event -> eventParser.resendEventToRecipients(event.getBody(), scoCashId));

        } catch (StatusRuntimeException ex) {
            Status status = ex.getStatus();
            // A CANCELLED status is logged only as a warning, and other statuses are logged as
            // errors. Exceptions other than StatusRuntimeException are not caught here but still
            // run the finally block.
            if (status != null && Status.CANCELLED.getCode() == status.getCode()) {
                log.warn("Connection for receiving events for cash with id {} was broken", scoCashId);
            } else {
                log.error("Error occurred while receiving events for cash with id: {} and status {}", scoCashId, status);
            }
        } finally {
            cancelledConsumer.accept(scoCashId);
        }
    }
}
