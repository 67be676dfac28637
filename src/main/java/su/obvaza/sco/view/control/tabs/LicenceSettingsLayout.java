/*
 * Lets a service user assign licence end-date slots to shops and save them together with a licence
 * file. On attach it loads the cached valid licence and the stored shop assignments. An uploaded
 * file replaces the offered slots until it is removed or cleared. Each grid row gets one cached
 * ComboBox over a shared list of slots. Picking or clearing a value updates the row's ShopFeature,
 * the selected set and the remaining slots, then pushes summary figures to the template's
 * setLicenceInfo JS function. Saving writes the licence string and then either saves the selected
 * assignments or deletes all stored ones.
 */
package su.obvaza.sco.view.control.tabs;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.selection.SelectionListener;
import com.vaadin.flow.dom.DomEventListener;
import com.vaadin.flow.function.ValueProvider;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.streams.InMemoryUploadCallback;
import com.vaadin.flow.server.streams.InMemoryUploadHandler;
import com.vaadin.flow.server.streams.UploadHandler;

import jakarta.annotation.security.RolesAllowed;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.licence.objects.LicenceExtendedFeature;
import su.obvaza.licence.objects.LicenceInfo;
import su.obvaza.sco.dao.entity.ShopFeature;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.service.ShopFeatureService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.service.ShopsLicenceCheckingService;
import su.obvaza.sco.service.licence.LicenceManagementService;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.control.ErrorNotification;
import su.obvaza.sco.view.dialog.EditDialogButtonLayout;
import su.obvaza.sco.view.permission.RestrictedForRoles;

@Tag("licence-settings-layout")
@JsModule("./views/licence-settings-layout.ts")
@Route(value = "licence", layout = MainLayout.class)
@RolesAllowed("ROLE_SERVICE")
@RestrictedForRoles(Role.ROLE_ONLY_VIEW)
@Component
@Scope(value = "request", proxyMode = ScopedProxyMode.NO)
@CssImport(value = "./themes/myapp/common-grid.css", themeFor = "vaadin-grid")
@Slf4j
public class LicenceSettingsLayout extends LitTemplate {

    @Id
    private VerticalLayout root;
    @Id
    private Upload upload;
    @Id
    private Grid<ShopFeature> shopsWithFeaturesGrid;

    private final EditDialogButtonLayout buttonLayout;
    private final ShopFeatureService shopFeatureService;
    /**
     * Slots still offered in every combo box; it shrinks when a date's amount is used up and grows
     * back when a user clears a value. It backs featuresDataProvider, so it must be changed in
     * place and followed by refreshAll.
     */
    private final List<LicenceExtendedFeature> availableFeatures;
    private final ListDataProvider<LicenceExtendedFeature> featuresDataProvider;
    /**
     * Unshrunk copy of the slots from the last loaded licence, used to preselect stored dates and
     * to find the earliest end date.
     */
    private final List<LicenceExtendedFeature> totalFeatures;
    private final LicenceManagementService licenceManagementService;
    private final ShopsLicenceCheckingService shopsLicenceCheckingService;
    private final ShopService shopService;
    /**
     * One combo box per row, created once and reused on re-render so its value and listeners
     * survive; lookups depend on ShopFeature's equals and hashCode.
     */
    private final Map<ShopFeature, ComboBox<LicenceExtendedFeature>> licenceDateComboboxByFeatureMap = new HashMap<>();

    /**
     * Raw text of the last uploaded licence file; null before any upload and after removal, and
     * passed as is to saveLicenceFile.
     */
    private String uploadLicenceString;
    /**
     * Sum of amounts over all slots of the last loaded licence, e.g. amounts 5 and 3 give 8.
     */
    private long totalFeaturesCount = 0L;
    /**
     * Rows that currently hold a slot; its size is the shown used count and its contents are what
     * save persists.
     */
    private final Set<ShopFeature> selectedShopFeatures = new HashSet<>();

    /**
     * Grid and upload are configured before the button layout is built; the layout gets the save
     * listener first and the clear listener second.
     */
    @Autowired
    public LicenceSettingsLayout(ShopService shopService,
                                 ShopsLicenceCheckingService shopsLicenceCheckingService,
                                 ShopFeatureService shopFeatureService,
                                 LicenceManagementService licenceManagementService) {
        this.shopsLicenceCheckingService = shopsLicenceCheckingService;
        this.shopService = shopService;
        this.shopFeatureService = shopFeatureService;
        this.licenceManagementService = licenceManagementService;
        this.availableFeatures = new ArrayList<>();
        this.totalFeatures = new ArrayList<>();
        // Wraps the live list rather than a copy, so in-place edits show after refreshAll.
        this.featuresDataProvider = DataProvider.ofCollection(availableFeatures);
        configureShopsGrid();
        configureUploadComponent();
        this.buttonLayout = new EditDialogButtonLayout(
                configureSaveButton(), configureClearFeaturesButton()
        );
        root.add(buttonLayout);
    }

    /**
     * Reloads everything on each attach, since onDetach empties the lists.
     */
    @Override
    protected void onAttach(AttachEvent attachEvent) {
        initShopFeaturesFromDb();
    }

    /**
     * setLicenceInfo runs last so its used count includes the stored assignments that updateShops
     * adds to selectedShopFeatures.
     */
    private void initShopFeaturesFromDb() {
        LicenceInfo licenceInfo = licenceManagementService.getCachedValidLicenceInfo();
        updateAvailableFeatures(licenceInfo);
        updateShops();
        enableButtons(false);
        setLicenceInfo();
    }

    /**
     * Drops per-view state so a later attach starts from the database again; emptying the map
     * makes rows get fresh boxes.
     */
    @Override
    protected void onDetach(DetachEvent detachEvent) {
        availableFeatures.clear();
        totalFeatures.clear();
        selectedShopFeatures.clear();
        upload.clearFileList();
        licenceDateComboboxByFeatureMap.clear();
    }

    private void configureUploadComponent() {
        // Intersection casts with Serializable make these lambdas serializable, so the component
        // tree can be stored with the session; the same pattern recurs below.
        InMemoryUploadHandler handler = UploadHandler.inMemory(
                (InMemoryUploadCallback & Serializable) (metadata, bytes) -> {
                    // The whole file is kept in memory and decoded as UTF-8.
                    uploadLicenceString = new String(bytes, StandardCharsets.UTF_8);
                    LicenceInfo licenceInfo = licenceManagementService.getLicenceInfo(uploadLicenceString);
                    updateAvailableFeatures(licenceInfo);
                    boolean areAvailableFeaturesEmpty = CollectionUtils.isEmpty(availableFeatures);
                    // Clearing each box fires its listener with isFromClient false, which drops
                    // the row from selectedShopFeatures and blanks its feature without returning
                    // the old slot to the list.
                    licenceDateComboboxByFeatureMap.values()
                            .forEach(c -> {
                                c.clear();
                                c.setEnabled(!areAvailableFeaturesEmpty);
                            });
                    // An empty slot list counts as an invalid file: the upload is discarded and
                    // the view falls back to the stored licence through onFileRemoved.
                    if (areAvailableFeaturesEmpty) {
                        ErrorNotification.show("Файл лицензии недействителен");
                        log.error("Файл лицензии недействителен: {}", licenceInfo.getErrorCode().getErrorText());
                        availableFeatures.clear();
                        totalFeatures.clear();
                        upload.clearFileList();
                        onFileRemoved();
                    } else {
                        // The boxes were just cleared, so the old selection no longer applies and
                        // nothing is pending until the user picks again.
                        selectedShopFeatures.clear();
                        featuresDataProvider.refreshAll();
                        enableButtons(false);
                        setLicenceInfo();
                    }
                }
        );
        upload.setUploadHandler(handler);
        // The upload's file-remove DOM event restores the stored state.
        upload.getElement().addEventListener(
                "file-remove", (DomEventListener & Serializable) event -> onFileRemoved()
        ).addEventData("event.detail.file.name");
    }

    /**
     * Resets to the cached licence and stored assignments, clears every existing box, enables the
     * boxes only when slots exist, and forgets the uploaded text.
     */
    private void onFileRemoved() {
        initShopFeaturesFromDb();
        licenceDateComboboxByFeatureMap.values()
                .forEach(c -> {
                    c.clear();
                    c.setEnabled(CollectionUtils.isNotEmpty(availableFeatures));
                });
        featuresDataProvider.refreshAll();
        uploadLicenceString = null;
    }

    private void configureShopsGrid() {
        shopsWithFeaturesGrid.setSelectionMode(Grid.SelectionMode.MULTI);
        shopsWithFeaturesGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER);
        shopsWithFeaturesGrid.addColumn((ValueProvider<ShopFeature, String>)
                ShopFeature::getShopName).setHeader("Магазин");

        shopsWithFeaturesGrid.addColumn((ValueProvider<ShopFeature, String>)
                ShopFeature::getShopId).setHeader("Идентификатор");

        // Builds each row's box on first render and returns the cached one afterwards.
        shopsWithFeaturesGrid.addComponentColumn(
                (ValueProvider & Serializable) item -> {
                    ShopFeature shopFeature = (ShopFeature) item;
                    if (!licenceDateComboboxByFeatureMap.containsKey(shopFeature)) {
                        ComboBox<LicenceExtendedFeature> comboBox = new ComboBox<>();
                        licenceDateComboboxByFeatureMap.put(shopFeature, comboBox);
                        // All boxes share one data provider, so removing a slot from
                        // availableFeatures hides it in every row at once.
                        comboBox.setItems(featuresDataProvider);
                        comboBox.getStyle().set("width", "100%");
                        // Slots are labelled by end date; an empty date shows as perpetual.
                        comboBox.setItemLabelGenerator((ItemLabelGenerator & Serializable) feature ->
                                StringUtils.defaultIfEmpty(
                                        ((LicenceExtendedFeature) feature).getEndDate(), "Бессрочная")
                        );
                        comboBox.setClearButtonVisible(true);
                        comboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable)
                                changeEvent -> {
                            AbstractField.ComponentValueChangeEvent e =
                                    (AbstractField.ComponentValueChangeEvent) changeEvent;
                                    // Only user edits enable the buttons; programmatic setValue
                                    // and clear calls do not.
                                    if (e.isFromClient()) {
                                        enableButtons(true);
                                    }
                                    if (Objects.nonNull(e.getValue())) {
                                        shopFeature.setFeatureName(((LicenceExtendedFeature) e.getValue()).getName());
                                        // End dates are ISO strings read with LocalDate.parse; the
                                        // CSS class marks whether the date is already before
                                        // today.
                                        if (StringUtils.isNotEmpty(((LicenceExtendedFeature) e.getValue()).getEndDate())) {
                                            LocalDate localDate =
                                                    LocalDate.parse(((LicenceExtendedFeature) e.getValue()).getEndDate());
                                            shopFeature.setFeatureEndDate(localDate);
                                            comboBox.addClassName(localDate.isBefore(LocalDate.now()) ?
                                                    "expiredLicenceDate" : "validLicenceDate");
                                        }
                                        // Added before the check so that this row counts toward
                                        // the used amount.
                                        selectedShopFeatures.add(shopFeature);
                                        // no licences of this end date left: hide it from the choices
                                        if (isFeaturesEnded(shopFeature)) {
                                            availableFeatures.remove(e.getValue());
                                        }

                                    } else {
                                        // value cleared by the user: return the freed licence to the choices
                                        if (!availableFeatures.contains(e.getOldValue()) && e.isFromClient()) {
                                            availableFeatures.add((LicenceExtendedFeature) e.getOldValue());
                                        }
                                        comboBox.removeClassName("expiredLicenceDate");
                                        // Checked before this row is removed, so the cancel button
                                        // stays enabled when this was the only selected row.
                                        buttonLayout.enableCancelBtn(CollectionUtils.isNotEmpty(selectedShopFeatures));
                                        selectedShopFeatures.remove(shopFeature);
                                        shopFeature.setFeatureName(null);
                                        shopFeature.setFeatureEndDate(null);
                                    }
                                    // Both branches end by refreshing the summary and every box's
                                    // item list.
                                    setLicenceInfo();
                                    featuresDataProvider.refreshAll();
                        });
                        // Preselects a stored assignment: a null stored date becomes the empty
                        // string, matching a perpetual slot, and a dated one matches its
                        // yyyy-MM-dd text. setValue fires the listener with isFromClient false, so
                        // the row joins selectedShopFeatures without enabling the buttons.
                        if (shopFeatureService.isExists(shopFeature.getShopId())) {
                            String shopFeatureEndDate = shopFeature.getFeatureEndDate() == null ? ""
                                    : shopFeature.getFeatureEndDate().toString();
                            Optional<LicenceExtendedFeature> filtered =
                                    totalFeatures.stream()
                                            .filter(f -> f.getEndDate().equals(shopFeatureEndDate))
                                            .findFirst();
                            filtered.ifPresent(comboBox::setValue);
                        }
                        return comboBox;
                    }
                    return licenceDateComboboxByFeatureMap.get(shopFeature);
                }).setHeader("Окончание лицензии");
        // Grid selection does not change assignments; it only refreshes the summary.
        shopsWithFeaturesGrid.addSelectionListener((SelectionListener & Serializable) e -> setLicenceInfo());
        shopsWithFeaturesGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER);
        shopsWithFeaturesGrid.addThemeName("commonGridTheme");
        shopsWithFeaturesGrid.setHeight("100%");
    }

    /**
     * Refills both lists in place so the shared data provider keeps its backing list.
     */
    private void updateAvailableFeatures(LicenceInfo licenceInfo) {
        availableFeatures.clear();
        totalFeatures.clear();
        availableFeatures.addAll(shopsLicenceCheckingService.getAvailableFeaturesByLicenceInfo(licenceInfo));
        totalFeatures.addAll(availableFeatures);
        totalFeaturesCount = availableFeatures.stream()
                .map(LicenceExtendedFeature::getAmount)
                .mapToLong(Long::longValue)
                .sum();
        featuresDataProvider.refreshAll();
    }

    /**
     * Counts selected rows with the same end date, this row included, against that date's amount
     * in availableFeatures; a null date matches a slot with an empty end date. Example: amount 3
     * with two other rows already on that date gives 3 >= 3, so true. With no matching slot the
     * amount is 0 and the result is always true.
     */
    private boolean isFeaturesEnded(ShopFeature shopFeature) {
        long selectedFeatureCount = selectedShopFeatures.stream()
                .filter(f -> Objects.equals(shopFeature.getFeatureEndDate(), f.getFeatureEndDate()))
                .count();
        long availableFeatureCount = availableFeatures.stream()
                .filter(f -> {
                    LocalDate featureEndDate = StringUtils.isEmpty(f.getEndDate()) ?
                            null : LocalDate.parse(f.getEndDate());
                    return shopFeature.getFeatureEndDate() == null ? StringUtils.isEmpty(f.getEndDate())
                            : Objects.equals(shopFeature.getFeatureEndDate(), featureEndDate);
                })
                .map(LicenceExtendedFeature::getAmount)
                .findFirst()
                .orElse(0L);
        return selectedFeatureCount >= availableFeatureCount;
    }

    /**
     * The dialog is built once; the returned listener only opens it, and the work happens on
     * confirm.
     */
    private ComponentEventListener<ClickEvent<Button>> configureSaveButton() {
        ConfirmDialog saveDialog = new ConfirmDialog();
        saveDialog.setText("Старый файл лицензии будет перезаписан. Продолжить?");
        saveDialog.setCancelButton("Нет", (ComponentEventListener & Serializable) event -> saveDialog.close());
        saveDialog.setConfirmButton("Да", (ComponentEventListener & Serializable)
                event -> {
                    try {
                        licenceManagementService.saveLicenceFile(uploadLicenceString);
                        // An empty selection deletes every stored assignment; otherwise the
                        // selected rows are passed to saveAll.
                        if (CollectionUtils.isEmpty(selectedShopFeatures)) {
                            shopFeatureService.deleteAll();
                        } else {
                            shopFeatureService.saveAll(selectedShopFeatures);
                        }
                        Notification
                                .show("Успешно сохранено", 2000,
                                        Notification.Position.BOTTOM_END)
                                .addThemeVariants(NotificationVariant.LUMO_SUCCESS);
                    } catch (Exception ex) {
                        ErrorNotification.show("Ошибка при сохранении");
                        log.error("Saving error. ", ex);
                    } finally {
                        // Buttons are disabled whether saving succeeded or failed.
                        enableButtons(false);
                    }
                });
        return (ComponentEventListener & Serializable)
                click -> saveDialog.open();
    }

    /**
     * Discards the upload and all edits: clearing each box runs its listener first, then the map
     * is emptied so the rows built from the reloaded shops get new boxes.
     */
    private ComponentEventListener<ClickEvent<Button>> configureClearFeaturesButton() {
        return (ComponentEventListener & Serializable)
                click -> {
                    upload.clearFileList();
                    licenceDateComboboxByFeatureMap.values().forEach(HasValue::clear);
                    licenceDateComboboxByFeatureMap.clear();
                    selectedShopFeatures.clear();
                    initShopFeaturesFromDb();
        };
    }

    private void updateShops() {
        List<Shop> shopsWithScoCashes = shopService.getShopsWithScoCashes();
        // A null shop list is treated as empty.
        if (shopsWithScoCashes == null) {
            shopsWithScoCashes = Collections.emptyList();
        }
        List<ShopFeature> shopFeatures = convertToShopFeatures(shopsWithScoCashes);
        shopsWithFeaturesGrid.setItems(new ListDataProvider<>(shopFeatures));
    }

    /**
     * Rows are new objects on each call. Where a shop has a stored assignment, its row takes the
     * stored date and name and starts out selected. Collectors.toMap throws IllegalStateException
     * if two stored entries share a shop id.
     */
    private List<ShopFeature> convertToShopFeatures(List<Shop> shops) {
        Map<String, ShopFeature> existsShopFeatureByShopId = shopFeatureService.getAll()
                .stream()
                .collect(Collectors.toMap(ShopFeature::getShopId, shopFeature -> shopFeature));
        return shops.stream().map(shop -> {
            ShopFeature shopFeature = new ShopFeature();
            shopFeature.setShopId(shop.getId());
            shopFeature.setShopName(shop.getName());
            if (existsShopFeatureByShopId.containsKey(shop.getId())) {
                ShopFeature existingFeature = existsShopFeatureByShopId.get(shop.getId());
                shopFeature.setFeatureEndDate(existingFeature.getFeatureEndDate());
                shopFeature.setFeatureName(existingFeature.getFeatureName());
                selectedShopFeatures.add(shopFeature);
            }
            return shopFeature;
        }).collect(Collectors.toList());
    }

    /**
     * Enables or disables the whole button layout together.
     */
    private void enableButtons(boolean itemsSelected) {
        buttonLayout.setEnabled(itemsSelected);
    }

    /**
     * Expiry and build dates come from the cached valid licence even while an uploaded file is
     * shown, and are empty when it has no licence item; the earliest feature end date comes from
     * totalFeatures.
     */
    private void setLicenceInfo() {
        LicenceInfo currentLicenceInfo = licenceManagementService.getCachedValidLicenceInfo();
        String expirationDate = Objects.nonNull(currentLicenceInfo.getLicenceItem()) ?
                currentLicenceInfo.getLicenceItem().getExpirationDate() : "";
        String lastBuildDate = Objects.nonNull(currentLicenceInfo.getLicenceItem()) ?
                currentLicenceInfo.getLicenceItem().getLastBuildDate() : "";
        Optional<LocalDate> endDate = totalFeatures.stream().map(LicenceExtendedFeature::getEndDate)
                .filter(StringUtils::isNotEmpty)
                .map(LocalDate::parse)
                .min(Comparator.naturalOrder());
        String featureEndDate = endDate
                .map(LocalDate::toString)
                .orElse("Бессрочно");
        long selectedItemsCount = selectedShopFeatures.size();
        // Example: 8 slots in total and 3 selected rows give "3 (доступно 5)"; more selected rows
        // than slots show 0 available.
        long availableLicenceFeaturesCount = totalFeaturesCount - selectedItemsCount;
        String availableShopsStr = selectedItemsCount + " (доступно "
                + Math.max(availableLicenceFeaturesCount, 0L) + ")";
        // Arguments reach the template's setLicenceInfo positionally, in this order.
        getElement().callJsFunction(
                "setLicenceInfo",
                licenceManagementService.getHardwareId(),
                String.valueOf(totalFeaturesCount),
                expirationDate,
                lastBuildDate,
                featureEndDate,
                availableShopsStr);
    }

}
