package su.obvaza.sco.view.components;

import assistant.Assistantevents;
import assistant.Assistantevents.Check.Position;
import assistant.Assistantmethods;
import assistant.Assistantmisc;
import assistant.Assistantmisc.VerifyStatus;

import com.flowingcode.vaadin.addons.fontawesome.FontAwesome;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.Uses;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.router.RouteParam;
import com.vaadin.flow.router.RouteParameters;
import com.vaadin.flow.server.Command;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.dao.entity.ScoCash;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.view.control.DocumentInfoView;

@Tag("sco-cash-status")
@JsModule("./views/sco-cash-status-component.ts")
@Uses.Container({
        @Uses(FontAwesome.Regular.Icon.class),
        @Uses(FontAwesome.Solid.Icon.class)})
public class ScoCashStatusComponent extends LitTemplate {

    private static final String CONFIRM_ACTION_BUTTON_PROPERTY = "confirmActionButtonProperty";

    @Id
    private VerticalLayout root;

    @Id
    private HorizontalLayout statusLay;

    @Id
    private Label positionName;

    private final Label cashNameLbl;

    @Id
    private Span statusSpan;

    @Id
    private Span cashNameSpan;

    @Id
    private HorizontalLayout scoCashLay;

    private final FontAwesome.Solid.Icon ageVerifyStatusIcon = FontAwesome.Solid.MARTINI_GLASS.create();

    private final FontAwesome.Solid.Icon weightVerifyStatusIcon = FontAwesome.Solid.WEIGHT_SCALE.create();

    private final FontAwesome.Solid.Icon helpIcon = FontAwesome.Solid.CIRCLE_QUESTION.create();

    private final FontAwesome.Solid.Icon errorIcon = FontAwesome.Solid.TRIANGLE_EXCLAMATION.create();

    private final FontAwesome.Solid.Icon visualVerifyIcon = FontAwesome.Solid.USER_CHECK.create();

    private static final String INACTIVE_ICON_COLOR = "#d3d3d35c";

    private static final String ACTIVE_ICON_COLOR = "#4242429c";

    private final FontAwesome.Solid.Icon availableIcon = FontAwesome.Solid.CIRCLE.create();

    private final Assistantmethods.StatusResponse currentCashStatus;

    private Assistantevents.Check currentCheck;

    private Assistantevents.PosStatus currentPosStatus;

    private Assistantevents.AgeVerify currentAgeVerifyStatus;

    private Assistantmisc.VerifyStatus currentVisualVerifyStatus;

    private Assistantmisc.WeightErrorType currentWeightErrorStatus;

    private final Button weightVerifyButton;

    private final Button ageVerifyButton;

    public ScoCashStatusComponent(
            ScoCashGrpcService scoCashGrpcService,
            PropertyService propertyService,
            Assistantmethods.StatusResponse currentCashStatus,
            ScoCash scoCash) {

        statusLay.setSpacing(false);
        scoCashLay.setSpacing(false);

        availableIcon.setSize("10px");
        availableIcon.setId("availableIcon");

        cashNameLbl = new Label();
        cashNameLbl.setId("cashNameLbl");

        statusSpan.add(availableIcon, cashNameLbl);

        positionName.getStyle()
                .set("color", "var(--lumo-secondary-text-color)")
                .set("font-size", "var(--lumo-font-size-s)");

        this.currentCashStatus = currentCashStatus;

        Button helpButton = new Button(helpIcon);
        helpButton.setEnabled(false);

        weightVerifyButton = new Button(weightVerifyStatusIcon, buttonClickEvent -> {
            if (BooleanUtils.isTrue(propertyService.getConfirmAcceptWeight())) {
                ConfirmDialog confirmDialog = new ConfirmDialog(
                        "Подтверждение действия",
                        "Вы действительно хотите подтвердить вес?",
                        "Подтвердить", (ConfirmDialog.ConfirmEvent confirmEvent) -> {
                    scoCashGrpcService.verifyWeight(scoCash.getId()); // Подтверждение веса при желании оператора
                },
                        "Отменить",
                        (ConfirmDialog.CancelEvent cancelEvent) -> {
                            ConfirmDialog source = (ConfirmDialog) cancelEvent.getSource();
                            source.close();
                        });
                confirmDialog.open();
            } else {
                scoCashGrpcService.verifyWeight(scoCash.getId());
                Notification.show("Команда на подтверждение веса успешно отправлена на КСО", 2000, Notification.Position.BOTTOM_END);
            }
            ((Button) buttonClickEvent.getSource()).getElement().setProperty(CONFIRM_ACTION_BUTTON_PROPERTY, buttonClickEvent.isFromClient());
        });
        weightVerifyButton.setEnabled(false);

        ageVerifyButton = new Button(ageVerifyStatusIcon, buttonClickEvent -> {
            if (BooleanUtils.isTrue(propertyService.getConfirmAcceptAge())) {
                ConfirmDialog confirmDialog = new ConfirmDialog(
                        "Подтверждение действия",
                        "Вы действительно хотите подтвердить возраст?",
                        "Подтвердить", (ConfirmDialog.ConfirmEvent confirmEvent) -> {
                    scoCashGrpcService.verifyAge(scoCash.getId()); // Подтверждение возраста при желании оператора
                },
                        "Отменить",
                        (ConfirmDialog.CancelEvent cancelEvent) -> {
                            ConfirmDialog source = (ConfirmDialog) cancelEvent.getSource();
                            source.close();
                        });
                confirmDialog.open();
            } else {
                scoCashGrpcService.verifyAge(scoCash.getId());
                Notification.show("Команда на подтверждение возраста успешно отправлена на КСО", 2000, Notification.Position.BOTTOM_END);
            }
            ((Button) buttonClickEvent.getSource()).getElement().setProperty(CONFIRM_ACTION_BUTTON_PROPERTY, buttonClickEvent.isFromClient());
        });
        ageVerifyButton.setEnabled(false);

        Button errorButton = new Button(errorIcon);
        errorButton.setEnabled(false);

        Button visualVerifyButton = new Button(visualVerifyIcon);
        visualVerifyButton.setEnabled(false);

        statusLay.add(helpButton, weightVerifyButton, ageVerifyButton, errorButton, visualVerifyButton);

        if (currentCashStatus != null) {

            changeScoCashStatusColor(Color.GREEN);

            currentCheck = this.currentCashStatus.getCheck();
            currentAgeVerifyStatus = this.currentCashStatus.getAgeVerify();
            currentVisualVerifyStatus = this.currentCashStatus.getVisualVerify().getStatus();
            currentWeightErrorStatus = this.currentCashStatus.getWeightError().getType();

            changeAdditionStatus( this.currentCashStatus.getError().getText(), AdditionalStatusEvent.AdditionalStatusType.ERROR);

            changeAdditionStatus(this.currentCashStatus.getHelp().getNeedHelp() ?
                    "Нужна помощь специалиста" : "", AdditionalStatusEvent.AdditionalStatusType.HELP);

            changeScoCashStatus(this.currentCashStatus.getPosStatus());

            changeVisualVerifyStatus(currentVisualVerifyStatus);

            root.addClickListener(buttonClickEvent -> {
                // Клик по кнопке подтверждения доходит и до карточки — в этом случае переход не выполняется
                if (weightVerifyButton.getElement().hasProperty(CONFIRM_ACTION_BUTTON_PROPERTY)) {
                    weightVerifyButton.getElement().removeProperty(CONFIRM_ACTION_BUTTON_PROPERTY);
                } else if (ageVerifyButton.getElement().hasProperty(CONFIRM_ACTION_BUTTON_PROPERTY)) {
                    ageVerifyButton.getElement().removeProperty(CONFIRM_ACTION_BUTTON_PROPERTY);
                } else {
                    RouteParam routeParam = new RouteParam("scoCashId", scoCash.getId());
                    root.getUI()
                    .ifPresent(ui ->
                            ui.navigate(DocumentInfoView.class, new RouteParameters(routeParam)));
                }
            });

            Assistantevents.Check check = currentCashStatus.getCheck();
            Optional<Position> optionalLastPosition = check.getPositionsList()
                                .stream()
                            .max(Comparator.comparing(Assistantevents.Check.Position::getNumber));
                    setLastPosition(optionalLastPosition.orElse(null));

        } else {
            changeScoCashStatusColor(Color.GREY);
            cashNameLbl.setText("Не запущена");
        }

        root.getStyle().set("background-color",  scoCash.getColor());

        cashNameSpan.setText(scoCash.getName());
    }

    public void changeAdditionalStatusAsync(String additionalStatus, AdditionalStatusEvent.AdditionalStatusType additionalStatusType) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> changeAdditionStatus(additionalStatus, additionalStatusType)));
    }

    private void changeAdditionStatus(String additionalStatus, AdditionalStatusEvent.AdditionalStatusType additionalStatusType) {
        if (additionalStatusType == AdditionalStatusEvent.AdditionalStatusType.ERROR) {
            errorIcon.setColor(StringUtils.isNotEmpty(additionalStatus) ? ACTIVE_ICON_COLOR : INACTIVE_ICON_COLOR);
            errorIcon.getElement().setAttribute("title", additionalStatus);
        } else {
            helpIcon.setColor(StringUtils.isNotEmpty(additionalStatus) ? ACTIVE_ICON_COLOR : INACTIVE_ICON_COLOR);
            helpIcon.getElement().setAttribute("title", additionalStatus);
        }
    }

    public void setCheck(Assistantevents.Check check) {
        this.currentCheck = check;
        getUI().ifPresent(ui ->
                ui.access((Command) this::updateCheckInfo));
    }

    public void setLastPosition(Position position) {
        positionName.setText(position != null ? position.getName() : "");
    }

    public void setLastPositionAsync(Assistantevents.Check.Position position) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> setLastPosition(position)));
    }

    private void changeScoCashStatus(Assistantevents.PosStatus posStatus) {
        currentPosStatus = posStatus;

        if (currentCashStatus != null) {

            if (posStatus != null) {
                switch (currentPosStatus.getStatus()) {
                    case IDLE:
                        cashNameLbl.setText("Ожидание покупателя");
                        break;
                    case LOCKED:
                        cashNameLbl.setText("Заблокирована");
                        break;
                    case MENU:
                        cashNameLbl.setText("Открыто главное меню");
                        break;
                    case PURCHASE:
                        updateCheckInfo();
                        break;
                    case OFFLINE:
                        cashNameLbl.setText("Не запущена");
                        break;
                    default:
                        cashNameLbl.setText("Неизвестный статус");
                }
            }

            changeWeightErrorStatus(currentWeightErrorStatus);
            changeAgeVerifyStatus(currentAgeVerifyStatus);
        }
    }

    private void updateCheckInfo() {
        if (currentCheck != null) {
            String status;
            switch (currentCheck.getStatus()) {
                case CLOSED:
                    status = "Чек закрыт или не открыт";
                    break;
                case FORMING:
                    status = "Формирование чека";
                    break;
                case PAYMENT:
                    status = "Оплата чека";
                    break;
                default:
                    status = "Неизвестный статус";
            }
            cashNameLbl.setText(status);

            List<Position> positions = currentCheck.getPositionsList();
            if ((currentCheck.getStatus() == Assistantevents.Check.Status.FORMING ||
                    currentCheck.getStatus() == Assistantevents.Check.Status.PAYMENT)
                    && CollectionUtils.isNotEmpty(positions)) {
                positions
                        .stream().max(Comparator.comparing(Position::getNumber))
                        .ifPresent(this::setLastPosition);
            } else {
                setLastPosition(null);
            }
        }
    }

    private void changeAgeVerifyStatus(Assistantevents.AgeVerify ageVerify) {
        currentAgeVerifyStatus = ageVerify;
        switch (currentAgeVerifyStatus.getStatus()) {
            case ERROR:
            case WARNING:
                ageVerifyStatusIcon.setColor(ACTIVE_ICON_COLOR);

                String firstPartOfMessage = currentAgeVerifyStatus.getStatus() == VerifyStatus.ERROR ?
                        "Требуется" : "Скоро потребуется";
                ageVerifyStatusIcon.getElement()
                        .setAttribute("title", String.format("%s подтверждение возраста (%s+)", firstPartOfMessage, ageVerify.getAge()));
                ageVerifyButton.setEnabled(true);
                ageVerifyButton.addClassName("alert-button");
                break;
            default:
                ageVerifyStatusIcon.setColor(INACTIVE_ICON_COLOR);
                ageVerifyButton.setEnabled(false);
                ageVerifyButton.removeClassName("alert-button");
        }

        changeScoCashStatusColor(getCurrentStatusColor());
    }

    public void changeWeightErrorStatusAsync(Assistantmisc.WeightErrorType weightErrorStatus) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> changeWeightErrorStatus(weightErrorStatus)));
    }

    private void changeWeightErrorStatus(Assistantmisc.WeightErrorType weightErrorStatus) {
        currentWeightErrorStatus = weightErrorStatus;

        switch (currentWeightErrorStatus) {
            case NOT_ADDED:
            case NOT_SCANNED:
            case REMOVED_HEFT:
            case WRONG_WEIGHT:
            case NOT_STABLE:
            case OVERWEIGHT:
            case NOT_SCANNED_ABUSE:
            case NOT_SCANNED_PAYMENT:
            case SET_QUANTITY:
            case REMOVED:
                weightVerifyStatusIcon.setColor(ACTIVE_ICON_COLOR);
                weightVerifyButton.setEnabled(true);
                weightVerifyButton.addClassName("alert-button");
                break;
            default:
                weightVerifyStatusIcon.setColor(INACTIVE_ICON_COLOR);
                weightVerifyButton.setEnabled(false);
                weightVerifyButton.removeClassName("alert-button");
        }

        changeScoCashStatusColor(getCurrentStatusColor());
    }

    public void changeAgeVerifyStatusAsync(Assistantevents.AgeVerify ageVerify) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> changeAgeVerifyStatus(ageVerify)));
    }

    public void changeScoCashStatusAsync(Assistantevents.PosStatus posStatus) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> changeScoCashStatus(posStatus)));
    }

    public void changeVisualVerifyStatusAsync(VerifyStatus verifyStatus) {
        getUI().ifPresent(ui ->
                ui.access((Command) () -> changeVisualVerifyStatus(verifyStatus)));
    }

    private void changeVisualVerifyStatus(VerifyStatus verifyStatus) {
        currentVisualVerifyStatus = verifyStatus;

        switch (currentVisualVerifyStatus) {
            case ERROR:
            case WARNING:
                visualVerifyIcon.setColor(ACTIVE_ICON_COLOR);

                String firstPartOfMessage = currentVisualVerifyStatus == VerifyStatus.ERROR ?
                        "Требуется" : "Скоро потребуется";
                visualVerifyIcon.getElement()
                        .setAttribute("title", String.format("%s визуальная проверка", firstPartOfMessage));
                break;
            default:
                visualVerifyIcon.setColor(INACTIVE_ICON_COLOR);
        }

        changeScoCashStatusColor(getCurrentStatusColor());
    }

    private Color getCurrentStatusColor() {
        Assistantmisc.VerifyStatus status = currentAgeVerifyStatus.getStatus();
        if (status == VerifyStatus.ERROR
                || currentVisualVerifyStatus == VerifyStatus.ERROR
                || isWeightErrorPresent()
                || currentPosStatus.getStatus() == Assistantevents.PosStatus.Status.LOCKED
                || currentPosStatus.getStatus() == Assistantevents.PosStatus.Status.UNRECOGNIZED) { // Если хоть одна проверка с ошибкой
            return Color.RED;
        } else if (status == VerifyStatus.WARNING
                || currentVisualVerifyStatus == VerifyStatus.WARNING) { // Если хоть одна проверка "Скоро будет" и еще нет ошибок
            return Color.YELLOW;
        }
        return currentPosStatus.getStatus() == Assistantevents.PosStatus.Status.OFFLINE ? Color.GREY : Color.GREEN;
    }

    private boolean isWeightErrorPresent() {
      return currentWeightErrorStatus != Assistantmisc.WeightErrorType.NONE;
    }

    private void changeScoCashStatusColor(Color color) {
        availableIcon.setColor(color.getValue());

        root.setClassName(String.format("cashFrame-%s", color.toString().toLowerCase(Locale.ROOT)));
        cashNameLbl.getStyle()
                .set("color", color == Color.GREY ? color.getValue() : "black");
    }

    public enum Color {
        RED("#dd2c00"),
        GREEN("#16a51b"),
        YELLOW("#ffd600"),
        GREY("#d3d3d3");

        private final String value;

        Color(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
