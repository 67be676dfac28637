/*
 * Shows a remote-control board of cards, one per cash from the user's licensed shops that
 * currently has an event needing confirmation. The item set is rebuilt on attach and on each
 * update, and cashes that dropped out are unsubscribed. For every item a gRPC info call runs in
 * the background, and the cash is subscribed only when that call returns a response. The content
 * slot is filled once under the UI lock, then per-cash signal effects add or remove cards as
 * confirmation events appear or clear. A card opens a confirm dialog whose action runs the gRPC
 * verification calls.
 */
package su.obvaza.sco.view.control;

import assistant.Assistantmethods;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;
import com.vaadin.signals.Signal;

import jakarta.annotation.security.RolesAllowed;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

import su.obvaza.sco.domain.CashRemoteControlItem;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.RtspToHlsRestreamService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.context.AuditContextHolder;
import su.obvaza.sco.util.UpdatableView;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.AsyncAccessUI;
import su.obvaza.sco.view.components.RemoteControlCashCard;
import su.obvaza.sco.view.components.RemoteControlConfirmDialog;
import su.obvaza.sco.view.components.RemoteControlEmpty;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;
import su.obvaza.sco.view.permission.RestrictedForRoles;

@Slf4j
@Tag("remote-control-view")
@JsModule("./views/react/remote-control-view.tsx")
@RolesAllowed("ROLE_REMOTE_CONFIRM")
@RestrictedForRoles(Role.ROLE_ONLY_VIEW)
@PageTitle("Obvaza:ConsultantApp")
@Route(value = "remote-control", layout = MainLayout.class)
@UIScope
public class RemoteCashControlView extends ReactAdapterComponent implements UpdatableView, AsyncAccessUI {

    private final ScoCashService scoCashService;
    private final ShopService shopService;
    private final RtspToHlsRestreamService restreamService;
    private final ScoCashGrpcService scoCashGrpcService;
    private final SessionUserStore sessionUserStore;
    private final AuditService auditService;

    /**
     * When true, cashes without an RTSP URL are also listed; BooleanUtils.isTrue treats a null as
     * false.
     */
    @Value("${remote.control.without.camera.allowed: false}")
    private Boolean controlWithoutCamera;

    /**
     * Slot element named "flowContent" on the React side; it holds either the cards or the empty
     * placeholder, never both.
     */
    private final Element content = getContentElement("flowContent");
    private final RemoteControlEmpty emptyContent = new RemoteControlEmpty();

    /**
     * Cards currently on screen, keyed by cash id; the effects check it so that a cash never gets
     * a second card.
     */
    private final Map<String, RemoteControlCashCard> cards = new HashMap<>();
    /**
     * Cashes the view is tracking; onUpdate diffs against it to find ids to unsubscribe, and
     * onDetach unsubscribes all of it.
     */
    private final Set<CashRemoteControlItem> items = new HashSet<>();

    @Autowired
    public RemoteCashControlView(ScoCashService scoCashService, ShopService shopService, RtspToHlsRestreamService restreamService,
                                 ScoCashGrpcService scoCashGrpcService, SessionUserStore sessionUserStore, AuditService auditService) {
        this.scoCashService = scoCashService;
        this.shopService = shopService;
        this.restreamService = restreamService;
        this.scoCashGrpcService = scoCashGrpcService;
        this.sessionUserStore = sessionUserStore;
        this.auditService = auditService;
    }

    @Override
    public void onUpdate() {
        // Ids still present are not unsubscribed, but setupContent below starts info and subscribe
        // calls again for every current item, old and new.
        var currentItems = getItems();
        var currentIds = currentItems.stream().map(CashRemoteControlItem::id).collect(Collectors.toSet());
        unSubscribe(items.stream().map(CashRemoteControlItem::id).filter(id -> !currentIds.contains(id)).collect(Collectors.toList()));
        items.clear();
        items.addAll(currentItems);
        setupContent();
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        // onDetach cleared the set, so this starts from empty on each attach.
        items.addAll(getItems());
        setupContent();
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        unSubscribe(items.stream().map(CashRemoteControlItem::id).collect(Collectors.toList()));
        items.clear();
    }

    private void setupContent() {
        // Each info call runs on the common fork-join pool; toMap throws if two items share an id.
        var scoInfoTasks = items.stream()
                .map(CashRemoteControlItem::id)
                .collect(Collectors.toMap(id -> id, id -> CompletableFuture.supplyAsync(() -> scoCashGrpcService.info(id))));
        // Subscription runs asynchronously, while the rendering below is queued on the UI thread
        // via ui.access.
        executeAfterStartup(scoInfoTasks);
        fetchContent(items);
        // Effects are registered under the UI lock because they touch components and read signals.
        getUI().ifPresent(ui -> ui.access(() -> setupComponentEffect(items)));
    }

    private List<CashRemoteControlItem> getItems() {
        // Shop id to shop name; the name becomes the item's last field, and duplicate shop ids
        // make toMap throw.
        Map<String, String> shopIds = shopService.getAvailableLicencedShops().stream().collect(Collectors.toMap(Shop::getId, Shop::getName));
        List<ScoCash> rawCashes = scoCashService.findActiveCashesByParentIds(shopIds.keySet());
        return rawCashes.stream()
                .filter(cash -> BooleanUtils.isTrue(controlWithoutCamera) || StringUtils.isNotEmpty(cash.getRtspUrl()))
                .map(cash -> new CashRemoteControlItem(cash.getId(), cash.getName(), cash.getRtspUrl(), shopIds.get(cash.getParentId())))
                .toList();
    }

    private void fetchContent() {
        fetchContent(items);
    }

    /**
     * Full rebuild under the UI lock: everything is cleared, then one card is added per cash whose
     * signal state needs confirmation, or the empty placeholder if none does.
     */
    private void fetchContent(Collection<CashRemoteControlItem> items) {
        getUI().ifPresent(ui -> ui.access(() -> {
            content.removeAllChildren();
            // Cleared together with the DOM so that cards.containsKey in the effects matches what
            // is shown.
            cards.clear();
            List<CashRemoteControlItem> filteredCashItems = items.stream().filter(c -> isCashHasConfirmEvent(c.id())).toList();
            if (CollectionUtils.isEmpty(filteredCashItems)) {
                content.appendChild(emptyContent.getElement());
            } else {
                for (var item : filteredCashItems) {
                    var card = createNewCard(item);
                    cards.put(item.id(), card);
                    content.appendChild(card.getElement());
                }
            }
        }));
    }

    /**
     * Each effect reads the cash's event-list signal, so it runs again whenever that signal
     * changes and keeps the card in step with whether any event still needs confirmation.
     */
    private void setupComponentEffect(Collection<CashRemoteControlItem> items) {
        for (var item : items) {
            var itemId = item.id();
            ComponentEffect.effect(this, () -> {
                var cashEventListSignal = SignalUtil.getCurrentCashEvents(itemId);
                // True if at least one event in the list has needConfirm set.
                var hasConfirm = cashEventListSignal.value().stream().anyMatch(v -> v.value().needConfirm());
                if (hasConfirm && !cards.containsKey(itemId)) {
                    // The placeholder is dropped before the first card is added; this does nothing
                    // if it is not attached.
                    emptyContent.removeFromParent();
                    var card = createNewCard(item);
                    content.appendChild(card.getElement());
                    cards.put(itemId, card);
                }
                if (!hasConfirm && cards.containsKey(itemId)) {
                    cards.get(itemId).removeFromParent();
                    cards.remove(itemId);
                    // The placeholder returns only once the last card is gone and the slot has no
                    // children.
                    if (content.getChildren().findAny().isEmpty()) {
                        content.appendChild(emptyContent.getElement());
                    }
                }
            });
        }
    }

    private RemoteControlCashCard createNewCard(CashRemoteControlItem item) {
        // The dialog's confirm action calls confirmAll for this cash, and the card opens the
        // dialog through the callback passed to it.
        RemoteControlConfirmDialog dialog = new RemoteControlConfirmDialog(item, restreamService, () -> confirmAll(item.id()));
        return new RemoteControlCashCard(item, dialog::open);
    }

    private static boolean isCashHasConfirmEvent(String cashId) {
        return SignalUtil.hasConfirmationNeededState(cashId);
    }

    /**
     * Picks the gRPC calls from a snapshot of the cash's events. With {WEIGHT needs, AGE needs},
     * the AGE branch yields false, so verifyAllError runs and then verifyWeight. With {WEIGHT
     * needs, DISCOUNT not} only verifyWeight runs. An empty set calls nothing, because allMatch is
     * true and anyMatch is false.
     */
    private void confirmAll(String cashId) {
        runAsync(() -> {
            // The audit action is set in the holder before any gRPC call, so those calls can read
            // it.
            AuditContextHolder.putAction(auditService.getActionFromSignalsByCash(cashId));
            var currentState = SignalUtil.getCurrentCashEvents(cashId).value().stream().map(Signal::value).collect(Collectors.toSet());
            boolean needWeightConfirm = currentState.stream()
                    .anyMatch(event -> ConfirmEventType.WEIGHT.equals(event.eventType()) && event.needConfirm());
            // True only when every event is a WEIGHT needing confirmation or a non-weight event
            // not needing it. A WEIGHT event that doesn't need confirmation, or any UNKNOWN event,
            // makes it false.
            boolean onlyWeightNeedToBeConfirmed = currentState.stream().allMatch(e ->
                    switch (e.eventType()) {
                        case WEIGHT -> e.needConfirm();
                        case DISCOUNT, AGE, VISUAL, CUSTOMER_CHANGE -> !e.needConfirm();
                        case UNKNOWN -> false;
                    }
            );
            if (!onlyWeightNeedToBeConfirmed) {
                scoCashGrpcService.verifyAllError(cashId, sessionUserStore.getUsername());
            }
            if (needWeightConfirm) {
                scoCashGrpcService.verifyWeight(cashId);
            }
        });
    }

    /**
     * Fires one async unsubscribe per id without waiting for them; whenComplete logs even if some
     * tasks failed.
     */
    private void unSubscribe(List<String> scoCashIds) {
        var unsubscribeScoTasks = scoCashIds.stream()
                .map(id -> CompletableFuture.runAsync(() -> scoCashGrpcService.unSubscribe(id)))
                .toArray(CompletableFuture<?>[]::new);
        CompletableFuture.allOf(unsubscribeScoTasks).whenComplete((r, t) -> log.info("All sco cash subscriptions unsubscribed"));
    }

    private void executeAfterStartup(Map<String, CompletableFuture<Assistantmethods.InfoResponse>> completableFutures) {
        // Subscribes only when info returned a non-null response, otherwise unsubscribes; if the
        // info call itself threw, thenAccept skips that cash.
        completableFutures.forEach((scoCashId, value) -> value.thenAccept(info -> {
            if (info != null) {
                log.info("Subscribed {}", scoCashId);
                scoCashGrpcService.subscribe(scoCashId);
            } else {
                log.info("Cannot subscribe sco cash {}", scoCashId);
                scoCashGrpcService.unSubscribe(scoCashId);
            }
        }));
        CompletableFuture.allOf(completableFutures.values().toArray(new CompletableFuture[0]))
                .whenComplete((r, t) -> log.info("All sco cash subscriptions completed"));
    }
}
