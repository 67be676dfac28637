/*
 * Shows a grid of self-checkout cash cards for the selected shop and keeps each card in step with
 * its cash. When the shop or island tab changes, the view rebuilds the cards from the cash
 * services and starts an asynchronous info request for every cash that has an address. When a
 * request completes, the cash is subscribed to the gRPC stream and its card is refreshed through
 * the UI. Event-bus handlers are registered on attach and removed on detach; each one finds its
 * card by cash id in a shared map and applies the update inside UI access. Licence state is
 * checked on attach and on licence events, and can replace the grid with an error dialog or
 * notification.
 */
package su.obvaza.sco.view.control;

import assistant.Assistantevents;
import assistant.Assistantevents.PosStatus;
import assistant.Assistantmethods.InfoResponse;
import assistant.Assistantmethods.StatusResponse;

import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.dom.Style;
import com.vaadin.flow.router.HasDynamicTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.security.RolesAllowed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

import su.obvaza.licence.objects.LicenceInfo;
import su.obvaza.licence.util.LicenceErrorCode;
import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.mapper.AssistantCheckToDomainCheckMapper;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.http.dto.Cash;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.CashIslandServiceImpl;
import su.obvaza.sco.service.CashSchemaViewService;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.RtspToHlsRestreamService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.ShopsLicenceCheckingService;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.DiscVerifyEvent;
import su.obvaza.sco.service.events.PaymentErrorEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.StatusColorEvent;
import su.obvaza.sco.service.events.VerifyCustomerEditEvent;
import su.obvaza.sco.service.events.VerifyLicenceEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;
import su.obvaza.sco.service.licence.LicenceManagementService;
import su.obvaza.sco.util.DeviceType;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.AsyncAccessUI;
import su.obvaza.sco.view.components.CustomNotification;
import su.obvaza.sco.view.components.PendingCheckMasterDetailLayout;
import su.obvaza.sco.view.components.ScoCashStatusComponent;
import su.obvaza.sco.view.components.SerializableRunnables;
import su.obvaza.sco.view.dialog.LicenceErrorDialog;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.permission.ComponentAccessService;

import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

/**
 * A UI-scoped Spring bean that also serves as the "control" route, so each browser UI gets its own
 * instance with its own card map and pending requests.
 */
@Slf4j
@RequiredArgsConstructor
@Route(value = "control", layout = MainLayout.class)
@RolesAllowed({"ROLE_ADMIN", "ROLE_ANONYMOUS_SCO", "ROLE_ONLY_VIEW"})
@NpmPackage(value = "mobile-drag-drop", version = "^3.0.0-rc.0")
@Component
@UIScope
public class ControlScoView extends VerticalLayout implements AsyncAccessUI, HasDynamicTitle {
    // The single %s takes either a "(n) " prefix or an empty string (see getPageTitle(int)).
    private static final String PAGE_TITLE = "%sObvaza:ConsultantApp";
    // A user with this authority gets the service variant of the licence error dialog.
    private final static String SERVICE_ROLE = "ROLE_SERVICE";

    // A user with this authority gets false as the second licence dialog argument; all other users
    // get true.
    private final static String SCO_ANONYMOUS_ROLE = "ROLE_ANONYMOUS_SCO";

    private final EventManagerService eventManagerService;
    private final ShopsLicenceCheckingService shopsLicenceCheckingService;
    private final LicenceManagementService licenceManagementService;
    private final SessionUserStore sessionUserStore;
    private final AssistantCheckToDomainCheckMapper mapper;
    private final RtspToHlsRestreamService restreamService;
    private final PropertyService propertyService;
    private final ScoCashService scoCashService;
    private final ScoCashGrpcService scoCashGrpcService;
    private final ShopService shopService;
    private final CashSchemaViewService cashSchemaViewService;
    private final CashIslandServiceImpl cashIslandService;
    private final ComponentAccessService componentAccessService;
    private final AuditService auditService;

    // Maps cash id to the card currently in the grid. Async completion stages running off the UI
    // thread read it, which is why it is a concurrent map. showCashes empties and refills it, and
    // every event handler looks up its target card here.
    private final Map<String, ScoCashStatusComponent> scoCashes = new ConcurrentHashMap<>();

    // Info requests still pending, keyed by cash id. showCashes fills it, executeAfterStartup
    // chains subscription and card refresh onto each entry, and clearTasks and onDetach cancel and
    // drop every entry.
    private final Map<String, CompletableFuture<InfoResponse>> completableFutures = new HashMap<>();
    private final CertificateHolderService certificateHolderService;
    // Added to the view only when the pending-check property is true; it then wraps gridLayout as
    // its master.
    private final PendingCheckMasterDetailLayout pendingCheckMasterDetailLayout = new PendingCheckMasterDetailLayout();

    // Holds the cash cards, or a placeholder message or the licence error dialog when there are no
    // cards.
    private final Div gridLayout = new Div();
    // Mirrors the last value passed to setDraggable.
    @Getter
    private boolean draggable;
    // Set on every showCashes call and reused by saveCashOrder, so a saved order is stored under
    // the same device type the grid was built for.
    private DeviceType deviceType;

    @PostConstruct
    public void init() {
        // Runs before the layout is chosen, so the touch-action style is on the root element
        // whichever child is added later.
        disableMultiTouch();
        setSizeFull();

        // Chains subscription and card refresh onto any queued info requests, but only if a UI is
        // already available.
        getUI().ifPresent(
                ui -> executeAfterStartup(completableFutures, ui)
        );


        gridLayout.addClassNames("grid", "gap-m", "items-center", "py-m", "px-l", "cash-card-grid");
        getStyle().setDisplay(Style.Display.INLINE_FLEX).setHeight("100vh");

        // BooleanUtils.isTrue treats a null property as false, so the plain grid is the default.
        if (BooleanUtils.isTrue(propertyService.getShowPendingCheck())) {
            pendingCheckMasterDetailLayout.setMaster(gridLayout);
            add(pendingCheckMasterDetailLayout);
        } else {
            add(gridLayout);

        }
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        // Registers the event handlers on every attach; onDetach removes them, so a detached view
        // gets no card updates.
        eventManagerService.subscribe(this);

        LicenceInfo licenceInfo = licenceManagementService.getCachedValidLicenceInfo();

        // A licence error shows the dialog, but the shop features are still updated from the same
        // cached licence info afterwards.
        if (LicenceErrorCode.isError(licenceInfo.getErrorCode())) {
            showLicenceError();
        }

        shopsLicenceCheckingService.updateShopFeatures(licenceInfo);

        // The effect reruns whenever a signal read inside it changes. The title revision value is
        // read only to create that dependency, so bumping the revision forces the title to be
        // recomputed. When there is no current shop count, the title is left unchanged.
        ComponentEffect.effect(this, () -> {
            SignalUtil.getTitleRevisionSignal().value();
            SignalUtil.getCurrentShopNotificationCount().ifPresent(count -> {
                String title = getPageTitle(count);
                getUI().ifPresent(ui -> ui.getPage().setTitle(title));
            });

        });
    }

    // Built from the notification count of the last selected shop, not from the reactive signal
    // that onAttach uses.
    @Override
    public String getPageTitle() {

        return getTitle();
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        // Unsubscribing first keeps new events from reaching cards that are about to be torn down.
        eventManagerService.unSubscribe(this);

        // cancel(false) does not interrupt a gRPC call already running. Stages chained by
        // executeAfterStartup then complete exceptionally, and whenComplete logs them as failed.
        completableFutures.values().forEach(c -> c.cancel(false));
        completableFutures.clear();

    }

    // Order matters: the previous shop's cashes are unsubscribed, background state is computed for
    // every active cash of the new shop, and only then is the grid redrawn.
    public void onShopChanged(String prevShop, String selectedShop) {
        if (isNotEmpty(prevShop)) {
            unSubscribeCashesByShopId(prevShop);
        }

        // Cashes whose ids are already in scoCashes at this point are skipped.
        createAllScoCashesByShop(selectedShop);

        String currentIsland = cashIslandService.getLastSelectedTab();

        // With no saved island tab, the whole shop is shown. The empty island name makes the
        // pending-check filter accept every cash.
        if (isEmpty(currentIsland)) {
            showCashes(selectedShop);
            updatePendingCheckInfo(selectedShop, StringUtils.EMPTY);
            return;
        }
        onShopIslandChanged(selectedShop, currentIsland);
    }

    // Used for tab switches inside one shop; no gRPC subscriptions change here, only the displayed
    // cards and pending-check list.
    public void onShopIslandChanged(String shopId, String islandName) {
        showCashes(shopId, islandName);
        updatePendingCheckInfo(shopId, islandName);
    }

    // Does nothing unless the pending-check property is true. The master-detail layout is redrawn
    // with the shop's active cashes that match the island.
    private void updatePendingCheckInfo(final String shopId, final String islandName) {
        if (BooleanUtils.isTrue(propertyService.getShowPendingCheck())) {
            final List<ScoCash> cashes = scoCashService.findActiveCashesByParentIds(List.of(shopId));

            // Because && binds tighter than ||, a cash passes if the island name is empty, if its
            // island name equals the tab, or if the tab is the literal "Без острова" and the cash
            // has no island. Example: tab "A" keeps cashes on island "A" and drops those on "B".
            final Predicate<ScoCash> predicate = c -> isEmpty(islandName) ||
                    Objects.equals(islandName, c.getCashIslandName()) || "Без острова".equals(islandName) && c.getCashIsland() == null;
            final List<ScoCash> filteredCashes = cashes.stream()
                    .filter(predicate)
                    .collect(Collectors.toList());

            pendingCheckMasterDetailLayout.redraw(shopId, filteredCashes);
        }
    }

    private void showCashes(String shopId) {
        showCashes(shopId, null);
    }

    private void showCashes(String shopId, String currentTabName) {
        // Falls back to PC when no device info signal is present.
        deviceType = SignalUtil.getCurrentDeviceInfoSignal()
                .map(DeviceType::of)
                .orElse(DeviceType.PC);
        // All resets happen before the empty-shop check. An empty shop id therefore leaves a blank
        // grid with no cards, no drag mode and no pending requests.
        setDraggable(false);
        scoCashes.clear();
        gridLayout.removeAll();
        clearTasks();

        if (StringUtils.isEmpty(shopId)) {
            return;
        }

        // The cash list from the shop service is only used to refresh the cash service and to
        // decide between cards and the placeholder. The cards themselves come from the sorted
        // schema list below.
        List<Cash> cashesByShopId = shopService.findScoCashesByShopId(shopId);
        if (CollectionUtils.isNotEmpty(cashesByShopId)) {
            scoCashService.updateCashes(cashesByShopId);


            List<CashIsland> cashIslands = cashIslandService.findByShopIdWithActiveCashes(shopId);
            boolean isIslandMode = CollectionUtils.isNotEmpty(cashIslands);

            // In island mode with no tab given, the tab saved in the cookie is used, otherwise the
            // first island's name. Outside island mode the tab stays as passed, possibly null.
            if (isIslandMode && isEmpty(currentTabName)) {
                String tabNameFromCookie = cashIslandService.getLastSelectedTab();
                currentTabName = StringUtils.defaultIfEmpty(tabNameFromCookie, cashIslands.getFirst().getName());
            }

            // A null island id sent to the schema service means no island restriction.
            CashIsland currentIsland = cashIslandService.getByShopIdAndName(shopId, currentTabName);

            List<ScoCash> activeCashes = cashSchemaViewService.getSortedCashesByDevice(deviceType,
                    shopId, sessionUserStore.getUsername(), currentIsland == null ? null : currentIsland.getId());

            List<com.vaadin.flow.component.Component> components = new ArrayList<>();

            for (ScoCash cash : activeCashes) {
                // cashes with an address are shown only on the tab of their own island
                if (StringUtils.isNotEmpty(cash.getIp()) && isIslandMode) {
                    // There is one exception to the island rule: a cash whose island name is the
                    // literal "нет" is kept on the "Без острова" tab. Cashes without an address
                    // skip this check entirely and appear on every tab.
                    if (!StringUtils.equals(currentTabName, cash.getCashIslandName()) &&
                            !(StringUtils.equals("нет", cash.getCashIslandName()) &&
                                    StringUtils.equals("Без острова", currentTabName))) {
                        continue;
                    }
                }

                ScoCashStatusComponent scoCashStatusComponent = getScoCashStatusComponent(cash);

                // Access rules are applied before the card is registered, so handlers only ever
                // see cards already configured for the user.
                componentAccessService.execute(scoCashStatusComponent);
                scoCashes.put(cash.getId(), scoCashStatusComponent);
                components.add(scoCashStatusComponent);

                // Only cashes with an address get an info request, and only these are later
                // subscribed and refreshed from their status.
                if (StringUtils.isNotEmpty(cash.getIp())) {
                    CompletableFuture<InfoResponse> completableFuture = CompletableFuture
                            .supplyAsync(() -> scoCashGrpcService.info(cash.getId()));
                    completableFutures.put(cash.getId(), completableFuture);
                }

            }

            gridLayout.add(components);


            // The requests already run in the background; this chains subscription and card
            // refresh onto them with the current UI.
            getUI().ifPresent(ui -> executeAfterStartup(completableFutures, ui));
        } else {
            // Shown when the shop service returns no self-checkout cashes for the shop.
            gridLayout.add(new Span("В выбранном магазине отсутствуют кассы самообслуживания"));
        }

    }

    // Only a cash with an address gets a document info dialog, with access rules applied to it.
    // For the rest, the card is built with a null dialog.
    private ScoCashStatusComponent getScoCashStatusComponent(ScoCash cash) {
        final DocumentInfoDialog checkInfoDialog;

        if (StringUtils.isEmpty(cash.getIp())) {
            checkInfoDialog = null;
        } else {
            checkInfoDialog = new DocumentInfoDialog(eventManagerService, scoCashGrpcService,
                    certificateHolderService, scoCashService, propertyService, sessionUserStore, mapper,
                    restreamService, componentAccessService, auditService
            );
            componentAccessService.execute(checkInfoDialog);
        }

        return new ScoCashStatusComponent(scoCashGrpcService,
                propertyService, cash, checkInfoDialog, mapper,
                sessionUserStore.getUsername(),
                restreamService, auditService);
    }

    // Computes background state for every active cash of the shop, not just those on the current
    // tab. For each cash not already in scoCashes, it requests info, subscribes or unsubscribes,
    // and for SCO-type cashes fetches the status and publishes a CashState through SignalUtil. The
    // cards built here are neither added to the grid nor stored in scoCashes.
    private void createAllScoCashesByShop(String shopId) {
        List<ScoCash> allCashesByShop = scoCashService.findActiveCashesByParentIds(
                List.of(shopId)
        );


        for (ScoCash scoCash : allCashesByShop) {
            if (scoCashes.containsKey(scoCash.getId())) {
                continue;
            }

            final String scoCashId = scoCash.getId();

            ScoCashStatusComponent scoCashStatusComponent = getScoCashStatusComponent(scoCash);

            componentAccessService.execute(scoCashStatusComponent);
            CompletableFuture
                    .supplyAsync(() -> scoCashGrpcService.info(scoCashId))
                    .thenApplyAsync(
                            infoResponse -> subscribe(infoResponse, scoCashId)
                    )
                    .thenApplyAsync(
                            infoResponse -> {
                                // A null info response yields no POS type, so no status is fetched
                                // and nothing is published for that cash.
                                InfoResponse.PosType posType = infoResponse != null ? infoResponse.getPosType() : null;
                                StatusResponse statusResponse = InfoResponse.PosType.SCO == posType ?
                                        scoCashGrpcService.getScoCashStatus(scoCashId) : null;

                                if (statusResponse != null) {
                                    Check check = mapper.toDomain(statusResponse.getCheck());

                                    // Help state is published on its own before the combined cash
                                    // state.
                                    boolean isHelpNeed = statusResponse.getHelp().getNeedHelp();
                                    SignalUtil.updateCashHelpState(scoCashId, isHelpNeed);

                                    Assistantevents.Error error = statusResponse.getError();

                                    // A loyalty error needs both a LOYALTY source and a non-empty
                                    // error id. An SCO error is the opposite case: no id but some
                                    // text.
                                    boolean isLoyaltyError = AdditionalStatusEvent.SourceType.LOYALTY.name()
                                            .equals(error.getSource().name()) && StringUtils.isNotEmpty(error.getId());
                                    boolean isScoError = StringUtils.isEmpty(error.getId()) && StringUtils.isNotEmpty(error.getText());

                                    CashState cashState = new CashState(
                                            check.needAgeVerify(),
                                            check.needWeightVerify(),
                                            check.needVisualVerify(),
                                            check.needDiscountVerify(),
                                            check.needCustomerEditVerify(),
                                            isLoyaltyError,
                                            isHelpNeed,
                                            isScoError, check.ageVerifiedWithMaxMessenger()
                                    );
                                    // Cashes without an island are filed under the literal "Без
                                    // острова" key; others are filed under their island id as a
                                    // string.
                                    String islandId = scoCash.getIslandId() == null ? "Без острова" : String.valueOf(scoCash.getIslandId());

                                    // The updater ignores the previous state and replaces it with
                                    // the freshly built one.
                                    SignalUtil.updateCashState(scoCash.getParentId(), scoCashId, islandId, (cs) -> cashState);
                                }

                                return null;
                            }
                    )
                    .exceptionally(e -> {
                        log.error("Cannot update state of cash {}", scoCashId, e);
                        return null;
                    });
        }
    }

    // Looks up all of the shop's cashes by parent id, not only the active ones, and unsubscribes
    // each id in a parallel stream.
    public void unSubscribeCashesByShopId(String shopId) {
        scoCashService.findCashesByParentId(shopId)
                .stream().map(ScoCash::getId)
                .parallel()
                .forEach(scoCashGrpcService::unSubscribe);
    }

    // For each pending request, subscribes or unsubscribes the cash, then refreshes its card using
    // the given UI. The returned stages are not kept; only their outcome is logged. The map
    // parameter shadows the field of the same name.
    private void executeAfterStartup(Map<String, CompletableFuture<InfoResponse>> completableFutures, UI ui) {
        log.debug("[AppLayout] calling sco to get info");
        completableFutures.forEach(
                (key, value) -> value.thenApplyAsync(infoResponse -> subscribe(infoResponse, key))
                        .thenAcceptAsync(
                                infoResponse ->
                                        updateScoCashStatusComponent(infoResponse,
                                                () -> Optional.of(ui),
                                                key)
                        ).whenComplete(
                                (infoResponse, throwable) -> {
                                    if (throwable != null) {
                                        log.error("[AppLayout] calling sco to get info failed", throwable);
                                    } else {
                                        log.debug("[AppLayout] calling sco to get info completed");
                                    }

                                }

                        )
        );
    }

    // Returns its input unchanged so it can sit in the middle of a stage chain. A null response
    // means the cash did not answer, so any existing subscription is dropped.
    private InfoResponse subscribe(InfoResponse infoResponse, String scoCashId) {
        if (infoResponse != null) {
            scoCashGrpcService.subscribe(scoCashId);
        } else {
            scoCashGrpcService.unSubscribe(scoCashId);

        }

        return infoResponse;
    }

    // Status is fetched only for SCO-type cashes; any other or null POS type passes a null status
    // to the card. If the card is no longer in scoCashes, for example after the grid was rebuilt,
    // nothing is updated.
    private void updateScoCashStatusComponent(InfoResponse infoResponse, Supplier<Optional<UI>> uiSupplier,
                                              String scoCashId) {
        log.info("Update ScoCashStatusComponent with id {}", scoCashId);

        Optional<ScoCashStatusComponent> componentOpt = Optional.ofNullable(scoCashes.get(scoCashId));
        InfoResponse.PosType posType = infoResponse != null ? infoResponse.getPosType() : null;
        StatusResponse statusResponse = InfoResponse.PosType.SCO == posType ?
                scoCashGrpcService.getScoCashStatus(scoCashId) : null;


        componentOpt.ifPresent(scoCashStatusComponent ->
                uiSupplier.get()
                        .ifPresent(
                                ui -> scoCashStatusComponent.asyncUpdateByStatusResponse(ui, posType,
                                        statusResponse)
                        )
        );
    }

    @Subscribe
    public void onCheckUpdate(CheckEvent event) {
        String scoCashId = event.getScoCashId();
        Assistantevents.Check check = event.getCheck();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        if (scoCashStatusComponent != null) {
            getUI().ifPresent(
                    ui -> ui.access(() -> scoCashStatusComponent.setCheck(check))
            );
        }
    }

    @Subscribe
    public void onStatusUpdate(PosStatusEvent posStatusEvent) {
        String scoCashId = posStatusEvent.getScoCashId();
        PosStatus posStatus = posStatusEvent.getPosStatus();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);
        // The null check for the card runs inside the task. SerializableRunnables::doNothing is
        // passed as the last argument.
        runAsync(getUI(),
                () -> {
                    if (scoCashStatusComponent != null) {
                        scoCashStatusComponent.changeScoCashStatusAsync(posStatus);
                    }
                },
                SerializableRunnables::doNothing
        );
    }

    @Subscribe
    public void onAgeVerifyUpdate(AgeVerifyEvent ageVerifyEvent) {
        String scoCashId = ageVerifyEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeAgeVerifyStatusAsync(ageVerifyEvent.getAgeVerify());
            }
        }));

    }

    @Subscribe
    public void onWeightErrorUpdate(WeightErrorEvent weightErrorEvent) {
        String scoCashId = weightErrorEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeWeightErrorStatusAsync(weightErrorEvent.getErrorType());
            }
        }));

    }

    @Subscribe
    private void onVisualVerifyUpdate(VisualVerifyEvent visualVerifyEvent) {
        String scoCashId = visualVerifyEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeVisualVerifyStatusAsync(visualVerifyEvent.getVerifyStatus());
            }
        }));

    }

    @Subscribe
    private void onDiscountVerifyUpdate(DiscVerifyEvent discVerifyEvent) {
        String scoCashId = discVerifyEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeDiscVerifyStatusAsync(discVerifyEvent.getVerifyStatus());
            }
        }));

    }

    @Subscribe
    private void onCustomerEditVerifyUpdate(VerifyCustomerEditEvent customerEditEvent) {
        String scoCashId = customerEditEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeCustomerEditVerifyStatusAsync(customerEditEvent.getVerifyStatus());
            }
        }));

    }

    @Subscribe
    private void onAdditionStatusUpdate(AdditionalStatusEvent additionalStatusEvent) {
        String scoCashId = additionalStatusEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        getUI().ifPresent(ui -> ui.access(() -> {
            if (scoCashStatusComponent != null) {
                scoCashStatusComponent.changeAdditionalStatusAsync(additionalStatusEvent);
            }
        }));
    }

    @Subscribe
    private void onLicenceVerify(VerifyLicenceEvent verifyLicenceEvent) {
        runAsync(
                gridLayout.getUI(),
                () -> {
                    final String errorMessage = verifyLicenceEvent.errorMessage();

                    if (verifyLicenceEvent.isWarning()) {
                        CustomNotification.show(errorMessage, 0, Notification.Position.BOTTOM_END,
                                NotificationVariant.LUMO_PRIMARY);
                    } else {
                        gridLayout.removeAll();
                        pendingCheckMasterDetailLayout.setDetail(null);
                        CustomNotification.show(errorMessage, 0, Notification.Position.BOTTOM_END,
                                NotificationVariant.LUMO_ERROR);
                    }
                },

                SerializableRunnables.doNothing()
        );

    }

    @Subscribe
    private void onStatusColorUpdate(StatusColorEvent statusColorEvent) {
        String scoCashId = statusColorEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        if (scoCashStatusComponent != null) {
            getUI().ifPresent(ui -> ui.access(() -> scoCashStatusComponent
                    .changeBorderColorAsync(statusColorEvent.getColor())));
        }
    }

    @Subscribe
    private void onPaymentError(PaymentErrorEvent paymentErrorEvent) {
        String scoCashId = paymentErrorEvent.getScoCashId();

        ScoCashStatusComponent scoCashStatusComponent = scoCashes.get(scoCashId);

        if (scoCashStatusComponent != null) {
            getUI().ifPresent(ui -> ui.access(() -> scoCashStatusComponent
                    .paymentErrorAsync(paymentErrorEvent.getPaymentError())));
        }
    }

    // Only cards that are not empty frames are changed. Enabling adds "beginDrag"; disabling
    // removes "beginDrag", "dropped" and "grabCursor" so no drag styling is left behind. The flag
    // is stored after the cards are updated.
    public void setDraggable(boolean draggable) {
        gridLayout.getChildren().filter(
                        scoCash -> scoCash.getClass().isAssignableFrom(ScoCashStatusComponent.class) &&
                                !((ScoCashStatusComponent) scoCash).isEmptyCashFrame())
                .forEach(scoCash -> {
                    ((ScoCashStatusComponent) scoCash).setDraggable(draggable);
                    if (draggable) {
                        ((ScoCashStatusComponent) scoCash).addStyle("beginDrag");
                    } else {
                        ((ScoCashStatusComponent) scoCash).removeStyle("beginDrag", "dropped", "grabCursor");
                    }
                });
        this.draggable = draggable;
    }


    // Saves the grid's current child order under the device type from the last showCashes call and
    // the session user.
    public void saveCashOrder(String shopId) {
        List<com.vaadin.flow.component.Component> children = gridLayout.getChildren().collect(Collectors.toList());
        cashSchemaViewService.saveNewCashSchema(children, deviceType, shopId, sessionUserStore.getUsername());
    }

    public void showLicenceError() {
        // The dialog gets two flags: whether the user has the service role, and the negation of
        // whether the user has the anonymous SCO role.
        final List<String> authorities = sessionUserStore.getRoles()
                .stream()
                .map(SimpleGrantedAuthority::getAuthority)
                .toList();

        boolean hasServiceRole = authorities.contains(SERVICE_ROLE);

        boolean isTrustedAuthFromPos = authorities.contains(SCO_ANONYMOUS_ROLE);

        LicenceErrorDialog licenceErrorDialog = new LicenceErrorDialog(hasServiceRole, !isTrustedAuthFromPos);

        // Replaces all grid content with the dialog before opening it, so no cash cards stay
        // visible.
        gridLayout.removeAll();
        gridLayout.add(licenceErrorDialog);
        licenceErrorDialog.open();
    }

    // Example: a count of 0 gives an empty prefix, and a count of 5 gives the prefix "(5) ".
    private static String getPageTitle(final int notificationCount) {
        return String.format(PAGE_TITLE,
                notificationCount > 0 ? String.format("(%d) ", notificationCount) : ""
        );
    }

    // cancel(false) leaves gRPC calls already running to finish; only the futures are marked
    // cancelled, and the map is emptied.
    private void clearTasks() {
        log.debug("Clear infoResponse task queue. Size {}", completableFutures.size());
        completableFutures.forEach(
                (cashId, infoResponseCompletableFuture) -> infoResponseCompletableFuture
                        .cancel(false)
        );
        completableFutures.clear();
    }

    private void disableMultiTouch() {
        if (BooleanUtils.isTrue(propertyService.getMultitouchDisabled())) {
            // This CSS value allows panning in both directions but blocks browser pinch-zoom on
            // the view.
            getStyle().set("touch-action", "pan-x pan-y");
        }
    }

    // With no last selected shop the count is 0, so the title has no prefix.
    private String getTitle() {
        final String currentShopId = shopService.getLastSelectedShop();

        final int count;

        if (StringUtils.isNotEmpty(currentShopId)) {
            count = SignalUtil.getCashNotificationCount(currentShopId);
        } else {
            count = 0;
        }

        return getPageTitle(count);
    }

}
