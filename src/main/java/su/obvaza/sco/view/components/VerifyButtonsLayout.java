/*
 * Shows the controls for confirming pending verifications on one cash and rebuilds them whenever
 * that cash's state signal changes. When the state is absent or does not report hasOnlyVerify, the
 * component shows an empty layout and collapses its parent's flex-grow. The view mode is fixed at
 * construction: view-only users get icons without buttons, SPLIT gets one button per pending
 * event, and ONE gets a single confirm-all button. A confirmation may first pass through
 * ConfirmVerifyDialog. It then runs as a background task that records an audit action built from
 * the current events before calling the matching ScoCashGrpcService method.
 */
package su.obvaza.sco.view.components;

import static java.util.Collections.singletonList;
import static java.util.stream.Collectors.toCollection;
import static org.apache.commons.lang3.BooleanUtils.isTrue;
import static su.obvaza.sco.domain.ConfirmButtonViewMode.ONE;
import static su.obvaza.sco.domain.ConfirmButtonViewMode.SPLIT;
import static su.obvaza.sco.domain.ConfirmButtonViewMode.VIEW;
import static su.obvaza.sco.roles.Role.ROLE_ONLY_VIEW;
import static su.obvaza.sco.view.eventbus.event.ConfirmEventType.AGE;
import static su.obvaza.sco.view.eventbus.event.ConfirmEventType.CUSTOMER_CHANGE;
import static su.obvaza.sco.view.eventbus.event.ConfirmEventType.DISCOUNT;
import static su.obvaza.sco.view.eventbus.event.ConfirmEventType.VISUAL;
import static su.obvaza.sco.view.eventbus.event.ConfirmEventType.WEIGHT;
import static su.obvaza.sco.view.eventbus.mapper.CashStateMapper.toCashEvents;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.signals.ValueSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import su.obvaza.sco.domain.ConfirmButtonViewMode;
import su.obvaza.sco.roles.UserRoleUtils;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.context.AuditContextHolder;
import su.obvaza.sco.util.ConfirmCallback;
import su.obvaza.sco.view.dialog.ConfirmVerifyDialog;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.CashEvent;
import su.obvaza.sco.view.eventbus.event.ConfirmEventType;

@CssImport(value = "./themes/myapp/verify-buttons.css")
public class VerifyButtonsLayout extends HorizontalLayout implements AsyncAccessUI {
    private static final String ICON_PREFIX = "themes/myapp/icons/";
    private final ScoCashGrpcService scoCashGrpcService;
    private final PropertyService propertyService;
    private final AuditService auditService;
    private final String cashId;
    private final String sessionUserName;
    private final ConfirmButtonViewMode viewMode;
    /**
     * This single instance is returned every time there is nothing to confirm, so the effect
     * removes and re-adds the same component.
     */
    private final Component emptyLayout;

    private final ConfirmVerifyDialog confirmVerifyDialog;
    /**
     * Per-type flags saying whether a split button opens the dialog first; they are read once
     * here, so later property changes are not picked up.
     */
    private final Map<ConfirmEventType, Boolean> needConfirmDialog;
    /**
     * The component currently added by the effect, or null before the first run; it is kept so the
     * next run can remove it.
     */
    private Component buttons;

    public VerifyButtonsLayout(ScoCashGrpcService scoCashGrpcService,
                               PropertyService propertyService,
                               AuditService auditService,
                               String cashId,
                               String sessionUserName) {
        this.scoCashGrpcService = scoCashGrpcService;
        this.propertyService = propertyService;
        this.auditService = auditService;
        this.cashId = cashId;
        this.sessionUserName = sessionUserName;
        this.emptyLayout = new HorizontalLayout();
        this.confirmVerifyDialog = new ConfirmVerifyDialog(cashId);
        // This must come after propertyService is assigned, because getViewModeBySplitButton reads
        // it.
        this.viewMode = getViewMode();
        this.needConfirmDialog = createNeedConfirmDialogMap();

        setHeight("100%");
        setWidth("100%");
        getStyle().set("gap", ".5rem");

        ValueSignal<CashState> cashState = SignalUtil.getCashState(cashId);
        // The effect reads cashState.value(), so it reruns on each new state; removing the old
        // child first keeps at most one buttons component next to the dialog.
        ComponentEffect.effect(this, () -> {
            if (buttons != null) {
                remove(buttons);
            }
            buttons = create(cashState.value());
            add(buttons);
        });
        // The dialog is added outside the effect so rebuilds never remove it.
        add(confirmVerifyDialog);
    }

    private ConfirmButtonViewMode getViewMode() {
        // The view-only role takes precedence, so the split-button property is ignored for such
        // users.
        return UserRoleUtils.hasAnyRoles(singletonList(ROLE_ONLY_VIEW)) ? VIEW : getViewModeBySplitButton();
    }

    private ConfirmButtonViewMode getViewModeBySplitButton() {
        return propertyService.getSplitConfirmButton() ? SPLIT : ONE;
    }

    private Map<ConfirmEventType, Boolean> createNeedConfirmDialogMap() {
        Map<ConfirmEventType, Boolean> needConfirm = new EnumMap<>(ConfirmEventType.class);
        needConfirm.put(AGE, propertyService.getConfirmAcceptAge());
        needConfirm.put(WEIGHT, propertyService.getConfirmAcceptWeight());
        needConfirm.put(VISUAL, propertyService.getConfirmAcceptVisual());
        needConfirm.put(DISCOUNT, propertyService.getConfirmAcceptDiscount());
        needConfirm.put(CUSTOMER_CHANGE, propertyService.getConfirmAcceptCustomerChange());
        return needConfirm;
    }

    private Component create(CashState cashState) {
        if (cashState == null || !cashState.hasOnlyVerify()) {
            // Flex-grow "0" shrinks the parent while there is nothing to confirm, and "1" below
            // lets it expand; with no parent yet, nothing changes.
            setParentSize("0");
            return emptyLayout;
        }
        setParentSize("1");
        List<CashEvent> needConfirmedEvents = toCashEvents(cashState);
        // Only the ONE layout uses this flag, to decide whether labels are hidden.
        boolean showOtherIcon = cashState.helpNeeded() || cashState.maxMessengerVerified();
        return switch (this.viewMode) {
            case VIEW -> createViewIconsLayout(needConfirmedEvents);
            case SPLIT -> createSplitButtonsLayout(needConfirmedEvents);
            // ONE, the only remaining mode, falls here and wraps the icon row inside a single
            // confirm-all button.
            default -> createConfirmAllButton(createAllIconsLayout(needConfirmedEvents, showOtherIcon));
        };
    }

    private void setParentSize(String size) {
        getParent().ifPresent(parent -> parent.getStyle().setFlexGrow(size));
    }

    private Component createViewIconsLayout(List<CashEvent> events) {
        HorizontalLayout iconLayout = new HorizontalLayout();
        iconLayout.setId("infoIconLayout");
        iconLayout.setClassName("badge info-icon-container");

        iconLayout.add(createIcons(events));
        return iconLayout;
    }

    private Component createConfirmAllButton(Component component) {
        Button button = new Button();
        button.setId("acceptAllPositionBtn");
        button.setText("Подтвердить");
        button.setClassName("badge confirm-btn-container");
        button.setThemeName("primary");
        button.addClickListener(e -> {
            // This property is read on every click, unlike needConfirmDialog, and null is passed
            // in place of a specific event.
            if (propertyService.getConfirmAcceptError()) {
                confirmVerifyDialog.open(this::confirmAllHandler, null);
            } else {
                confirmAllHandler();
            }
        });
        button.setPrefixComponent(component);
        return button;
    }

    private Component createSplitButtonsLayout(List<CashEvent> events) {
        HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.add(createSplitButtons(events));
        buttonsLayout.setWidth("100%");
        buttonsLayout.setHeight("100%");
        buttonsLayout.setSpacing(false);
        buttonsLayout.addClassName("split-buttons-layout");
        return buttonsLayout;
    }

    private Component createAllIconsLayout(List<CashEvent> events, boolean showOtherIcon) {
        List<Component> icons = createIcons(events);
        HorizontalLayout iconLayout = new HorizontalLayout();
        iconLayout.setId("confirmIconLayout");
        // The row always holds one icon per event plus the exclamation icon, so with three events
        // it has four icons and keeps its label; with four events it has five and hides the label,
        // but only if showOtherIcon is true.
        iconLayout.setClassName(showOtherIcon && icons.size() > 4 ? "hide-label-confirm-button" : "show-label-confirm-button");
        iconLayout.add(icons);
        return iconLayout;
    }

    private Collection<Component> createSplitButtons(List<CashEvent> events) {
        return events.stream().map(this::createSplitButton).collect(toCollection(ArrayList::new));
    }

    private Button createSplitButton(CashEvent event) {
        // Types missing from the map default to false, so their button confirms without a dialog.
        boolean confirmDialog = needConfirmDialog.getOrDefault(event.eventType(), false);
        Button button = new Button();
        button.setClassName("confirm-button");
        button.setThemeName("primary");
        button.getStyle().setMargin("0");
        button.getStyle().setHeight("100%");
        button.setPrefixComponent(createIcon(event));
        // The callback is chosen by event type; unmapped types get a no-op callback.
        button.addClickListener(confirmSplitHandler(getConfirmCallback(event.eventType()), event, confirmDialog));
        return button;
    }

    private List<Component> createIcons(List<CashEvent> events) {
        ArrayList<Component> icons = events.stream().map(VerifyButtonsLayout::createIcon).collect(toCollection(ArrayList::new));
        // The exclamation icon is always appended last, even when there are no events.
        icons.add(createExclamationIcon());
        return icons;
    }

    private static SvgIcon createIcon(CashEvent event) {
        return getIconName(event.eventType())
                .map(name -> ICON_PREFIX + name + ".svg")
                .map(SvgIcon::new)
                .orElse(null);
    }

    private SvgIcon createExclamationIcon() {
        // VIEW mode uses a differently coloured icon and CSS class from the button modes.
        String name = VIEW.equals(viewMode) ? "exclamation-circle.svg" : "exclamation-white.svg";
        var svgIcon = new SvgIcon(ICON_PREFIX + name);
        svgIcon.setClassName(VIEW.equals(viewMode) ? "common-info-icon" : "common-icon");
        return svgIcon;
    }

    private static Optional<String> getIconName(ConfirmEventType type) {
        return switch (type) {
            case AGE -> Optional.of("age");
            case VISUAL -> Optional.of("eye");
            case WEIGHT -> Optional.of("weight");
            case CUSTOMER_CHANGE -> Optional.of("exclamation");
            case DISCOUNT -> Optional.of("discount");
            // Types without an icon make createIcon return null.
            default -> Optional.empty();
        };
    }

    private ConfirmCallback getConfirmCallback(ConfirmEventType type) {
        return switch (type) {
            case AGE -> () -> scoCashGrpcService.verifyAge(cashId);
            case VISUAL -> () -> scoCashGrpcService.visualVerify(cashId);
            case WEIGHT -> () -> scoCashGrpcService.verifyWeight(cashId);
            case CUSTOMER_CHANGE -> () -> scoCashGrpcService.customerEditVerify(cashId);
            case DISCOUNT -> () -> scoCashGrpcService.discountVerify(cashId);
            // A no-op still goes through confirm, so an audit action is recorded although no
            // service call is made.
            default -> () -> {
            };
        };
    }

    private ComponentEventListener<ClickEvent<Button>> confirmSplitHandler(ConfirmCallback callback, CashEvent specificEvent, boolean showConfirm) {
        return event -> {
            if (showConfirm) {
                confirmVerifyDialog.open(() -> confirm(callback), specificEvent);
            } else {
                confirm(callback);
            }
        };
    }

    private void confirmAllHandler() {
        // verifyAllError runs in the background task with the audit action set; the optional
        // verifyWeight below runs directly in the caller, outside that task.
        confirm(() -> scoCashGrpcService.verifyAllError(cashId, sessionUserName));
        // isTrue treats a null property as false.
        if (isTrue(propertyService.getWeightVerifyEnabled())) {
            scoCashGrpcService.verifyWeight(cashId);
        }
    }

    private void confirm(ConfirmCallback callback) {
        // The events are read on the calling thread before the task starts, so the audit reflects
        // the state at click time rather than a later one.
        List<CashEvent> confirmEvents = toCashEvents(SignalUtil.getCashState(cashId).value());
        runBackgroundTask(() -> {
            // The action is stored before the callback runs, so it is already set when the service
            // call is made inside the same task.
            AuditContextHolder.putAction(auditService.prepareAction(confirmEvents));
            callback.onConfirm();
        });
    }

    private void runBackgroundTask(Runnable task) {
        // The task runs through runAsync from AsyncAccessUI with this component's UI, and a no-op
        // is passed as the third argument.
        runAsync(getUI(), task, SerializableRunnables::doNothing);
    }
}
