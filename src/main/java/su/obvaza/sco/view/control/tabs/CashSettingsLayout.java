/*
 * Shows two tabbed grids, one of ScoCash records and one of CashIsland records, both limited to
 * the shop picked in a combo box that the constructor places into the template's filter container.
 * A shop change, an attach, a tab switch, a save or a delete reloads grids through
 * updateScoCashGrid and updateIslandGrid, which also write each grid's row count into its tab
 * badge. Grid callbacks are wired once in init, which runs after construction and before first
 * use. They pass edits and deletes to the services and, for cashes, drop gRPC subscriptions,
 * channels and certificates. Adding and editing an island share one dialog backed by saveIsland
 * and validateIslandName.
 */
package su.obvaza.sco.view.control.tabs;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.tabs.TabSheet;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.data.provider.Query;

import jakarta.annotation.PostConstruct;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.service.CashIslandServiceImpl;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.view.components.LicencedShopComboBox;
import su.obvaza.sco.view.dialog.CashIslandEditDialog;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.settings.CashIslandGridView;
import su.obvaza.sco.view.settings.ScoCashGridView;

@Tag("cash-settings-layout")
@JsModule("./views/cash-settings-layout.ts")
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class CashSettingsLayout extends LitTemplate {

    /**
     * Both grids are built here but are put into the tab sheet only in init.
     */
    private final ScoCashGridView scoCashesGrid = new ScoCashGridView();
    private final CashIslandGridView cashIslandGrid = new CashIslandGridView();
    private final LicencedShopComboBox shopFilter;

    /**
     * Bound from the template element with the same id, and filled with the shop combo box in the
     * constructor.
     */
    @Id
    private Div shopFilterContainer;

    @Id
    private TabSheet tabSheet;

    @Id
    private Button addIslandBtn;

    private final CertificateHolderService certificateHolderService;
    private final ScoCashGrpcService grpcClientService;
    private final ScoCashService scoCashService;
    private final CashIslandServiceImpl cashIslandService;
    private final SessionUserStore sessionUserStore;
    /**
     * Count badges for the two tabs, reset to zero on each attach and then set to the loaded list
     * sizes.
     */
    private final Span cashCountSpan = new Span("0");
    private final Span islandCountSpan = new Span("0");

    public CashSettingsLayout(CertificateHolderService certificateHolderService, ScoCashGrpcService grpcClientService,
                              ScoCashService scoCashService, CashIslandServiceImpl cashIslandService, ShopService shopService,
                              SessionUserStore sessionUserStore) {

        this.certificateHolderService = certificateHolderService;
        this.grpcClientService = grpcClientService;
        this.scoCashService = scoCashService;
        this.cashIslandService = cashIslandService;
        this.sessionUserStore = sessionUserStore;
        // The listener ignores the previous and current values and reloads both grids for whatever
        // shop is now selected.
        this.shopFilter = new LicencedShopComboBox(shopService, (prev, curr) -> updateGrid(), true, false);
        this.shopFilterContainer.add(shopFilter);

    }

    /**
     * Runs once, after constructor injection, so all grid and button callbacks exist before
     * onAttach first loads data.
     */
    @PostConstruct
    private void init() {
        this.configureScoCashesGrid();
        this.configureIslandGrid();

        this.cashCountSpan.getElement().setAttribute("badge", true);
        this.islandCountSpan.getElement().setAttribute("badge", true);

        // TabSheet.add returns the new Tab, so each count span is appended to the tab's label as
        // its badge.
        this.tabSheet.add("Кассы", scoCashesGrid).add(cashCountSpan);
        this.tabSheet.add("Острова", cashIslandGrid).add(islandCountSpan);

        this.tabSheet.addSelectedChangeListener(selectedChangeEvent -> {
            // tab 0 holds the cashes grid, any other tab the islands grid
            int index = this.tabSheet.getIndexOf(selectedChangeEvent.getSelectedTab());
            // Only the newly shown grid is reloaded, so the hidden one keeps its last rows until
            // it is selected again.
            if(index == 0){
                updateScoCashGrid();
            } else{
                updateIslandGrid();
            }
        });

        this.addIslandBtn.addClickListener(buttonClickEvent -> {
            // A null island opens the dialog in create mode, and the cash list is read for the
            // shop selected when the button is clicked.
            CashIslandEditDialog dialog = new CashIslandEditDialog(
                    null,
                    getScoCashes(),
                    this::saveIsland,
                    this::validateIslandName);

            dialog.open();
        });
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        // Counters are zeroed first, and updateGrid then overwrites them with the real list sizes.
        this.cashCountSpan.setText("0");
        this.islandCountSpan.setText("0");
        updateGrid();
    }

    private List<ScoCash> getScoCashes() {
        String shopId = shopFilter.getCurrentShopId();
        // StringUtils.isEmpty is true for null and "", so with no shop id an immutable empty list
        // is returned without calling the service.
        return StringUtils.isEmpty(shopId) ? List.of() : scoCashService.findCashesByParentId(shopId);
    }

    private void configureIslandGrid() {
        cashIslandGrid.setDeleteCallback(islandId -> {
            // Only the island grid is reloaded after a delete, and the cash grid keeps its current
            // rows.
            cashIslandService.delete(islandId);
            updateIslandGrid();
        });

        cashIslandGrid.setEditBtnClick(island -> {
            CashIslandEditDialog editDialog = new CashIslandEditDialog(
                    island,
                    getScoCashes(),
                    this::saveIsland,
                    this::validateIslandName);

            editDialog.open();
        });
    }

    private void configureScoCashesGrid() {

        // The cash is saved and the grid reloaded first. BooleanUtils.isFalse is true only for an
        // explicit false, so only then are the gRPC subscription and channel for that cash id
        // dropped.
        scoCashesGrid.setEditCallback(cash -> {
            scoCashService.updateCash(cash);
            updateScoCashGrid();
            if (BooleanUtils.isFalse(cash.isShowCash())) {
                grpcClientService.unSubscribe(cash.getId());
                grpcClientService.removeScoCashChannel(cash.getId());
            }
        });

        // Supplies the islands of the currently selected shop to the cash grid when it needs them.
        scoCashesGrid.setInitialState(() -> cashIslandService.findByShopId(shopFilter.getValue().getId()));

        scoCashesGrid.setCheckSslCallback(certificateHolderService::isCertificateExistsByAlies);
        // The certificate is cleared through gRPC under the session username, then the key pair is
        // removed from the keystore, and finally the cash's channel is dropped.
        scoCashesGrid.setRemoveSslCallback(cashId -> {
            grpcClientService.clearSslCertificate(cashId, sessionUserStore.getUsername());
            certificateHolderService.removeKeyPairFromKeyStore(cashId);
            grpcClientService.removeScoCashChannel(cashId);
        });
    }

    private void updateScoCashGrid() {
        List<ScoCash> cashes;

        // With no shop selected the grid is emptied and its badge shows 0.
        if (shopFilter.getValue() != null) {
            cashes = getScoCashes();
        } else {
            cashes = List.of();
        }
        this.cashCountSpan.setText(String.valueOf(cashes.size()));

        scoCashesGrid.setItems(cashes);
    }

    private void updateIslandGrid() {
        List<CashIsland> cashIslands;

        if (shopFilter.getValue() != null) {
            // The service is queried by the selected shop's id, and the result also gives the
            // badge count.
            cashIslands = cashIslandService.findByShopId(shopFilter.getValue().getId());
        } else {
            cashIslands = Collections.emptyList();
        }
        this.islandCountSpan.setText(String.valueOf(cashIslands.size()));

        cashIslandGrid.setItems(cashIslands);
    }

    private void updateGrid() {
        updateScoCashGrid();
        updateIslandGrid();
    }

    private void saveIsland(CashIsland island, Collection<String> cashIds, Collection<String> cashesToClearIds) {
        String shopId = shopFilter.getCurrentShopId();
        cashIslandService.save(island, shopId, cashIds, cashesToClearIds);

        // A null id stays null instead of becoming the string "null", e.g. id 7 becomes "7".
        String islandId = island.getId() == null ? null : String.valueOf(island.getId());

        SignalUtil.clearOnIslandChange(islandId, cashIds, cashesToClearIds);

        // Both grids are reloaded because saving an island changes which cashes belong to it.
        updateGrid();
    }

    private Boolean validateIslandName(String islandName) {
        // An unbounded Query fetches every island currently loaded in the grid for the selected
        // shop. The name is accepted only if no row has an equal name, e.g. "A" is rejected when a
        // row named "A" exists.
        return cashIslandGrid.getDataProvider().fetch(new Query<>())
                .map(CashIsland::getName)
                .noneMatch(item -> StringUtils.equals(islandName, item));
    }

}
