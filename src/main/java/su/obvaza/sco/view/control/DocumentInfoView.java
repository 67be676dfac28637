/*
 * Shows one self-checkout cash's current check as an editable grid for an admin. The cash id comes
 * from the route in beforeEnter. onAttach then loads the cash name, the certificate flag and the
 * check status, fills the grid and subscribes to check events. Row edits, removals and "accept
 * all" go out through the gRPC service, and onCheckUpdate rebuilds the grid from each pushed check
 * for this cash. isSslConfirmed and currentCheck are shared by the column renderers, so both must
 * be set before items are given to the grid.
 */
package su.obvaza.sco.view.control;

import assistant.Assistantevents.Check;
import assistant.Assistantmethods.StatusResponse;
import assistant.Assistantmisc.Quantity;

import com.flowingcode.vaadin.addons.fontawesome.FontAwesome;
import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jakarta.annotation.security.RolesAllowed;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.ScoCashStatusComponent;
import su.obvaza.sco.view.dialog.DialogWithMessageBox;

/**
 * The view is a request-scoped Spring component restricted to ROLE_ADMIN, so each request gets its
 * own instance and its own event subscription.
 */
@Tag("document-info-view")
@RolesAllowed("ROLE_ADMIN")
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
@PageTitle("Просмотр КСО")
public class DocumentInfoView extends LitTemplate implements BeforeEnterObserver {

    @Id
    private HorizontalLayout root;

    @Id
    private Button showMessagesBtn;

    @Id
    private Span scoCashId;

    @Id
    private Button backBtn;

    @Id
    private Button banBtn;

    @Id
    private Button editPositionBtn;

    @Id
    private Grid<Check.Position> documentsGrid;

    @Id
    private Button acceptAllPositionBtn;

    /**
     * Route parameter value that keys every lookup, gRPC call and the filter applied to incoming
     * check events.
     */
    private String cashId;
    /**
     * Rebuilt on every updateGrid call; its item list is an ArrayList copy, so removePosition can
     * mutate it directly.
     */
    private ListDataProvider<Check.Position> dataProvider;
    /**
     * Kept so setTotalSum can rewrite this column's footer with the check total.
     */
    private final Grid.Column<Check.Position> positionSumColumn;

    @Autowired
    private ScoCashGrpcService scoCashGrpcService;

    @Autowired
    private EventManagerService eventManagerService;

    @Autowired
    private CertificateHolderService certificateHolderService;

    @Autowired
    private ScoCashService scoCashService;

    @Autowired
    private PropertyService propertyService;

    @Autowired
    private SessionUserStore sessionUserStore;

    /**
     * Last check received. Row renderers and updateGrid read its verified age, so it must be
     * non-null before items are set.
     */
    private Check currentCheck;
    /**
     * Whether a certificate exists for this cash. It gates the quantity fields, the remove buttons
     * and "accept all", and it is read each time a row is rendered.
     */
    private boolean isSslConfirmed;

    public DocumentInfoView() {
        showMessagesBtn.setVisible(false);
        editPositionBtn.setVisible(false);
        banBtn.setVisible(false);
        root.setAlignSelf(FlexComponent.Alignment.END, banBtn);
        scoCashId.setEnabled(false);
        backBtn.setIcon(FontAwesome.Solid.ARROW_LEFT.create());
        backBtn.addClickListener(clickEvent -> backBtn.getUI().ifPresent(ui -> ui.getPage().getHistory().back()));
        documentsGrid.addComponentColumn(position -> {
            Span fullName = new Span(position.getName());
            fullName.setSizeFull();
            Span status = new Span();
            status.getStyle().set("color", "var(--lumo-secondary-text-color)").set("font-size", "var(--lumo-font-size-s)");
            VerticalLayout column = new VerticalLayout(fullName, status);
            column.getStyle().set("line-height", "var(--lumo-line-height-m)");
            column.setPadding(false);
            column.setSpacing(false);
            HorizontalLayout row = new HorizontalLayout();
            FontAwesome.Solid.Icon statusIcon = FontAwesome.Solid.CIRCLE.create();
            // A row is confirmed unless it has a weight error or is age-restricted with no
            // verified age. For example, minAge 18 with verifiedAge 0 gives a yellow "not
            // confirmed" row.
            if (!position.getWeightError() && !(position.getMinAge() > 0 && currentCheck.getVerifiedAge() == 0)) {
                statusIcon.setColor(ScoCashStatusComponent.Color.GREEN.getValue());
                status.setText("Подтверждено");
            } else {
                statusIcon.setColor(ScoCashStatusComponent.Color.YELLOW.getValue());
                status.setText("Не подтверждено");
            }
            row.add(statusIcon);
            row.add(column);
            row.setAlignItems(FlexComponent.Alignment.START);
            row.setSpacing(true);
            return row;
        }).setHeader("Товар").setAutoWidth(true);

        documentsGrid.addComponentColumn(position -> {
            NumberField tempQuantityField = new NumberField();
            // Fractional (weighed) quantities get a 0.001 minimum and a read-only field, while
            // piece goods get whole-number steps from 1.
            boolean isWeightGood = position.getQuantity().getFractional();
            if (isWeightGood) {
                tempQuantityField.setMin(0.001D);
                tempQuantityField.getStyle().set("text-align-last", "center");
            } else {
                tempQuantityField.setMin(1D);
                tempQuantityField.setStep(1D);
            }
            // The value is set before the listener is added, so filling the field does not send a
            // changeQuantity call.
            tempQuantityField.setValue(calculateQuantity(position));
            tempQuantityField.setEnabled(isSslConfirmed && !isWeightGood);
            tempQuantityField.setStepButtonsVisible(!isWeightGood);
            tempQuantityField.addValueChangeListener(valueChangeEvent -> {
                Double value = valueChangeEvent.getValue();
                // Cleared or non-positive input is ignored. Otherwise the value is truncated to a
                // whole piece count, for example 3.0 becomes 3.
                if (value != null && value > 0) {
                    Quantity modifiedQuantity = Quantity.newBuilder().setFractional(false).setQuantity(value.intValue()).build();
                    scoCashGrpcService.changeQuantity(cashId, sessionUserStore.getUsername(), position.getNumber(), modifiedQuantity);
                }
            });
            VerticalLayout column = new VerticalLayout(tempQuantityField);
            column.getStyle().set("line-height", "var(--lumo-line-height-m)");
            column.setPadding(false);
            column.setSpacing(false);
            HorizontalLayout row = new HorizontalLayout(column);
            row.setAlignItems(FlexComponent.Alignment.CENTER);
            row.setSpacing(true);
            return row;
        }).setHeader("Количество")
                .setFooter("Подитог")
                .setAutoWidth(true);

        positionSumColumn = documentsGrid.addComponentColumn(position -> {
            Span fullPrice = new Span(calculateSum(position).toString());
            VerticalLayout column = new VerticalLayout(fullPrice);
            column.getStyle().set("line-height", "var(--lumo-line-height-m)");
            column.setPadding(false);
            column.setSpacing(false);
            HorizontalLayout row = new HorizontalLayout(column);
            row.setAlignItems(FlexComponent.Alignment.CENTER);
            row.setSpacing(true);
            return row;
        }).setHeader("Стоимость").setAutoWidth(true);

        documentsGrid.addComponentColumn(position -> {
            Button removeBtn = new Button();
            removeBtn.setEnabled(isSslConfirmed);
            removeBtn.setIcon(FontAwesome.Solid.TRASH.create());
            removeBtn.getStyle().set("background", "none");
            removeBtn.addClickListener(clickEvent -> {
                // Whether to ask for confirmation comes from a property; a null property counts as
                // false and removes at once.
                if (BooleanUtils.isTrue(propertyService.getConfirmStornoPosition())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog("Подтверждение действия",
                            "Вы действительно хотите удалить выбранную позицию?",
                            "Удалить позицию",
                            confirmEvent -> getUI().ifPresent(ui -> ui.access(() -> removePosition(position))),
                            "Отменить",
                            cancelEvent -> cancelEvent.getSource().close());
                    confirmDialog.open();
                } else {
                    // ui.access applies the removal under the session lock.
                    getUI().ifPresent(ui -> ui.access(() -> removePosition(position)));
                }
            });
            return removeBtn;
        }).setAutoWidth(true);

        showMessagesBtn.addClickListener(clickEvent -> {
            DialogWithMessageBox messageDialog = new DialogWithMessageBox();
            messageDialog.open();
        });
        acceptAllPositionBtn.setIcon(FontAwesome.Solid.CHECK.create());
        acceptAllPositionBtn.setText("Подтвердить всё");
        // Sends one request that verifies every error on the check. The grid is then refreshed by
        // the next check event rather than updated here.
        acceptAllPositionBtn.addClickListener(buttonClickEvent -> {
            if (BooleanUtils.isTrue(propertyService.getConfirmAcceptError())) {
                ConfirmDialog confirmDialog = new ConfirmDialog("Подтверждение действия",
                        "Все действия связанные с визуальным контролем, контролем веса и возраста будут автоматически " +
                                "подтверждены. Вы действительно хотите подтвердить все позиции?",
                        "Подтвердить",
                        confirmEvent -> scoCashGrpcService.verifyAllError(cashId, sessionUserStore.getUsername()),
                        "Отменить",
                        cancelEvent -> cancelEvent.getSource().close());
                confirmDialog.open();
            } else {
                scoCashGrpcService.verifyAllError(cashId, sessionUserStore.getUsername());
            }
        });
        // Stays disabled until onAttach or updateGrid decides otherwise.
        acceptAllPositionBtn.setEnabled(false);
    }

    /**
     * Runs before onAttach, so cashId is set by the time data is loaded. A missing parameter falls
     * back to "test".
     */
    public void beforeEnter(BeforeEnterEvent beforeEnterEvent) {
        cashId = beforeEnterEvent.getRouteParameters().get("scoCashId").orElse("test");
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        // If the cash is not found, isSslConfirmed stays false and the name span stays empty.
        scoCashService.findCashById(cashId).ifPresent(scoCash -> {
            isSslConfirmed = certificateHolderService.isCertificateExistsByAlies(cashId);
            // This enablement is provisional; updateGrid below recomputes it from the positions.
            setEnableControlButtons(isSslConfirmed);
            scoCashId.setText(scoCash.getName());
        });
        // currentCheck is assigned before updateGrid because the enable check and the row
        // renderers read it.
        StatusResponse scoCashStatus = scoCashGrpcService.getScoCashStatus(cashId);
        currentCheck = scoCashStatus.getCheck();
        updateGrid(currentCheck.getPositionsList());
        setTotalSum();
        // Subscribing only after the first load means events update a grid that already exists.
        eventManagerService.subscribe(this);
    }

    private void updateGrid(List<Check.Position> positions) {
        // A null list is treated as an empty check, giving an empty grid and a zero total.
        if (positions == null) {
            positions = Collections.emptyList();
        }
        // Copies the positions into a new ArrayList so local removals do not depend on the check's
        // own list.
        dataProvider = new ListDataProvider<>(new ArrayList<>(positions));
        documentsGrid.setItems(dataProvider);
        setTotalSum();
        // "Accept all" needs a certificate and at least one unconfirmed row, using the same rule
        // as the status column.
        acceptAllPositionBtn.setEnabled(isSslConfirmed && positions.stream()
                .anyMatch(
                        position -> position.getWeightError() || (position.getMinAge() > 0 && currentCheck.getVerifiedAge() == 0))
        );
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        // Pairs with the subscribe in onAttach so a detached view stops receiving check events.
        eventManagerService.unSubscribe(this);
    }

    /**
     * Sums the rows currently in the data provider, so the total follows local removals too. For
     * example, 123.45 plus 10.00 gives a footer of 133.45.
     */
    private void setTotalSum() {
        BigDecimal finalSum = BigDecimal.ZERO;
        for (Check.Position position : dataProvider.getItems()) {
            finalSum = finalSum.add(calculateSum(position));
        }
        positionSumColumn.setFooter(finalSum.setScale(2, RoundingMode.CEILING).toString());
    }

    /**
     * Sends the storno by position number, then drops the row locally and refreshes the total
     * without waiting for a check event.
     */
    private void removePosition(Check.Position position) {
        if (position != null) {
            scoCashGrpcService.stornoPosition(cashId, sessionUserStore.getUsername(), position.getNumber());
            dataProvider.getItems().remove(position);
            dataProvider.refreshAll();
            setTotalSum();
        }
    }

    private Double calculateQuantity(Check.Position position) {
        Quantity quantity = position.getQuantity();
        Double quantityField;
        // fractional quantities are stored in thousandths
        if (quantity.getFractional()) {
            // For example, a stored 1500 becomes 1.5.
            quantityField = quantity.getQuantity() / 1000D;
        } else {
            quantityField = Double.valueOf(quantity.getQuantity());
        }
        return quantityField;
    }

    // sums are stored in hundredths of the currency unit
    private BigDecimal calculateSum(Check.Position position) {
        BigDecimal sum = BigDecimal.valueOf(position.getSum());
        // Dividing by 100 is exact here. For example, 12345 becomes 123.45, and 12300 becomes 123,
        // which setScale turns into 123.00.
        return sum.divide(BigDecimal.valueOf(100)).setScale(2);
    }

    @Subscribe
    public void onCheckUpdate(CheckEvent event) {
        String scoCashId = event.getScoCashId();
        // Events for other cashes are ignored.
        if (Objects.equals(scoCashId, this.cashId)) {
            // ui.access applies the update under the session lock. If the view has no UI, the
            // event is dropped.
            getUI().ifPresent(ui -> ui.access(() -> {
                this.currentCheck = event.getCheck();
                // Only checks that are forming or in payment are shown; any other status clears
                // the grid.
                if (currentCheck.getStatus() == Check.Status.FORMING || currentCheck.getStatus() == Check.Status.PAYMENT) {
                    updateGrid(currentCheck.getPositionsList());
                } else {
                    updateGrid(Collections.emptyList());
                }
            }));
        }
    }

    /**
     * Sets "accept all" from the certificate flag alone; updateGrid later narrows this by row
     * state.
     */
    private void setEnableControlButtons(boolean isSslConfirmed) {
        if (isSslConfirmed) {
            acceptAllPositionBtn.setEnabled(true);
        } else {
            acceptAllPositionBtn.setEnabled(false);
        }
    }
}
