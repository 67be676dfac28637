package su.obvaza.sco.view;

import com.flowingcode.vaadin.addons.fontawesome.FontAwesome;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;

import java.util.Objects;

import su.obvaza.sco.http.client.CashServerApiImpl;
import su.obvaza.sco.security.LogoutService;
import su.obvaza.sco.view.components.ShopComboBox;
import su.obvaza.sco.view.control.ControlScoView;

public class MainLayout extends AppLayout implements BeforeEnterObserver {

    private final LogoutService logoutService;
    private final ShopComboBox shopComboBox;

    public MainLayout(LogoutService securityService, ControlScoView controlScoView,
                      CashServerApiImpl cashServerApi) {
        this.logoutService = securityService;
        setPrimarySection(AppLayout.Section.NAVBAR);
        addToNavbar(createTitleLayout());
        shopComboBox = new ShopComboBox(cashServerApi, controlScoView);
        addToNavbar(true, shopComboBox);
        addToNavbar(true, createBtnLayout());
    }

    private HorizontalLayout createTitleLayout() {
        H1 title = new H1("Центр управления КСО");
        title.setId("title");
        HorizontalLayout titleLayout = new HorizontalLayout(title);
        titleLayout.setId("titleLayout");
        titleLayout.getThemeList().set("dark", true);
        return titleLayout;
    }

    private HorizontalLayout createBtnLayout() {
        Button logout = new Button("", FontAwesome.Solid.ARROW_RIGHT_FROM_BRACKET.create(),
                e -> logoutService.logout());
        logout.setId("logoutBtn");
        HorizontalLayout btnLayout = new HorizontalLayout(logout);
        btnLayout.setAlignSelf(FlexComponent.Alignment.END);
        btnLayout.setId("btnLayout");
        btnLayout.getThemeList().set("dark", true);
        return btnLayout;
    }

    @Override
    public void beforeEnter(BeforeEnterEvent beforeEnterEvent) {
        shopComboBox.setVisible(Objects.equals(beforeEnterEvent.getNavigationTarget(), ControlScoView.class));
    }
}
