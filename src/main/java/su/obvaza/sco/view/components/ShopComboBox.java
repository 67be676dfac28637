/*
 * A Lit template component that pairs a shop selector with a refresh button, both bound from the
 * client template by id. The constructor loads shops from the cash server API. Each selection
 * change is stored in the Vaadin session and reported to the control view as old and new shop ids.
 * Because the listener is registered first, the initial selection also fires it.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.spring.SpringVaadinSession;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import su.obvaza.sco.http.client.CashServerApiImpl;
import su.obvaza.sco.http.dto.Shop;
import su.obvaza.sco.view.control.ControlScoView;

@Tag("shop-combo-box")
public class ShopComboBox extends LitTemplate {
    @Id
    private ComboBox<Shop> shopFilter;
    @Id
    private Button refreshBtn;

    public ShopComboBox(CashServerApiImpl cashServerApi, ControlScoView controlScoView) {
        getElement().getThemeList().set("spacing dark", true);
        getStyle().set("align-self", "stretch");
        refreshBtn.setIcon(VaadinIcon.REFRESH.create());
        // Refresh reports a null old id, and sends an empty string as the new id when nothing is
        // selected.
        refreshBtn.addClickListener(e -> controlScoView.onShopChanged(null, shopFilter.getOptionalValue().map(Shop::getId).orElse("")));
        List<Shop> shops = cashServerApi.getShopsWithScoCashes();
        shopFilter.setItems(shops);
        shopFilter.setItemLabelGenerator(Shop::getName);
        shopFilter.addValueChangeListener(e -> {
            SpringVaadinSession.getCurrent().setAttribute(Shop.class, e.getValue());
            controlScoView.onShopChanged(e.getOldValue() == null ? null : e.getOldValue().getId(), e.getValue().getId());
        });
        // With no shops, nothing is selected and the view gets no initial notification.
        if (CollectionUtils.isNotEmpty(shops)) {
            Shop storedShop = SpringVaadinSession.getCurrent().getAttribute(Shop.class);
            // The session value wins over the list's first shop.
            if (storedShop == null) storedShop = shops.get(0);
            shopFilter.setValue(storedShop);
        }
    }
}
