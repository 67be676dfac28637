/*
 * Offers the shops returned by ShopService in a combo box and remembers the chosen shop across
 * loads. Items are fetched on every attach and on every reload call. After loading, the last
 * selected shop is restored if it is still offered; otherwise the first shop is chosen. Each value
 * change reports the old and new shop ids to the caller's callback and saves the new id as the
 * last selected shop.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.combobox.ComboBox;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.service.ShopService;

public final class LicencedShopComboBox extends ComboBox<Shop> {

    private final ShopService shopService;

    public LicencedShopComboBox(
            final ShopService shopService,
            final BiConsumer<String, String> callback,
            final boolean licenceMode,
            final boolean excludeHiddenCashes
    ) {
        this.shopService = shopService;
        setupStyle();
        addValueChangeListener(setupValueChangeListener(callback));
        // Because loading happens on attach, items are fetched again each time the component is
        // re-attached, not only once.
        addAttachListener(attachEvent -> setupItems(licenceMode, excludeHiddenCashes));
    }

    public void reload(final boolean licenceMode, final boolean excludeHiddenCashes) {
        setupItems(licenceMode, excludeHiddenCashes);
    }

    /**
     * Returns an empty string rather than null when no shop is selected.
     */
    public String getCurrentShopId() {
        return Optional.ofNullable(getValue())
                .map(Shop::getId)
                .orElse("");
    }

    private void setupItems(final boolean licenceMode, final boolean excludeHiddenCashes) {
        var shops = shopService.getAvailableShops(licenceMode, excludeHiddenCashes);
        setItems(shops);
        if (CollectionUtils.isEmpty(shops)) {
            // With no shops the value is cleared; if a shop was selected, this fires the value
            // listener with an empty new id.
            clear();
            return;
        }
        var lastCurrentShopId = shopService.getLastSelectedShop();
        var predicate = (Predicate<Shop>) shop -> Objects.equals(lastCurrentShopId, shop.getId());
        // The saved id is used only if it is non-empty and still among the returned shops; a saved
        // shop that is no longer offered falls back to the first shop.
        if (StringUtils.isNotEmpty(lastCurrentShopId) && shops.stream().anyMatch(predicate)) {
            shops.stream()
                    .filter(predicate)
                    .findFirst()
                    .ifPresent(shop -> setValue(shop));
        } else {
            setValue(shops.getFirst());
        }
    }

    private void setupStyle() {
        setItemLabelGenerator(Shop::getName);
        setClearButtonVisible(false);
        setWidth("100%");
        getElement().getStyle().set("background-color", "transparent");
        getElement().getStyle().set("width", "100%");
        setId("shopComboBox");
    }

    private  HasValue.ValueChangeListener<? super AbstractField.ComponentValueChangeEvent<ComboBox<Shop>, Shop>> setupValueChangeListener(BiConsumer<String, String> callback) {
        return event -> {
            // Null old or new values become empty strings, so the callback never receives a null
            // id.
            var oldValue = Optional.ofNullable(event.getOldValue())
                    .map(Shop::getId)
                    .orElse("");
            var newValue = Optional.ofNullable(getValue())
                    .map(Shop::getId)
                    .orElse("");
            callback.accept(oldValue, newValue);
            shopService.setLastSelectedShop(newValue);
        };
    }
}
