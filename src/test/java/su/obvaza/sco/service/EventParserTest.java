/*
 * Feeds packed register events straight into EventParser and checks what reaches the shared
 * EventBus. This test instance registers itself on the bus around each test and records every
 * BaseEvent it is handed. The assertions then read the order and type of what the parser posted.
 * The SignalUtil checks show that other subscribers on the same bus reacted to the same event.
 */
package su.obvaza.sco.service;

import static org.assertj.core.api.Assertions.assertThat;

import assistant.Assistantevents.Error;
import assistant.Assistantevents.Event;
import assistant.Assistantevents.Help;
import assistant.Assistantevents.PosStatus;

import com.google.common.eventbus.Subscribe;
import com.google.protobuf.Any;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AdditionalStatusEvent.AdditionalStatusType;
import su.obvaza.sco.service.events.AdditionalStatusEvent.SourceType;
import su.obvaza.sco.service.events.BaseEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.view.eventbus.SignalUtil;

/** Issue 4: a register's event, packed in an Any, reaches the common EventBus subscribers through EventParser. */
class EventParserTest extends AbstractAppTest {

    @Autowired
    private EventParser eventParser;
    @Autowired
    private EventManagerService eventManagerService;

    /**
     * A CopyOnWriteArrayList, so the test can read the list while the bus adds to it from whatever
     * thread delivers the events.
     */
    private final List<BaseEvent> received = new CopyOnWriteArrayList<>();

    /**
     * Guava calls this for every posted event that is a BaseEvent or a subtype, but only while the
     * instance is registered.
     */
    @Subscribe
    public void on(BaseEvent event) {
        received.add(event);
    }

    @BeforeEach
    void subscribe() {
        // Subscribing before each test and unsubscribing after it leaves no stale subscriber on
        // the shared bus.
        eventManagerService.subscribe(this);
    }

    @AfterEach
    void unsubscribe() {
        eventManagerService.unSubscribe(this);
    }

    @Test
    void posStatusInAnEventReachesTheSubscribersAndTheCashSignal() {
        Event event = Event.newBuilder()
                .setBody(Any.pack(PosStatus.newBuilder().setStatus(PosStatus.Status.LOCKED).build())).build();

        // The id passed here becomes the event's register id, and the signals below are looked up
        // under the same string.
        eventParser.resendEventToRecipients(event.getBody(), "parser-cash-1");

        // singleElement fails if the parser posted nothing, or more than one event, for a single
        // PosStatus body.
        assertThat(received).singleElement().isInstanceOfSatisfying(PosStatusEvent.class, e -> {
            assertThat(e.getScoCashId()).isEqualTo("parser-cash-1");
            assertThat(e.getPosStatus().getStatus()).isEqualTo(PosStatus.Status.LOCKED);
        });
        // CashEventService, subscribed on the same bus, keeps the register's status for the views
        assertThat(SignalUtil.getScoStatusEvent("parser-cash-1").peek().status()).isEqualTo(ScoStatus.LOCKED);
    }

    @Test
    void loyaltyMessageAndHelpBecomeAdditionalStatuses() {
        // Two bodies of different types go to the same register one after the other, so the first
        // element received is the error and the second is the help.
        eventParser.resendEventToRecipients(Any.pack(Error.newBuilder().setId("msg-1").setText("card blocked")
                .setSource(Error.Source.LOYALTY).build()), "parser-cash-2");
        eventParser.resendEventToRecipients(Any.pack(Help.newBuilder().setNeedHelp(true).build()), "parser-cash-2");

        assertThat(received).hasSize(2).allSatisfy(e -> assertThat(e).isInstanceOf(AdditionalStatusEvent.class));
        AdditionalStatusEvent error = (AdditionalStatusEvent) received.get(0);
        AdditionalStatusEvent help = (AdditionalStatusEvent) received.get(1);
        assertThat(error.getStatusType()).isEqualTo(AdditionalStatusType.ERROR);
        assertThat(error.getSourceType()).isEqualTo(SourceType.LOYALTY);
        assertThat(error.getErrorId()).isEqualTo("msg-1");
        assertThat(error.getErrorText()).isEqualTo("card blocked");
        assertThat(help.getStatusType()).isEqualTo(AdditionalStatusType.HELP);
        // The Help message carries no text, so a non-empty error text means the parser fills one
        // in for help requests.
        assertThat(help.getErrorText()).isNotEmpty();
        assertThat(SignalUtil.hasHelpStatus("parser-cash-2")).isTrue();
    }
}
