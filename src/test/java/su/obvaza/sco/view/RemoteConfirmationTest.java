/*
 * Runs a register simulator on a free port and points the application's register port property at
 * it, then checks that a confirmation given in the remote-control dialog reaches the register.
 * Before each test it saves the register through ScoCashService and keeps calling subscribe until
 * the simulator reports a subscription. It then binds a mock request and a user name and builds a
 * UI on a TestSession, so that access() works without a servlet. Each test sends simulator
 * commands and waits for SignalUtil to report that the cash needs confirmation. It then builds a
 * card through the view's private createNewCard, clicks the card to open the dialog, clicks the
 * dialog's ConfirmButton and reads the simulator's output.
 */
package su.obvaza.sco.view;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.signals.SignalEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.domain.CashRemoteControlItem;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.view.components.ConfirmButton;
import su.obvaza.sco.view.components.NoVideoLayout;
import su.obvaza.sco.view.components.RemoteControlCashCard;
import su.obvaza.sco.view.components.RemoteControlConfirmDialog;
import su.obvaza.sco.view.control.RemoteCashControlView;
import su.obvaza.sco.view.eventbus.SignalUtil;

/**
 * Job 12: remote confirmation. The shop list of /remote-control is behind the licence check, so the test begins
 * behind it: a register already known (saved as the cash server gives it) and subscribed as the view subscribes
 * it; the register simulator asks for a confirmation, the view's card opens its dialog, its button confirms.
 */
class RemoteConfirmationTest extends AbstractAppTest {

    /**
     * Static so the static property source, which runs before any instance exists, and
     * startRegister use the same port; the port also makes CASH_ID unique to this run.
     */
    private static final int PORT = StandIns.freePort();
    private static final String IP = "127.0.0.32";
    private static final String CASH_ID = "remote-" + PORT;
    private static StandIns.Register register;

    @DynamicPropertySource
    static void registers(DynamicPropertyRegistry registry) {
        // Read when the context is built, so the application starts already using the simulator's
        // port.
        registry.add("sco.cash.grpc.default.port", () -> PORT);
    }

    @Autowired
    private ApplicationContext context;
    @Autowired
    private ScoCashService scoCashService;
    @Autowired
    private ScoCashGrpcService scoCashGrpcService;

    private UI ui;
    private Runnable signals;

    @BeforeAll
    static void startRegister() throws IOException {
        // One simulator serves both tests; it is started before the context's first subscribe and
        // closed once after the last test.
        register = new StandIns.Register(IP, PORT);
    }

    @AfterAll
    static void stopRegister() {
        register.close();
    }

    @BeforeEach
    void knownSubscribedRegisterAndSignedInUser() {
        Cash cash = new Cash();
        cash.setId(CASH_ID);
        cash.setCode("1");
        cash.setName("КСО 1");
        cash.setIp(IP);
        // The shop id is made from the port as well, so this register's shop is unique to the run.
        cash.setParentId("shop-" + PORT);
        cash.setType("SST");
        scoCashService.updateCashes(List.of(cash));
        // The one-second poll interval spaces the repeated subscribe calls; the wait ends once any
        // output line contains "subscribed".
        await().atMost(Duration.ofSeconds(30)).pollInterval(Duration.ofSeconds(1)).until(() -> { // as the view subscribes
            scoCashGrpcService.subscribe(CASH_ID); // (again, if its first TLS connect came before the register was back)
            return register.output().stream().anyMatch(l -> l.contains("subscribed"));
        });

        // Spring resolves request and session scopes through RequestContextHolder, so a mock
        // request is bound to this thread before SessionUserStore is fetched.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        context.getBean(SessionUserStore.class).setUsername("remote");
        ui = new UI();
        VaadinSession session = new TestSession();
        // setSession runs with the session locked; the unlock afterwards also runs any commands
        // that access() queued in the meantime.
        session.lock();
        ui.getInternals().setSession(session);
        session.unlock();
        // The signal environment registered next counts as active only while ui is the current UI
        // of the calling thread, so this must be set first.
        UI.setCurrent(ui);
        signals = TestSession.signalsThroughAccess(ui);
    }

    @AfterEach
    void signOut() {
        // Runs the Runnable that registration returned before the current UI is cleared.
        signals.run();
        UI.setCurrent(null);
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void confirmsAnAgeCheckFromTheRegistersDialog() throws IOException {
        register.command("add milk 89");
        register.command("age");
        // The state is polled because it changes on the thread that receives the simulator's
        // events, not on the test thread.
        await().atMost(Duration.ofSeconds(10)).until(() -> SignalUtil.hasConfirmationNeededState(CASH_ID));

        RemoteControlConfirmDialog dialog = openDialogFromCard();
        assertThat(descendants(dialog)).as("a register without camera").anyMatch(NoVideoLayout.class::isInstance);
        confirm(dialog);

        await().atMost(Duration.ofSeconds(10)).until(() -> !SignalUtil.hasConfirmationNeededState(CASH_ID));
        assertThat(register.output()).anyMatch(l -> l.contains("confirmAllVerifications"));
        assertThat(dialog.isOpened()).isFalse();
    }

    @Test
    void confirmsAWeightErrorAloneWithWeightErrorConfirm() throws IOException {
        register.command("add apple 100");
        register.command("weight WRONG_WEIGHT");
        await().atMost(Duration.ofSeconds(10)).until(() -> SignalUtil.hasConfirmationNeededState(CASH_ID));
        // Counting first lets the later check ignore confirmAllVerifications lines logged before
        // this test's confirmation.
        long confirmAllBefore = register.output().stream().filter(l -> l.contains("confirmAllVerifications")).count();

        confirm(openDialogFromCard());

        await().atMost(Duration.ofSeconds(10)).until(() -> !SignalUtil.hasConfirmationNeededState(CASH_ID));
        // One output line must name the weight confirmation with save=true and also report it as
        // confirmed.
        assertThat(register.output()).anyMatch(l -> l.contains("weightErrorConfirm(save=true)") && l.contains("confirmed"));
        assertThat(register.output().stream().filter(l -> l.contains("confirmAllVerifications")).count())
                .as("only the weight waited").isEqualTo(confirmAllBefore);
    }

    private RemoteControlConfirmDialog openDialogFromCard() {
        // createBean builds and autowires a fresh view outside any route navigation, so its
        // injected services are the context's own.
        RemoteCashControlView view = context.getAutowireCapableBeanFactory().createBean(RemoteCashControlView.class);
        // createNewCard is private, so it is called by reflection with an item for the saved
        // register.
        RemoteControlCashCard card = ReflectionTestUtils.invokeMethod(view, "createNewCard",
                new CashRemoteControlItem(CASH_ID, "КСО 1", null, "Магазин 101"));
        // accessSynchronously runs the block on this thread under the TestSession lock, as a real
        // request would.
        ui.accessSynchronously(() -> {
            ui.add(card);
            // The card's clickable area is located by its class name; the cast fails the test if
            // that element is not a HorizontalLayout.
            HorizontalLayout content = (HorizontalLayout) descendants(card)
                    .filter(c -> c.hasClassName("card-content")).findFirst().orElseThrow();
            // The click event is fired on the server side alone, without a browser or a client
            // round trip.
            ComponentUtil.fireEvent(content, new ClickEvent<>(content));
            // Runs work queued with beforeClientResponse, which nothing else triggers here. A
            // Vaadin Dialog opened without a parent attaches itself to the UI through such a
            // callback, which is why the dialog can then be found among ui's children.
            ui.getInternals().getStateTree().runExecutionsBeforeClientResponse();
        });
        return (RemoteControlConfirmDialog) ui.getChildren()
                .filter(RemoteControlConfirmDialog.class::isInstance).findFirst().orElseThrow();
    }

    private void confirm(RemoteControlConfirmDialog dialog) {
        // The footer's child elements are mapped to their components, and the first ConfirmButton
        // among them is clicked under the session lock.
        ui.accessSynchronously(() -> dialog.getFooter().getElement().getChildren()
                .flatMap(e -> e.getComponent().stream())
                .filter(ConfirmButton.class::isInstance).map(ConfirmButton.class::cast)
                .findFirst().orElseThrow().click());
    }

    private static Stream<Component> descendants(Component component) {
        // Walks the tree depth-first, listing each component before its children and including the
        // starting component itself.
        return Stream.concat(Stream.of(component), component.getChildren().flatMap(RemoteConfirmationTest::descendants));
    }

    /**
     * What the Vaadin servlet gives a UI, without a servlet: a session whose access() queues the command and runs
     * it under the session lock (at once when the lock is free, else when its holder unlocks), and the signal
     * environment that runs a component's effects through its UI's access().
     */
    private static final class TestSession extends VaadinSession {
        /**
         * A reentrant lock lets a command that calls lock() run while its caller already holds the
         * lock; the hold count tells an outermost unlock from a nested one.
         */
        private final ReentrantLock lock = new ReentrantLock();
        /**
         * A concurrent queue because access() is also called from threads other than the test
         * thread, such as those that dispatch signal effects.
         */
        private final Queue<Command> pending = new ConcurrentLinkedQueue<>();

        TestSession() {
            // The session has no VaadinService; only the lock and access methods below are used.
            super(null);
        }

        static Runnable signalsThroughAccess(UI ui) {
            return SignalEnvironment.register(new SignalEnvironment() {
                @Override
                protected boolean isActive() {
                    return UI.getCurrent() == ui;
                }

                @Override
                protected Executor getResultNotifier() {
                    return null;
                }

                @Override
                protected Executor getEffectDispatcher() {
                    // Effects are queued through ui.access, so they run under the TestSession lock
                    // at the next outermost unlock, or at once when the lock is free.
                    return task -> ui.access(task::run);
                }

                @Override
                protected Executor getFallbackEffectDispatcher() {
                    return null;
                }
            });
        }

        @Override
        public Lock getLockInstance() {
            return lock;
        }

        @Override
        public boolean hasLock() {
            return lock.isHeldByCurrentThread();
        }

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public void unlock() {
            try {
                // Only the outermost unlock, at hold count 1, drains the queue, and it runs each
                // command while still holding the lock. For example, accessSynchronously locks to
                // count 1, a command queued inside it runs just before that unlock, and a command
                // that locks again raises the count to 2, so its own unlock leaves the queue
                // alone.
                for (Command command; lock.getHoldCount() == 1 && (command = pending.poll()) != null; ) {
                    command.execute();
                }
            } finally {
                lock.unlock();
            }
            // Another thread may have queued a command between its failed tryLock and this
            // release. If commands remain and the lock is now free, this thread takes the lock
            // again and drains them through a recursive unlock.
            if (!lock.isHeldByCurrentThread() && !pending.isEmpty() && lock.tryLock()) {
                unlock();
            }
        }

        @Override
        public Future<Void> access(Command command) {
            // The command is queued before the lock is tried. If another thread holds the lock,
            // that thread's outermost unlock runs the command; if this thread holds it, its own
            // outermost unlock runs it.
            pending.add(command);
            if (!lock.isHeldByCurrentThread() && lock.tryLock()) {
                unlock();
            }
            // The future is complete at once, whether the command ran here or was left in the
            // queue.
            return CompletableFuture.completedFuture(null);
        }
    }
}
