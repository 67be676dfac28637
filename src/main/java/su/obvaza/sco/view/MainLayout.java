/*
 * Builds the application shell: a navbar with logo, drawer toggle, island tabs, shop selector,
 * reorder and refresh buttons, and a drawer with the user name, logout button and a role-gated
 * side navigation. Shop changes and tab selections are forwarded to the injected ControlScoView.
 * The island tabs are rebuilt from the current shop's islands whenever the shop changes, the
 * layout attaches or an admin clicks the logo. beforeEnter shows the control widgets only on a
 * normal route to ControlScoView, and afterNavigation rebinds the refresh button to the active
 * UpdatableView, falling back to reloading the current shop.
 */
package su.obvaza.sco.view;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.applayout.DrawerToggle;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.Scroller;
import com.vaadin.flow.component.sidenav.SideNav;
import com.vaadin.flow.component.sidenav.SideNavItem;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.router.AfterNavigationEvent;
import com.vaadin.flow.router.AfterNavigationObserver;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import su.obvaza.sco.db.DbType;
import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.roles.UserRoleUtils;
import su.obvaza.sco.service.CashIslandServiceImpl;
import su.obvaza.sco.service.LogoutService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.ShopService;
import su.obvaza.sco.util.UpdatableView;
import su.obvaza.sco.view.components.AppLogo;
import su.obvaza.sco.view.components.IslandTabs;
import su.obvaza.sco.view.components.LicencedShopComboBox;
import su.obvaza.sco.view.control.ControlScoView;
import su.obvaza.sco.view.eventbus.ShopChangeEvent;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.util.DeviceDetector;

public class MainLayout extends AppLayout implements BeforeEnterObserver, AfterNavigationObserver {

    /**
     * Relative to "themes/myapp/icons/"; the reorder button shows this icon while dragging is off
     * and the LOCK icon while it is on, so every handler that resets the mode puts this icon back.
     */
    private static final String REORDER_ICON = "reorder.svg";
    private static final String REFRESH_ICON = "navbar/refresh.svg";

    private final LogoutService logoutService;

    private final PropertyService propertyService;

    /**
     * Taken from db.type, defaulting to "mysql", and compared with DbType.H2 to decide whether the
     * audit item is offered.
     */
    private final String dbType;

    private final DrawerToggle toggle = new DrawerToggle();

    private final Button refresh;

    /**
     * Holds the one click handler that this class keeps on the refresh button; afterNavigation
     * removes it before adding a replacement, so handlers never pile up across navigations.
     */
    private Registration refreshBtnListener;

    /**
     * Default refresh action: reloads the control view for the current shop, passing null as the
     * previous shop.
     */
    private final ComponentEventListener<ClickEvent<Button>> controlRefreshListener;

    private final CashIslandServiceImpl cashIslandService;

    private final ScoCashService scoCashService;

    /**
     * Assigned only after the shop and tab listeners are created, which is why those listeners
     * null-check it.
     */
    private Button reorder;

    private final LicencedShopComboBox shopComboBox;

    private final IslandTabs islandTabs;

    public MainLayout(LogoutService securityService,
                      ControlScoView controlScoView,
                      CashIslandServiceImpl cashIslandService,
                      PropertyService propertyService,
                      ScoCashService scoCashService,
                      SessionUserStore sessionUserStore,
                      @Value("${db.type:mysql}") String dbType,
                      ShopService shopService) {
        this.logoutService = securityService;
        this.propertyService = propertyService;
        this.dbType = dbType;
        this.cashIslandService = cashIslandService;
        this.scoCashService = scoCashService;

        addToNavbar(toggle, createTitleLayout());
        setPrimarySection(AppLayout.Section.DRAWER);
        // A double click on the toggle always closes the drawer instead of toggling it.
        toggle.addDoubleClickListener(e -> setDrawerOpened(false));
        // On a shop change: reset the reorder icon, tell the control view, publish a
        // ShopChangeEvent, then rebuild the island tabs for the new shop.
        shopComboBox = new LicencedShopComboBox(shopService,
                (prev, curr) -> {
                    if (Objects.nonNull(reorder)) {
                        reorder.setIcon(new SvgIcon("themes/myapp/icons/" + REORDER_ICON));
                    }
                    controlScoView.onShopChanged(prev, curr);
                    SignalUtil.updateShopSignal(new ShopChangeEvent(prev, curr));
                    setupIslandTabs(scoCashService, cashIslandService);
                }, true, true);
        shopComboBox.setId("shopComboBox");
        Collection<? extends GrantedAuthority> authorities =
                SecurityContextHolder.getContext().getAuthentication().getAuthorities();
        // The selector is enabled when the user holds at least one of the service, admin or
        // view-only roles; disjoint returns false exactly when the two sets overlap.
        shopComboBox.setEnabled(!Collections.disjoint(authorities,
                Set.of(UserRoleUtils.SERVICE_ROLE, UserRoleUtils.ADMIN_ROLE, UserRoleUtils.ROLE_ONLY_VIEW)));

        // Tabs start from the current shop's islands. On selection the island name is null when no
        // tab is selected; the control view is told either way, but only a real name is stored as
        // the last selected tab, which createIslandTabs reads back.
        islandTabs = new IslandTabs(getCashIslandForTabs(scoCashService, cashIslandService), (event) -> {
            if (Objects.nonNull(reorder)) {
                reorder.setIcon(new SvgIcon("themes/myapp/icons/" + REORDER_ICON));
            }
            final Tab selectedTab = event.getSelectedTab();
            final String islandName = selectedTab != null ? selectedTab.getLabel() : null;
            controlScoView.onShopIslandChanged(shopComboBox.getCurrentShopId(), islandName);
            if (islandName != null) {
                cashIslandService.setLastSelectedTab(islandName);
            }
        });
        islandTabs.setId("islandTabs");
        addToNavbar(islandTabs);
        refresh = new Button("",
                new SvgIcon("themes/myapp/icons/" + REFRESH_ICON));
        refresh.setId("refreshBtn");

        controlRefreshListener = event -> {
            controlScoView.onShopChanged(null, shopComboBox.getCurrentShopId());
            if (Objects.nonNull(reorder)) {
                reorder.setIcon(new SvgIcon("themes/myapp/icons/" + REORDER_ICON));
            }
        };
        // Bound to the default action until afterNavigation finds an UpdatableView.
        refreshBtnListener = refresh.addClickListener(controlRefreshListener);

        Button logoutBtn = new Button(new SvgIcon("themes/myapp/icons/navbar/logout.svg"),
                event -> logoutService.logout());
        logoutBtn.getStyle().set("background", "transparent");
        // Toggles drag mode. Leaving it saves the cash order for the current shop and restores the
        // reorder icon; entering it shows the lock icon.
        reorder = new Button("", new SvgIcon("themes/myapp/icons/" + REORDER_ICON), (event) -> {
            boolean isDraggable = controlScoView.isDraggable();
            if (isDraggable) {
                controlScoView.setDraggable(false);
                controlScoView.saveCashOrder(shopComboBox.getCurrentShopId());
                event.getSource().setIcon(new SvgIcon("themes/myapp/icons/" + REORDER_ICON));
            } else {
                controlScoView.setDraggable(true);
                event.getSource().setIcon(VaadinIcon.LOCK.create());
            }
        });
        reorder.setId("reorderBtn");
        // Must run after reorder and refresh exist, because it places both into the navbar.
        createBtnLayout();

        // On mobile devices the reorder button is removed from the layout. The device type is
        // published for other views, and orientation changes are ignored.
        DeviceDetector.detectDevice(UI.getCurrent(), (deviceType, orientation) -> {
            boolean isMobileDevice = Objects.equals(DeviceDetector.DeviceType.MOBILE, deviceType);
            if (reorder != null && isMobileDevice) {
                reorder.removeFromParent();
            }
            SignalUtil.updateDeviceInfoSignal(deviceType);
        }, newOrientation -> {
        });
        disableMultiTouch();
        SideNav nav = getSideNav();
        nav.setLabel("Управление");
        // Visible only to users with ROLE_SERVICE who do not also have ROLE_ONLY_VIEW.
        nav.setVisible(UserRoleUtils.hasAnyRoles(List.of(Role.ROLE_SERVICE)) && !UserRoleUtils.hasAnyRoles(List.of(Role.ROLE_ONLY_VIEW)));

        Scroller scroller = new Scroller(nav);
        scroller.setClassName("p-s");

        // Shows the session user name, or "Консультант" when it is null or empty.
        HorizontalLayout userLayout = new HorizontalLayout(new Span(StringUtils.defaultIfEmpty(sessionUserStore.getUsername(), "Консультант")), logoutBtn);
        userLayout.setClassName("start_bordered_layout");

        addToDrawer(userLayout, nav);

        // Rebuilds the tabs on every attach, so a re-attached layout reflects the current shop's
        // islands.
        addAttachListener(e -> setupIslandTabs(scoCashService, cashIslandService));
    }

    /**
     * The logo is enabled and clickable only for the admin role. A click rebuilds the tabs,
     * navigates to /control and reloads the shop selector.
     */
    private Div createTitleLayout() {
        final AppLogo title = new AppLogo("app-logo-left-corner");
        final boolean hasAdminRole = SecurityContextHolder.getContext().getAuthentication().getAuthorities().contains(UserRoleUtils.ADMIN_ROLE);
        title.setEnabled(hasAdminRole);
        if (hasAdminRole) {
            title.addClickListener(event -> {
                setupIslandTabs(scoCashService, cashIslandService);
                UI.getCurrent().navigate("/control");
                shopComboBox.reload(true, true);
            });
        }
        return title;
    }

    /**
     * The layout is shop selector, reorder, then refresh pushed to the end. The true flag adds it
     * as a touch-optimized navbar entry.
     */
    private void createBtnLayout() {
        HorizontalLayout btnLayout = new HorizontalLayout(shopComboBox);
        btnLayout.add(reorder);
        btnLayout.addToEnd(refresh);
        btnLayout.setAlignSelf(FlexComponent.Alignment.END);
        btnLayout.setId("btnLayout");
        addToNavbar(true, btnLayout);
    }

    /**
     * Returns the islands with active cashes for the current shop. If that list is non-empty and
     * some cash of the shop has no island, a "Без острова" entry with a null id is appended to the
     * same list. Example: islands [A, B] plus one unassigned cash gives [A, B, Без острова]; an
     * empty list stays empty even when unassigned cashes exist.
     */
    private Collection<CashIsland> getCashIslandForTabs(ScoCashService scoCashService,
                                                        CashIslandServiceImpl cashIslandService) {
        final List<CashIsland> cashIslands = cashIslandService.findByShopIdWithActiveCashes(shopComboBox.getCurrentShopId());
        if (CollectionUtils.isNotEmpty(cashIslands)) {
            final boolean isCashWithoutIslandExists =
                    scoCashService.existsCashWithoutIslandByParentId(shopComboBox.getCurrentShopId());
            if (isCashWithoutIslandExists) {
                cashIslands.add(new CashIsland(null, "Без острова", 0L));
            }
        }
        return cashIslands;
    }

    /**
     * Clears the tabs first. When the shop has no islands, the tabs stay empty and nothing is
     * selected.
     */
    private void setupIslandTabs(ScoCashService scoCashService,
                                 CashIslandServiceImpl cashIslandService) {
        islandTabs.clear();
        final var cashIslands = new ArrayList<>(getCashIslandForTabs(scoCashService, cashIslandService));
        if (CollectionUtils.isNotEmpty(cashIslands)) {
            islandTabs.update(cashIslands);
            createIslandTabs(cashIslands);
        }
    }

    /**
     * Reselects the last stored tab if it is still among the islands, otherwise falls back to "Без
     * острова". A null or empty stored name becomes "", which matches no island name unless one is
     * empty. Example: stored "A" with islands [A, B] selects A; stored "C" selects "Без острова".
     */
    private void createIslandTabs(List<CashIsland> cashIslands) {
        var tabNameFromCookie = StringUtils.defaultIfEmpty(cashIslandService.getLastSelectedTab(), "");
        boolean isCurrentCookieValid = cashIslands
                .stream()
                .map(CashIsland::getName)
                .anyMatch(tabNameFromCookie::equals);
        islandTabs.select(isCurrentCookieValid ? tabNameFromCookie : "Без острова");
    }

    /**
     * Runs on every navigation: closes the drawer, hides the toggle on error pages, and shows the
     * reorder button, tabs, shop selector and refresh only on a non-error route to ControlScoView.
     */
    @Override
    public void beforeEnter(BeforeEnterEvent beforeEnterEvent) {
        setDrawerOpened(false);
        final boolean normalRouteToControlView =
                !beforeEnterEvent.isErrorEvent() && Objects.equals(beforeEnterEvent.getNavigationTarget(), ControlScoView.class);
        toggle.setVisible(!beforeEnterEvent.isErrorEvent());
        if (Objects.nonNull(reorder)) {
            reorder.setVisible(normalRouteToControlView);
        }
        islandTabs.setVisible(normalRouteToControlView);
        shopComboBox.setVisible(normalRouteToControlView);
        refresh.setVisible(normalRouteToControlView);
    }

    private void disableMultiTouch() {
        // A null property counts as false. When it is true, touch-action pan-x pan-y permits
        // panning but not pinch zoom on the layout.
        if (BooleanUtils.isTrue(propertyService.getMultitouchDisabled())) {
            getStyle().set("touch-action", "pan-x pan-y");
        }
    }

    /**
     * Monitoring, cashes and licensing are always listed; audit is added only when the configured
     * db type is not H2's.
     */
    private SideNav getSideNav() {
        final SideNav nav = new SideNav();

        SvgIcon monitoringIcon = new SvgIcon("themes/myapp/icons/navbar/monitoring.svg");
        SvgIcon cashesSettingsIcon = new SvgIcon("themes/myapp/icons/navbar/cash.svg");
        SvgIcon licenceSettingsIcon = new SvgIcon("themes/myapp/icons/navbar/licence.svg");
        SvgIcon auditIcon = new SvgIcon("themes/myapp/icons/navbar/audit.svg");

        SideNavItem monitoringSideNavItem = new SideNavItem("Мониторинг", "/monitoring", monitoringIcon);
        SideNavItem cashesSideNavItem = new SideNavItem("Кассы", "/settings", cashesSettingsIcon);
        SideNavItem licenceSideNavItem = new SideNavItem("Лицензирование", "/licence", licenceSettingsIcon);
        SideNavItem auditSideNavItem = new SideNavItem("Аудит", "/audit", auditIcon);

        nav.addItem(monitoringSideNavItem,
                cashesSideNavItem,
                licenceSideNavItem);

        if (!StringUtils.equals(DbType.H2.getDbType(), dbType)) {
            nav.addItem(auditSideNavItem);
        }

        return nav;
    }

    /**
     * Resets refresh to the default handler, then for each UpdatableView in the active route chain
     * shows the button and binds it to that view's onUpdate. With several such views the last one
     * wins, because each replaces the previous registration. Otherwise visibility stays as
     * beforeEnter set it.
     */
    @Override
    public void afterNavigation(AfterNavigationEvent afterNavigationEvent) {
        refreshBtnListener.remove();
        refreshBtnListener = refresh.addClickListener(controlRefreshListener);
        afterNavigationEvent.getActiveChain().forEach(component -> {
            if (component instanceof UpdatableView updatable) {
                refresh.setVisible(true);
                refreshBtnListener.remove();
                refreshBtnListener = refresh.addClickListener(event ->
                        updatable.onUpdate());
            }
        });
    }
}
