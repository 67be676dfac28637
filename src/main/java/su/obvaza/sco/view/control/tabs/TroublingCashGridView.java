/*
 * Shows a grid of cashes whose status is an error or locked state, filtered by shop and by status,
 * and keeps it current from pushed status events. On attach it loads the shops from shopService,
 * wires the two filter combo boxes and registers with the event manager. Changing the shop filter
 * moves gRPC subscriptions from the old shop's cashes to the new shop's cashes, then rebuilds the
 * rows by polling each cash's status. PosStatusEvent and AdditionalStatusEvent handlers then patch
 * single rows, and detach removes the registrations. The shop id-to-code map filled on attach is
 * shared by the queries, the row builders and the event handlers.
 */
package su.obvaza.sco.view.control.tabs;

import assistant.Assistantmethods;

import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.ExtendedScoCash;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.ScoCashGrpcServiceImpl;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.AsyncAccessUI;
import su.obvaza.sco.view.permission.RestrictedForRoles;
import su.obvaza.sco.view.util.SvgIconUtil;

@Component
@Tag("troubling-cashes-grid")
@Route(value = "monitoring", layout = MainLayout.class)
@RolesAllowed("ROLE_SERVICE")
@RestrictedForRoles(Role.ROLE_ONLY_VIEW)
@JsModule("./views/troubling-cashes-grid.ts")
@Scope(value = "request", proxyMode = ScopedProxyMode.NO)
@CssImport(value = "./themes/myapp/common-grid.css", themeFor = "vaadin-grid")
public class TroublingCashGridView extends LitTemplate implements AsyncAccessUI {
    /**
     * Id of the placeholder shop that stands for "no shop filter"; getScoCashes treats it, null
     * and empty the same way.
     */
    private static final String ALL = "All";
    /**
     * Doubles as the status filter's choices and as the set of statuses an event may add to the
     * grid; ALL means "no status filtering".
     */
    private static final List<ScoStatus> ERROR_STATUSES = List.of(ScoStatus.ALL, ScoStatus.LOCKED, ScoStatus.SCO_ERROR);
    /**
     * Keyed by shop id, valued by shop code; its key set is also the shop scope used when no
     * single shop is selected.
     */
    private final Map<String, String> shopToShopCodeMap = new HashMap<>();

    private final ShopService shopService;
    private final ScoCashService scoCashService;
    private final ScoCashGrpcServiceImpl scoCashGrpcServiceImpl;
    private final EventManagerService eventManager;
    @Id
    private ComboBox<Shop> shopFilter;
    @Id
    private ComboBox<ScoStatus> scoStatusFilter;
    @Id
    private Grid<ExtendedScoCash> cashesGrid;
    @Id
    private Span countSpan;

    @Autowired
    public TroublingCashGridView(ScoCashService scoCashService,
                                 ShopService shopService,
                                 ScoCashGrpcServiceImpl scoCashGrpcServiceImpl,
                                 EventManagerService eventManagerService) {
        this.shopService = shopService;
        this.scoCashService = scoCashService;
        this.scoCashGrpcServiceImpl = scoCashGrpcServiceImpl;
        this.eventManager = eventManagerService;
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        var availableShops = shopService.getAvailableLicencedShops();
        // Filled before the placeholder shop is added, so ALL never becomes a key and the "all
        // shops" query covers real shops only.
        availableShops.forEach(shop -> shopToShopCodeMap.put(shop.getId(), shop.getCode()));
        var fakeAllShop = new Shop(ALL, null, "Все магазины");

        availableShops.add(fakeAllShop);
        availableShops.sort(Comparator.comparing(Shop::getName, Comparator.reverseOrder()));

        shopFilter.setItems(availableShops);
        shopFilter.setItemLabelGenerator(Shop::getName);
        shopFilter.addValueChangeListener(event -> {
            runAsync(() -> {
                // A null old value, as on the first selection, maps to ALL, so unsubscription then
                // covers every shop's cashes.
                getScoCashes(Optional.ofNullable(event.getOldValue()).map(Shop::getId).orElse(ALL))
                        .parallelStream()
                        .forEach(cash -> scoCashGrpcServiceImpl.unSubscribe(cash.getId()));
                // Reads the combo box again rather than the event, which gives the same new value.
                var items = getScoCashes(getCurrentShopFilter());
                items.parallelStream().forEach(cash -> scoCashGrpcServiceImpl.subscribe(cash.getId()));
                updateGrid(items);
            });
        });

        scoStatusFilter.setItems(ERROR_STATUSES);
        scoStatusFilter.setItemLabelGenerator(ScoStatus::getStatus);
        scoStatusFilter.addValueChangeListener(c -> updateGrid());
        // Set before the shop filter so the shop listener's rebuild already sees ALL; this call's
        // own listener runs updateGrid with no shop chosen yet, so it queries all shops.
        scoStatusFilter.setValue(ScoStatus.ALL);

        // Fires the shop listener, which performs the first subscription and the first grid fill.
        shopFilter.setValue(fakeAllShop);

        eventManager.subscribe(this);
        setupCashesGrid();
    }

    @Override
    public void onDetach(DetachEvent detachEvent) {
        eventManager.unSubscribe(this);
        // Unsubscribes only the cashes of the shop currently selected, matching what the last shop
        // change subscribed.
        runAsync(() -> getScoCashes(getCurrentShopFilter())
                .parallelStream()
                .forEach(cash -> scoCashGrpcServiceImpl.unSubscribe(cash.getId())));
    }

    @Subscribe
    public void onPosStatusUpdate(PosStatusEvent posStatusEvent) {
        // Maps the gRPC status onto ScoStatus by enum name; Enum.valueOf throws
        // IllegalArgumentException if ScoStatus has no constant of that name.
        var posStatus = ScoStatus.valueOf(posStatusEvent.getPosStatus().getStatus().name());
        var cashId = posStatusEvent.getScoCashId();
        updateGrid(cashId, posStatus, "");
    }

    @Subscribe
    public void onAdditionalStatusUpdate(AdditionalStatusEvent additionalStatusEvent) {
        // Any type other than ERROR becomes HELP, which is not in ERROR_STATUSES, so updateGrid
        // removes such a cash from the grid.
        var posStatus = AdditionalStatusEvent.AdditionalStatusType.ERROR.equals(additionalStatusEvent.getStatusType()) ? ScoStatus.SCO_ERROR : ScoStatus.HELP;
        var cashId = additionalStatusEvent.getScoCashId();
        var message = additionalStatusEvent.getErrorText();
        updateGrid(cashId, posStatus, message);
    }

    private List<ScoCash> getScoCashes(String parentId) {
        // Example: "shop-1" queries that one parent; "All", "" or null query every key of
        // shopToShopCodeMap.
        if (!StringUtils.equals(ALL, parentId) && !StringUtils.isEmpty(parentId)) {
            return scoCashService.findActiveCashesByParentIds(Collections.singleton(parentId));
        }
        return scoCashService.findActiveCashesByParentIds(shopToShopCodeMap.keySet());
    }

    private List<ExtendedScoCash> extendScoCashes(List<ScoCash> scoCashes) {
        var statusMap = getCashWithErrorStatusMap(scoCashes);
        // Cashes with no entry in the status map are dropped; the rest keep the input order.
        return scoCashes.stream().filter(scoCash -> statusMap.containsKey(scoCash.getId()))
                .map(cash -> new ExtendedScoCash(cash.getId(),
                        cash.getName(),
                        cash.getType(),
                        shopToShopCodeMap.get(cash.getParentId()),
                        statusMap.get(cash.getId())))
                .toList();
    }

    // Queries every cash in parallel and keeps only those in error or locked state
    private Map<String, Pair<ScoStatus, String>> getCashWithErrorStatusMap(List<ScoCash> cashes) {
        // Synchronized because the virtual-thread tasks below write to it concurrently.
        Map<String, Pair<ScoStatus, String>> cashStatusMap = Collections.synchronizedMap(new HashMap<>());
        // ExecutorService.close, run by try-with-resources, waits for all submitted tasks, so the
        // map is complete when returned.
        try (ExecutorService executorService = Executors.newVirtualThreadPerTaskExecutor()) {
            for (var cash : cashes) {
                executorService.submit(() -> {
                    Assistantmethods.StatusResponse statusResponse = scoCashGrpcServiceImpl.getScoCashStatus(cash.getId());
                    if (statusResponse != null) {
                        var errorText = statusResponse.getError().getText();
                        // An error text wins over the POS status: a cash with both is reported as
                        // SCO_ERROR with that text.
                        if (StringUtils.isNotEmpty(errorText)) {
                            cashStatusMap.put(cash.getId(), Pair.of(ScoStatus.SCO_ERROR, errorText));
                        } else if (Objects.equals(ScoStatus.LOCKED.name(), statusResponse.getPosStatus().getStatus().name())) {
                            cashStatusMap.put(cash.getId(), Pair.of(ScoStatus.LOCKED, ""));
                        }
                    }
                });
            }
        }

        return cashStatusMap;
    }

    private String getCurrentShopFilter() {
        return Optional.ofNullable(shopFilter.getValue()).map(Shop::getId).orElse(ALL);
    }

    private ScoStatus getCurrentStatusFilter() {
        return Optional.ofNullable(scoStatusFilter.getValue()).orElse(ScoStatus.ALL);
    }

    private void setupCashesGrid() {
        // The field is bound from the template by @Id; without a bound grid no columns are set up.
        if (cashesGrid != null) {
            cashesGrid.addComponentColumn(cash -> {
                        var icon = SvgIconUtil.getIconByCashType(cash.type(), 32, 32);
                        var name = new Span(cash.name());
                        return new HorizontalLayout(FlexComponent.Alignment.CENTER, icon, name);
                    }).setHeader("Касса")
                    .setWidth("3rem")
                    .setSortable(true)
                    .setComparator(ExtendedScoCash::name);

            cashesGrid.addColumn(ExtendedScoCash::parentCode)
                    .setHeader("Магазин")
                    .setWidth("2rem")
                    .setSortable(true)
                    .setComparator(ExtendedScoCash::parentCode)
                    .setTextAlign(ColumnTextAlign.CENTER);

            cashesGrid.addComponentColumn(cash -> {
                var status = cash.currentStatus().getKey();
                var errorMessage = cash.currentStatus().getValue();
                var icon = SvgIconUtil.getIconByScoStatus(status, 32, 32);
                // Example: a status with message "X" shows as its status text followed by ": X";
                // an empty message shows the status text alone.
                var statusSpan = new Span(status.getStatus() + (StringUtils.isNotEmpty(errorMessage) ? ": " + errorMessage : ""));
                return new HorizontalLayout(FlexComponent.Alignment.CENTER, icon, statusSpan);
                    }).setHeader("Статус")
                    .setAutoWidth(true)
                    .setFlexGrow(1);

            cashesGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER);
            cashesGrid.addThemeName("commonGridTheme");
            cashesGrid.setHeight("100%");
        }
    }

    private void updateGrid() {
        List<ScoCash> cashes = getScoCashes(getCurrentShopFilter());
        updateGrid(cashes);
    }

    private void updateGrid(List<ScoCash> cashes) {
        var extendedCashes = extendScoCashes(cashes);
        var status = getCurrentStatusFilter();

        // ALL skips filtering, so every error or locked cash from extendScoCashes is shown.
        if (!Objects.equals(ScoStatus.ALL, status)) {
            extendedCashes = extendedCashes.stream()
                    .filter(cash -> Objects.equals(status, cash.currentStatus().getKey()))
                    .toList();
        }

        cashesGrid.setItems(extendedCashes);
        setCountSpan(CollectionUtils.size(extendedCashes));
    }

    private void updateGrid(String cashId, ScoStatus status, String message) {
        // ui.access takes the session lock, letting event handlers running outside the request
        // thread change the grid; a detached view has no UI, so the event is ignored.
        getUI().ifPresent(ui -> ui.access(() -> {
            // Rebuilds the current rows as an id-keyed map so one row can be replaced or removed;
            // Collectors.toMap throws IllegalStateException on duplicate ids.
            var items = cashesGrid.getDataProvider().fetch(new Query<>())
                    .collect(Collectors.toMap(ExtendedScoCash::id, extendedScoCash -> extendedScoCash));
            // Example: LOCKED while the filter is SCO_ERROR removes the row; LOCKED while the
            // filter is ALL or LOCKED may add or replace it; HELP always removes it.
            if (!ERROR_STATUSES.contains(status) || !List.of(ScoStatus.ALL, status).contains(getCurrentStatusFilter())) {
                items.remove(cashId);
            } else {
                scoCashService.findCashById(cashId).ifPresent(cash -> {
                    // Adds the row only for a cash of a loaded shop that also matches the shop
                    // filter; otherwise the existing rows are left unchanged.
                    if (shopToShopCodeMap.containsKey(cash.getParentId())
                            && (Objects.equals(ALL, getCurrentShopFilter())
                            || Objects.equals(getCurrentShopFilter(), cash.getParentId()))) {
                        var extendedCash = new ExtendedScoCash(cash.getId(), cash.getName(), cash.getType(), shopToShopCodeMap.get(cash.getParentId()), Pair.of(status, message));
                        items.put(cashId, extendedCash);
                    }
                });
            }

            cashesGrid.setItems(items.values());
            setCountSpan(CollectionUtils.size(items.values()));
        }));
    }

    private void setCountSpan(int count) {
        countSpan.setText("Найдено: " + count);
        // Hiding via visibility rather than removing the span keeps its layout space when the
        // count is zero.
        countSpan.getStyle().set("visibility", count > 0 ? "visible" : "hidden");
    }
}
