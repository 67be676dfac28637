/*
 * Audit log page built on a Lit template. A grid shows audit records filtered by date range,
 * action type, shop, user name, cash code and cash id. Every filter change pushes all filter
 * values into AuditPaginationService and reloads from the first page. Next and previous buttons
 * step the service's key-set pages, and the displayed page number is counted locally. Grid
 * columns, listeners and the first load are set up on attach, and the service's page size is reset
 * on detach.
 */
package su.obvaza.sco.view.control.tabs;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.RolesAllowed;

import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.AuditActionType;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.pagination.AuditPaginationService;
import su.obvaza.sco.service.pagination.KeySetPaginationService;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.DateButtonGroup;
import su.obvaza.sco.view.components.PaginationBar;
import su.obvaza.sco.view.permission.RestrictedForRoles;

@Tag("audit-view")
@Route(value = "audit", layout = MainLayout.class)
@RolesAllowed("ROLE_SERVICE")
@RestrictedForRoles(Role.ROLE_ONLY_VIEW)
@JsModule("./views/audit-view.ts")
@PageTitle("Obvaza:ConsultantApp")
public class AuditView extends LitTemplate {

    /**
     * Action texts longer than this many characters get a tooltip with the full text; shorter ones
     * get an empty tooltip.
     */
    private static final int MIN_ACTION_SIZE_FOR_TOOLTIP = 40;

    // UI Components
    @Id
    private DateButtonGroup dateButtonGroup;

    @Id
    private ComboBox<AuditActionType> actionTypeFilter;

    @Id
    private ComboBox<Shop> shopFilter;

    @Id
    private TextField userNameFilter;

    @Id
    private TextField cashCodeFilter;

    @Id
    private TextField cashIdFilter;

    @Id
    private Button clearFiltersButton;

    @Id
    private Grid<Audit> auditGrid;

    @Id
    private PaginationBar paginationBar;

    /**
     * One-based page number shown in the pagination bar; only loadFirstPage resets it, and only
     * the next and previous moves change it.
     */
    private int currentPageNumber = 1;

    private final ShopService shopService;
    private final AuditPaginationService paginationService;

    public AuditView(ShopService shopService, AuditPaginationService paginationService) {
        this.shopService = shopService;
        this.paginationService = paginationService;
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        // Columns and listeners must exist before the initial applyFiltersAndReload fills the
        // grid.
        createGrid();
        setupFilters();
        setupPagination();
        applyFiltersAndReload();
    }

    private void createGrid() {
        auditGrid.addColumn(Audit::getUserName)
                .setHeader("Пользователь")
                .setFlexGrow(2);

        // The action date must carry both date and time fields, otherwise the formatter throws.
        auditGrid.addColumn(
                        audit -> DateTimeFormatter.ofPattern("dd.MM.yyyy / HH:mm").format(audit.getActionDate()))
                .setHeader("Время")
                .setFlexGrow(3);

        auditGrid.addColumn(
                        audit -> getNotNullValue(audit.getShopCode()))
                .setHeader("Код магазина")
                .setFlexGrow(1);

        auditGrid.addColumn(
                        audit -> getNotNullValue(audit.getCashCode()))
                .setHeader("Касса")
                .setFlexGrow(1);

        auditGrid.addColumn(
                        audit -> getNotNullValue(audit.getCashId()))
                .setHeader("ID кассы")
                .setFlexGrow(4);

        auditGrid.addColumn(
                        audit -> audit.getActionType().getActionType())
                .setHeader("Тип действия")
                .setFlexGrow(3);

        auditGrid.addColumn(Audit::getAction)
                .setHeader("Действие")
                .setFlexGrow(6)
                .setTooltipGenerator(audit -> {
                    if (audit.getAction().length() > MIN_ACTION_SIZE_FOR_TOOLTIP) {
                        return audit.getAction();
                    }
                    return "";
                });

        auditGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER);
        auditGrid.addThemeName("commonGridTheme");
        auditGrid.setHeight("100%");
    }

    /**
     * Null or blank values are shown as "-".
     */
    private static String getNotNullValue(String value) {
        return StringUtils.isNotBlank(value) ? value : "-";
    }

    private void setupFilters() {
        // Date filter
        dateButtonGroup.addDateSelectionListener(event ->
                applyFiltersAndReload());

        // Action type filter
        actionTypeFilter.setItems(AuditActionType.values());
        actionTypeFilter.setItemLabelGenerator(AuditActionType::getActionType);
        actionTypeFilter.setClearButtonVisible(true);
        actionTypeFilter.addValueChangeListener(event ->
                applyFiltersAndReload());

        // Shop filter
        List<Shop> shops = shopService.getShopsWithScoCashes();
        // Shops are labelled by code, and the code is what is sent to the pagination service as
        // the filter.
        shopFilter.setItems(shops);
        shopFilter.setItemLabelGenerator(Shop::getCode);
        shopFilter.setClearButtonVisible(true);
        shopFilter.addValueChangeListener(event ->
                applyFiltersAndReload());

        // Text filters
        setupTextFilter(userNameFilter);
        setupTextFilter(cashCodeFilter);
        setupTextFilter(cashIdFilter);

        // Clear filters button
        clearFiltersButton.addClickListener(event -> {
            // Nothing happens when no filter is set; the date selection is left as is. Each
            // clear() that changes a value also fires that field's listener, so reloads may run
            // before the explicit one.
            if (actionTypeFilter.getValue() != null ||
                    shopFilter.getValue() != null ||
                    StringUtils.isNotBlank(userNameFilter.getValue()) ||
                    StringUtils.isNotBlank(cashCodeFilter.getValue()) ||
                    StringUtils.isNotBlank(cashIdFilter.getValue())) {

                actionTypeFilter.clear();
                shopFilter.clear();
                userNameFilter.clear();
                cashCodeFilter.clear();
                cashIdFilter.clear();
                applyFiltersAndReload();
            }
        });
    }

    /**
     * In LAZY mode the listener fires once the user has stopped typing for 500 ms, not on every
     * keystroke.
     */
    void setupTextFilter(TextField filterField) {
        filterField.addValueChangeListener(event -> applyFiltersAndReload());
        filterField.setValueChangeMode(ValueChangeMode.LAZY);
        filterField.setValueChangeTimeout(500);
    }

    private void setupPagination() {
        // A new page size invalidates the current page position, so loading restarts from page
        // one.
        paginationBar.addPageSizeChangeListener(e -> {
            paginationService.setPageSize(e.getPageSize());
            loadFirstPage();
        });

        paginationBar.addNextPageListener(e -> loadNextPage());

        paginationBar.addPreviousPageListener(e -> loadPreviousPage());
    }

    private void applyFiltersAndReload() {
        // The action type is sent by its enum name and the shop by its code, with null meaning no
        // filter.
        String actionType = actionTypeFilter.getValue() == null ? null : actionTypeFilter.getValue().name();
        String shopCode = shopFilter.getValue() == null ? null : shopFilter.getValue().getCode();

        paginationService.applyFilters(getNonEmpty(userNameFilter), dateButtonGroup.getStartDate(), dateButtonGroup.getEndDate(),
                actionType, shopCode, getNonEmpty(cashCodeFilter), getNonEmpty(cashIdFilter));

        loadFirstPage();
    }

    private static String getNonEmpty(TextField textField) {
        // Blank or null gives null, so the filter is skipped; "  ab " gives "ab".
        return textField.getValue() == null || textField.getValue().isBlank() ? null : textField.getValue().trim();
    }

    private void loadFirstPage() {
        // The counter is reset to 1 whatever the result holds.
        KeySetPaginationService.PaginationResult<Audit> result = paginationService.firstPage();
        currentPageNumber = 1;
        updateUI(result);
    }

    private void loadNextPage() {
        KeySetPaginationService.PaginationResult<Audit> result = paginationService.nextPage();
        // An empty next page leaves the grid and the counter unchanged.
        if (!result.content().isEmpty()) {
            currentPageNumber++;
            updateUI(result);
        }
    }

    private void loadPreviousPage() {
        KeySetPaginationService.PaginationResult<Audit> result = paginationService.previousPage();
        // The counter never goes below 1; an empty result or page 1 leaves the display as it is.
        if (!result.content().isEmpty() && currentPageNumber > 1) {
            currentPageNumber--;
            updateUI(result);
        }
    }

    private void updateUI(KeySetPaginationService.PaginationResult<Audit> result) {
        auditGrid.setItems(result.content());
        auditGrid.scrollToStart();
        paginationBar.setCurrentPage(currentPageNumber);
        // For example, 45 records at 20 per page gives ceil(2.25) = 3 pages; 0 records gives 0,
        // which is raised to 1.
        paginationBar.setTotalPages(Math.max(1, (int) Math.ceil((double) result.totalCount() / result.pageSize())));
        // The bar is hidden when the filters match no records.
        paginationBar.setVisible(result.totalCount() > 0);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        // The service's page size goes back to its reset value when the view leaves the UI,
        // whatever the user chose here.
        paginationService.resetPageSize();
    }
}
