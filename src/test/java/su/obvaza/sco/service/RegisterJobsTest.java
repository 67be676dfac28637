/*
 * Drives the program's register-facing services against register simulators, opened per test on
 * loopback addresses. It checks the results through the gRPC service, the shared EventBus and
 * SignalUtil's per-register signals. Each register test first saves its registers for a shop
 * through known(). It then calls the service methods the named views call, in their order, and
 * reads back the simulator's output, the register's status or the stored entities. The instance
 * collects every object posted on the bus, which checks() and the licence test search. The dialog
 * tests open Vaadin dialogs inside a temporary UI through edit() and locate their fields with
 * find().
 */
package su.obvaza.sco.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import assistant.Assistantevents;
import assistant.Assistantmethods.InfoResponse;
import assistant.Assistantmethods.StatusResponse;
import assistant.Assistantmisc.Quantity;
import assistant.Assistantmisc.VerifyStatus;
import assistant.Assistantmisc.WeightErrorType;

import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.messages.MessageList;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.StandIns.Register;
import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.DiffType;
import su.obvaza.sco.domain.Position;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.domain.mapper.AssistantCheckToDomainCheckMapper;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.VerifyLicenceEvent;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.service.licence.LicenceManagementService;
import su.obvaza.sco.view.dialog.BaseEditDialog;
import su.obvaza.sco.view.dialog.CashIslandEditDialog;
import su.obvaza.sco.view.dialog.DialogWithMessageBox;
import su.obvaza.sco.view.dialog.ScoEditDialog;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.permission.ComponentAccessService;
import su.obvaza.sco.view.permission.RestrictionField;

/**
 * Issue 10: the jobs on the registers, behind the licence check (registers already known for a shop), each
 * with register simulators on 127.0.0.20-29 and the program's own services as its views join them.
 */
class RegisterJobsTest extends AbstractAppTest {

    /**
     * One free port, used by every simulator and set below as the program's default register port,
     * so each known register is reached at its own address on this port.
     */
    private static final int PORT = StandIns.freePort();
    /**
     * Upper bound for each awaitility poll on an effect that arrives asynchronously.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);
    private static final String USER = "assistant";

    /**
     * Runs before the Spring context starts, so the services are created with this port and with a
     * keystore file in the temp directory. Because the file name includes the port, each run on a
     * different port gets its own keystore.
     */
    @DynamicPropertySource
    static void registers(DynamicPropertyRegistry registry) {
        registry.add("sco.cash.grpc.default.port", () -> PORT);
        registry.add("keystore.filename", () -> System.getProperty("java.io.tmpdir") + "/regjobs-keystore-" + PORT + ".p12");
    }

    @Autowired
    private ScoCashService scoCashService;
    @Autowired
    private ScoCashGrpcServiceImpl grpc;
    @Autowired
    private CertificateHolderService certificates;
    @Autowired
    private EventManagerService eventManagerService;
    @Autowired
    private AssistantCheckToDomainCheckMapper mapper;
    @Autowired
    private CashIslandServiceImpl islands;
    @Autowired
    private ShopsLicenceCheckingService licenceChecking;
    @Autowired
    private LicenceManagementService licenceManagement;
    @Autowired
    private ComponentAccessService componentAccessService;

    /**
     * Typed as Object so every posted event is captured, including CheckEvent,
     * AdditionalStatusEvent and VerifyLicenceEvent.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @BeforeEach
    void subscribe() {
        eventManagerService.subscribe(this);
    }

    @AfterEach
    void unsubscribe() {
        eventManagerService.unSubscribe(this);
    }

    /** Registers the cash server named for the shop, saved as ControlScoView saves them. */
    private List<String> known(String shopId, String... ips) {
        // Each id is the shop id, a slash and the address, and the code is the address's last
        // octet. For example, an address ending in .21 gets code 21. The ids come back in argument
        // order, so callers can index them.
        List<Cash> cashes = Stream.of(ips).map(ip -> {
            Cash cash = new Cash();
            cash.setId(shopId + "/" + ip);
            cash.setCode(ip.substring(ip.lastIndexOf('.') + 1));
            cash.setName("SCO " + ip);
            cash.setIp(ip);
            cash.setParentId(shopId);
            cash.setType("SST");
            return cash;
        }).toList();
        scoCashService.updateCashes(cashes);
        return cashes.stream().map(Cash::getId).toList();
    }

    private CashState state(String id) {
        // Null until a state is published for the register, which is why the awaits below test for
        // null first.
        return SignalUtil.getCashState(id).peek();
    }

    /** The checks of the register's Check events on the program's EventBus. */
    private Stream<Assistantevents.Check> checks(String id) {
        // Filters by register id as well as by type, because a single test can run several
        // registers.
        return events.stream().filter(e -> e instanceof CheckEvent c && c.getScoCashId().equals(id))
                .map(e -> ((CheckEvent) e).getCheck());
    }

    private static long count(Register register, String text) {
        // Counts the matching lines in the simulator's output so far; the tests use it to count
        // RPCs and subscriptions.
        return register.output().stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void monitorRegisters() throws Exception {
        // try-with-resources closes the simulator even when an assertion fails.
        try (Register register = new Register("127.0.0.20", PORT)) {
            String id = known("regjobs-shop-monitor", "127.0.0.20").getFirst();
            // Taken before any event, so the later equality check shows that this early signal
            // sees the updates too.
            var card = SignalUtil.getCashState(id);     // the card asks for its state before any event

            // ControlScoView: info (first contact provisions TLS), then the event stream
            assertThat(grpc.info(id).getPosType()).isEqualTo(InfoResponse.PosType.SCO);
            assertThat(certificates.isCertificateExistsByAlies(id)).isTrue();
            grpc.subscribe(id);
            // Waits up to five seconds for the simulator to report the subscription.
            assertThat(register.awaitOutput("subscribed, 1", 5000)).isTrue();

            // Adds an item by name, price and quantity. Judging by the later 21+ case, the last
            // number is an age limit.
            register.command("add beer 120 1 18");
            register.command("help");
            register.command("error printer jammed");
            register.command("lock");

            // Waits only for the lock, the last command's effect, then asserts the earlier
            // commands' effects without waiting.
            await().atMost(WAIT).until(() -> SignalUtil.getScoStatusEvent(id).peek() != null
                    && SignalUtil.getScoStatusEvent(id).peek().status() == ScoStatus.LOCKED);
            assertThat(state(id).ageVerify()).isTrue();
            assertThat(card.peek()).isEqualTo(state(id));
            assertThat(state(id).helpNeeded()).isTrue();
            assertThat(state(id).scoError()).isTrue();
            assertThat(SignalUtil.hasHelpStatus(id)).isTrue();
            assertThat(checks(id)).anySatisfy(c -> assertThat(c.getPositions(0).getName()).isEqualTo("beer"));
            // Dropping the open channel forces the next call to connect anew.
            grpc.unSubscribe(id);

            // the next connection goes straight to TLS with the stored pair
            grpc.removeScoCashChannel(id);
            assertThat(grpc.getScoCashStatus(id).getPosStatus().getStatus())
                    .isEqualTo(Assistantevents.PosStatus.Status.LOCKED);
            // Exactly one overrideSslConfig in total means the reconnection reused the stored key
            // pair instead of provisioning again.
            assertThat(count(register, "rpc overrideSslConfig")).isEqualTo(1);
            assertThat(register.output()).filteredOn(line -> line.contains("rpc status()")).last().asString()
                    .contains("tls(CN=client)");
        }
    }

    @Test
    void confirmAllClearsTheVerifications() throws Exception {
        try (Register register = new Register("127.0.0.21", PORT)) {
            String id = known("regjobs-shop-cards", "127.0.0.21").getFirst();
            grpc.subscribe(id);
            await().atMost(WAIT).until(() -> count(register, "subscribed") == 1);
            register.command("add beer 120 1 18");
            register.command("visual");
            register.command("weight NOT_SCANNED");
            register.command("error card blocked loyalty");
            await().atMost(WAIT).until(() -> state(id) != null && state(id).ageVerify() && state(id).visualVerify()
                    && state(id).weightVerify() && state(id).messageToConsultant());
            // The message id is taken from the first AdditionalStatusEvent of this register that
            // has a non-empty id; orElseThrow fails the test if none arrived.
            String messageId = events.stream().filter(e -> e instanceof AdditionalStatusEvent a && a.getScoCashId().equals(id))
                    .map(e -> ((AdditionalStatusEvent) e).getErrorId()).filter(m -> !m.isEmpty()).findFirst().orElseThrow();

            // VerifyButtonsLayout, one button (ui.split.confirm.buttons=false): confirm all, then the weight;
            // the card's loyalty button confirms the message by the id its event carried
            grpc.verifyAllError(id, USER);
            // The weight is confirmed separately after confirm-all, as the single-button layout
            // does.
            grpc.verifyWeight(id);
            grpc.confirmErrorMessage(id, USER, messageId);

            await().atMost(WAIT).until(() -> !state(id).hasOnlyVerify() && !state(id).messageToConsultant());
            // The card state is awaited first, then the register's own status shows that each
            // verification was answered.
            StatusResponse status = grpc.getScoCashStatus(id);
            assertThat(status.getAgeVerify().getStatus()).isEqualTo(VerifyStatus.OK);
            assertThat(status.getVisualVerify().getStatus()).isEqualTo(VerifyStatus.OK);
            assertThat(status.getWeightError().getType()).isEqualTo(WeightErrorType.NONE);
            assertThat(status.getError().getText()).isEmpty();
            grpc.unSubscribe(id);
        }
    }

    @Test
    void splitButtonsConfirmEachVerification() throws Exception {
        try (Register register = new Register("127.0.0.22", PORT)) {
            String id = known("regjobs-shop-split", "127.0.0.22").getFirst();
            // No subscription here, so every check is read back through getScoCashStatus rather
            // than from events.
            register.command("add beer 120 2 18");
            register.command("visual");
            register.command("disc");
            register.command("customer 1 1");
            register.command("weight WRONG_WEIGHT");
            // Waiting for the weight error, the last command, makes sure there is something
            // pending before the confirmations.
            assertThat(register.awaitOutput("weight error WRONG_WEIGHT", 5000)).isTrue();

            // VerifyButtonsLayout, one button per verification (ui.split.confirm.buttons=true)
            grpc.verifyAge(id);
            grpc.visualVerify(id);
            grpc.discountVerify(id);
            grpc.customerEditVerify(id);
            grpc.verifyWeight(id);

            StatusResponse status = grpc.getScoCashStatus(id);
            // The status check is mapped to the domain Check so its need-verify flags can be
            // asserted.
            Check check = mapper.toDomain(status.getCheck());
            assertThat(check.needAgeVerify() || check.needVisualVerify() || check.needDiscountVerify()
                    || check.needCustomerEditVerify() || check.needWeightVerify()).isFalse();
            assertThat(status.getWeightError().getType()).isEqualTo(WeightErrorType.NONE);
            assertThat(register.output()).noneMatch(line -> line.contains("no ") && line.contains("pending"));

            // verified for 18+, then an item for 21+: the age is asked again
            register.command("add whisky 900 1 21");
            assertThat(register.awaitOutput("\"whisky\"", 5000)).isTrue();
            // The earlier age confirmation does not cover the item's higher age limit.
            assertThat(mapper.toDomain(grpc.getScoCashStatus(id).getCheck()).needAgeVerify()).isTrue();
        }
    }

    @Test
    void checkDetailChangesTheRegistersCheck() throws Exception {
        try (Register register = new Register("127.0.0.23", PORT)) {
            String id = known("regjobs-shop-check", "127.0.0.23").getFirst();
            register.command("add milk 89 2");
            register.command("add bread 45");
            register.command("add apples 100 1.500");
            register.command("add beer 120 1 18");
            assertThat(register.awaitOutput("\"beer\"", 5000)).isTrue();

            // DocumentInfoDialog: quantity field, trash button, confirm all, storno of the whole check
            assertThat(grpc.changeQuantity(id, USER, 1, Quantity.newBuilder().setQuantity(3).build())).isTrue();
            assertThat(grpc.stornoPosition(id, USER, 2)).isTrue();
            grpc.verifyAllError(id, USER);
            Check check = mapper.toDomain(grpc.getScoCashStatus(id).getCheck());
            assertThat(check.getPositionsList()).extracting(Position::getName).containsExactly("milk", "apples", "beer");
            assertThat(check.getPositionsList().getFirst().getQuantity()).isEqualTo(3.0);
            assertThat(check.getPositionsList().get(1).getQuantity()).isEqualTo(1.5);
            // Worked total: milk 89×3 = 267, plus apples 100×1.5 = 150, plus beer 120, gives 537.
            // Bread's 45 is gone after the storno.
            assertThat(check.getTotalSum()).isEqualByComparingTo(new BigDecimal("537.00"));
            // Confirm-all also answered the age check the beer raised.
            assertThat(check.needAgeVerify()).isFalse();

            // a weighed item takes no whole quantity: the dialog shows its error
            assertThat(grpc.changeQuantity(id, USER, 3, Quantity.newBuilder().setQuantity(2).build())).isFalse();

            assertThat(grpc.stornoCheck(id, USER)).isTrue();
            assertThat(grpc.getScoCashStatus(id).getCheck().getStatus()).isEqualTo(Assistantevents.Check.Status.CLOSED);
            // Cancelling a check that is already closed returns false.
            assertThat(grpc.stornoCheck(id, USER)).isFalse();
        }
    }

    @Test
    void checkDetailShowsTheCustomersChanges() throws Exception {
        try (Register register = new Register("127.0.0.24", PORT)) {
            String id = known("regjobs-shop-changes", "127.0.0.24").getFirst();
            grpc.subscribe(id);
            await().atMost(WAIT).until(() -> count(register, "subscribed") == 1);
            register.command("add milk 89 2");
            register.command("add bread 45");
            register.command("add vodka 500 1 18 #MARKED");
            // Customer edits: position 1 (milk) goes to quantity 5, and position 2 (bread) goes to
            // 0, which the check reports as a REMOVE change.
            register.command("customer 1 5");
            register.command("customer 2 0");

            // the Check event the dialog gets, as AssistantCheckToDomainCheckMapper gives it to the grid
            await().atMost(WAIT).until(() -> checks(id).anyMatch(c -> c.getPositionsChangesList().stream()
                    .anyMatch(p -> p.getDiff() == Assistantevents.Check.DiffType.REMOVE)));
            Check check = mapper.toDomain(checks(id).toList().getLast());
            Position milk = check.getPositionsList().getFirst();
            assertThat(milk.getDiffType()).isEqualTo(DiffType.UPDATE);
            assertThat(milk.getPreviousQuantity()).isEqualTo(2);
            assertThat(milk.getQuantity()).isEqualTo(5.0);
            assertThat(check.getRemovedPositions()).singleElement().satisfies(p -> {
                assertThat(p.getName()).isEqualTo("bread");
                assertThat(p.getSum()).isEqualByComparingTo("45.00");
            });
            // 945 is milk 89×5 = 445 plus vodka 500; the removed bread no longer counts.
            assertThat(check.getTotalSum()).isEqualByComparingTo("945.00");
            assertThat(check.needCustomerEditVerify()).isTrue();
            // marked goods keep their trash button disabled (markedgoods.storno.allowed=false)
            assertThat(check.getPositionsList()).extracting(Position::getName, Position::isDeleteAvailable)
                    .containsExactly(tuple("milk", true), tuple("vodka", false));
            grpc.unSubscribe(id);
        }
    }

    @Test
    void troubledRegistersAreThoseInErrorOrLocked() throws Exception {
        // The third address known for shop A has no simulator, so it stands for an unreachable
        // register.
        try (Register error = new Register("127.0.0.25", PORT); Register idle = new Register("127.0.0.26", PORT);
             Register locked = new Register("127.0.0.27", PORT)) {
            List<String> shopA = known("regjobs-shop-troubled-a", "127.0.0.25", "127.0.0.26", "127.0.0.29");
            List<String> shopB = known("regjobs-shop-troubled-b", "127.0.0.27");
            error.command("error printer jammed");
            locked.command("lock");
            assertThat(locked.awaitOutput("locked", 5000)).isTrue();

            // TroublingCashGridView: the shop's visible registers, then each one's status
            assertThat(scoCashService.findActiveCashesByParentIds(Set.of("regjobs-shop-troubled-a")))
                    .extracting(ScoCash::getId).containsExactlyInAnyOrderElementsOf(shopA);
            StatusResponse inError = grpc.getScoCashStatus(shopA.get(0));
            assertThat(inError.getError().getText()).isEqualTo("printer jammed");
            StatusResponse fine = grpc.getScoCashStatus(shopA.get(1));
            assertThat(fine.getError().getText()).isEmpty();
            assertThat(fine.getPosStatus().getStatus()).isEqualTo(Assistantevents.PosStatus.Status.IDLE);
            // With nothing answering, getScoCashStatus returns null rather than throwing.
            assertThat(grpc.getScoCashStatus(shopA.get(2))).isNull();
            assertThat(grpc.getScoCashStatus(shopB.getFirst()).getPosStatus().getStatus())
                    .isEqualTo(Assistantevents.PosStatus.Status.LOCKED);
        }
    }

    @Test
    void removeSslClearsBothSides() throws Exception {
        try (Register register = new Register("127.0.0.28", PORT)) {
            String id = known("regjobs-shop-ssl", "127.0.0.28").getFirst();
            assertThat(grpc.info(id)).isNotNull();
            // The channel is dropped after first contact, so the clear call below must open a new
            // one.
            grpc.removeScoCashChannel(id);                  // as after a restart: no channel open yet

            // CashSettingsLayout's remove SSL
            grpc.clearSslCertificate(id, "admin");
            certificates.removeKeyPairFromKeyStore(id);
            grpc.removeScoCashChannel(id);

            assertThat(certificates.isCertificateExistsByAlies(id)).isFalse();
            assertThat(register.awaitOutput("TLS config cleared", 5000)).isTrue();
            // The next info call provisions TLS again, which is the simulator's second
            // overrideSslConfig.
            await().atMost(WAIT).until(() -> grpc.info(id) != null);
            assertThat(count(register, "rpc overrideSslConfig")).isEqualTo(2);
        }
    }

    @Test
    void cashSettingsEditAndVisibility() {
        String shop = "regjobs-shop-settings";
        String id = known(shop, "127.0.0.29").getFirst();
        // One island with no registers, so the dialog's combo box has exactly this one to offer.
        islands.save(new CashIsland(null, "У входа", null), shop, Set.of(), Set.of());

        // ScoEditDialog on a row of ScoCashGridView, saved through CashSettingsLayout's edit callback
        ScoCash row = scoCashService.findCashesByParentId(shop).getFirst();
        // The save callback ignores the previous island and only updates the cash.
        edit(new ScoEditDialog(row, islands.findByShopId(shop), (previousIsland, cash) -> scoCashService.updateCash(cash)),
                dialog -> {
                    find(dialog, TextField.class).getFirst().setValue("Касса 9");
                    find(dialog, TextArea.class).getFirst().setValue("rtsp://127.0.0.1:8554/sco9");
                    ComboBox<CashIsland> island = find(dialog, ComboBox.class).getFirst();
                    island.setValue(island.getListDataView().getItems().findFirst().orElseThrow());
                });
        ScoCash saved = scoCashService.findCashById(id).orElseThrow();
        assertThat(saved.getName()).isEqualTo("Касса 9");
        assertThat(saved.getRtspUrl()).isEqualTo("rtsp://127.0.0.1:8554/sco9");
        assertThat(saved.getCashIslandName()).isEqualTo("У входа");

        // the "visible to consultant" toggle: hidden from /control, and kept on its island
        ScoCash toggled = scoCashService.findCashesByParentId(shop).getFirst();
        toggled.setShowCash(false);
        scoCashService.updateCash(toggled);
        // A hidden register leaves the active list but stays on its island.
        assertThat(scoCashService.findActiveCashesByParentIds(List.of(shop))).isEmpty();
        assertThat(scoCashService.findCashById(id).orElseThrow().getCashIslandName()).isEqualTo("У входа");
    }

    /** ScoCashGridView's toggle and edit dialog clear the state of one register: the others' states stay. */
    @Test
    void hidingOrMovingOneRegisterKeepsTheOthersStates() {
        String shop = "regjobs-shop-states";
        // All three registers get an age-verify state on the same island.
        Stream.of("a", "b", "c").forEach(id -> SignalUtil.updateCashState(shop, shop + id, "regjobs-island", c -> c.withAgeVerify(true)));
        var island = SignalUtil.getCashIslandState("regjobs-island");

        SignalUtil.clearCashState(shop + "a");                                      // hidden from the consultant
        SignalUtil.clearOnIslandChange("regjobs-island", Set.of(shop + "b"), Set.of()); // put on another island

        // Hiding a clears its whole state, while the island change only drops b from the island's
        // map. So b and c still count, and only c remains on the island.
        assertThat(SignalUtil.getCashNotificationCount(shop)).isEqualTo(2);
        assertThat(island.peek()).containsOnlyKeys(shop + "c");
    }

    /** DocumentInfoDialog's restricted buttons, for a view-only user: calls through the field reach the shown button. */
    @Test
    void restrictedButtonsOfAViewOnlyUserStayHiddenAndDisabled() {
        // The view-only authority is set for this test and cleared in finally, so later tests run
        // without it.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("viewer", null, "ROLE_ONLY_VIEW"));
        try {
            var dialog = new Object() {
                @RestrictionField(hide = Role.ROLE_ONLY_VIEW, disable = Role.ROLE_ONLY_VIEW)
                private Button rejectAllPositionBtn = new Button("Отменить чек");
            };
            // The original button is kept before execute. Afterwards, calls through the field
            // still change this button's text but not its visibility or enabled state.
            Button shown = dialog.rejectAllPositionBtn;
            componentAccessService.execute(dialog);

            dialog.rejectAllPositionBtn.setVisible(true);
            dialog.rejectAllPositionBtn.setEnabled(true);
            dialog.rejectAllPositionBtn.setText("Отменить");
            assertThat(shown.isVisible()).isFalse();
            assertThat(shown.isEnabled()).isFalse();
            assertThat(shown.getText()).isEqualTo("Отменить");
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    /** 001's check view: its messages dialog shows the time of now, whatever the server's time zone. */
    @Test
    void messagesAreStampedWithTheCurrentInstant() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to show the stamp is an Instant unaffected by zone; the old
        // zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
        try {
            MessageList messages = (MessageList) new DialogWithMessageBox().getChildren().findFirst().orElseThrow();
            assertThat(messages.getItems().getFirst().getTime()).isBetween(Instant.now().minusSeconds(60), Instant.now());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void islandsAddEditAndDeleteWhenEmpty() {
        String shop = "regjobs-shop-islands";
        List<String> ids = known(shop, "127.0.0.27", "127.0.0.28", "127.0.0.29");
        // Same signature and target as the layout's save callback, bound to this shop.
        CashIslandEditDialog.SaveCallback saveIsland = (island, cashIds, cashesToClearIds) ->
                islands.save(island, shop, cashIds, cashesToClearIds);        // as CashSettingsLayout.saveIsland
        // Returns false for the island's own stored name. The later check that retyping that name
        // is valid therefore shows the dialog exempts its own name.
        Predicate<String> unique = name -> islands.findByShopId(shop).stream().noneMatch(i -> i.getName().equals(name));

        // "add island" with two registers
        edit(new CashIslandEditDialog(null, scoCashService.findCashesByParentId(shop), saveIsland, unique), dialog -> {
            find(dialog, TextField.class).getFirst().setValue("Остров 1");
            Grid<ScoCash> grid = find(dialog, Grid.class).getFirst();
            // Selects every register but the third.
            grid.getListDataView().getItems().filter(c -> !c.getId().equals(ids.get(2))).forEach(grid::select);
        });
        CashIsland island = islands.findByShopId(shop).getFirst();
        assertThat(island.getCashesCount()).isEqualTo(2);

        // edited from CashIslandGridView: a name typed and its own name typed back is no duplicate, and the
        // island keeps its name until saved; then renamed, its first register taken off, the third one put on
        edit(new CashIslandEditDialog(island, scoCashService.findCashesByParentId(shop), saveIsland, unique), dialog -> {
            TextField name = find(dialog, TextField.class).getFirst();
            name.setValue("Остров 3");
            name.setValue("Остров 1");
            assertThat(name.isInvalid()).isFalse();
            name.setValue("Остров 3");
            assertThat(island.getName()).isEqualTo("Остров 1");
            name.setValue("Остров 2");
            Grid<ScoCash> grid = find(dialog, Grid.class).getFirst();
            assertThat(grid.getSelectedItems()).extracting(ScoCash::getId).containsExactlyInAnyOrder(ids.get(0), ids.get(1));
            // Deselects the first and selects the others, so the renamed island holds the second
            // and third and the first ends up with no island.
            grid.getListDataView().getItems().forEach(c -> {
                if (c.getId().equals(ids.get(0))) {
                    grid.deselect(c);
                } else {
                    grid.select(c);
                }
            });
        });
        assertThat(islands.findByShopId(shop)).singleElement().satisfies(i -> {
            assertThat(i.getName()).isEqualTo("Остров 2");
            assertThat(i.getCashesCount()).isEqualTo(2);
        });
        assertThat(scoCashService.findCashById(ids.get(0)).orElseThrow().getCashIsland()).isNull();

        // emptied, then deleted: CashIslandGridView deletes only an island without registers
        islands.save(islands.findByShopId(shop).getFirst(), shop, Set.of(), Set.of(ids.get(1), ids.get(2)));
        assertThat(islands.findByShopId(shop).getFirst().getCashesCount()).isZero();
        islands.delete(island.getId());
        assertThat(islands.findByShopId(shop)).isEmpty();
    }

    @Test
    void scheduledLicenceCheckPostsTheRefusal() {
        // Runs the scheduled job directly and expects one VerifyLicenceEvent carrying the cached
        // licence's error text and false.
        licenceChecking.scheduledVerifyLicence();

        assertThat(events).filteredOn(VerifyLicenceEvent.class::isInstance).singleElement()
                .isEqualTo(new VerifyLicenceEvent(licenceManagement.getCachedValidLicenceInfo().getErrorCode().getErrorText(), false));
    }

    /** Opens an edit dialog in a UI, lets the user fill it and presses its save button. */
    private static <D extends BaseEditDialog> void edit(D dialog, Consumer<D> user) {
        // A fresh current UI lets components that look up UI.getCurrent() work; it is reset in
        // finally so no UI leaks to later code on this thread.
        UI.setCurrent(new UI());
        try {
            UI.getCurrent().add(dialog);
            user.accept(dialog);
            // Searches the footer's components recursively for the button with the save label;
            // orElseThrow fails the test if it is missing.
            Button save = dialog.getFooter().getElement().getChildren().flatMap(e -> e.getComponent().stream())
                    .flatMap(c -> find(c, Button.class).stream()).filter(b -> "Сохранить".equals(b.getText()))
                    .findFirst().orElseThrow();
            // The save button must be enabled, meaning the filled values passed validation, before
            // the click.
            assertThat(save.isEnabled()).isTrue();
            save.click();
        } finally {
            UI.setCurrent(null);
        }
    }

    private static <T> List<T> find(Component root, Class<T> type) {
        // Depth-first: the root, then each child's whole subtree collected by recursing with
        // Component.class, keeping only instances of the requested type.
        return Stream.concat(Stream.of(root), root.getChildren().flatMap(c -> find(c, Component.class).stream()))
                .filter(type::isInstance).map(type::cast).toList();
    }
}
