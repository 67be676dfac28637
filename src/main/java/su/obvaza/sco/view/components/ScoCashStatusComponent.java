/*
 * Shows one self-checkout cash desk as a tile built on a client template, and keeps that tile in
 * step with status events and status responses. Incoming data arrives through the public async
 * methods, which are run on the UI via runAsync. That data sets currentPosStatus and currentCheck
 * and fills the verifyProperties map, and each of these is pushed to the template as element
 * properties. resetActionLayout rebuilds the action area for the current status, and
 * calculateVerificationStatus decides from the verify flags whether the confirm footer is shown.
 * Some properties, such as current_status, error_message and loyalty_error, are written and then
 * read back from the element by later steps, so the order of calls matters. Tiles in the same
 * parent can be swapped by drag and drop, a video dialog can be opened, and client-callable
 * methods send confirmations through the gRPC service.
 */
package su.obvaza.sco.view.components;

import assistant.Assistantevents;
import assistant.Assistantmethods;
import assistant.Assistantmethods.InfoResponse;
import assistant.Assistantmethods.StatusResponse;
import assistant.Assistantmisc;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.card.Card;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.dnd.DragEndEvent;
import com.vaadin.flow.component.dnd.DragSource;
import com.vaadin.flow.component.dnd.DragStartEvent;
import com.vaadin.flow.component.dnd.DropEffect;
import com.vaadin.flow.component.dnd.DropEvent;
import com.vaadin.flow.component.dnd.DropTarget;
import com.vaadin.flow.component.dnd.EffectAllowed;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.shared.Registration;
import com.vaadin.flow.theme.lumo.LumoIcon;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.vaadin.addons.componentfactory.spinner.Spinner;

import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.Position;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.domain.ScoInfoStatus;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.domain.StatusColor;
import su.obvaza.sco.domain.VerifyStatus;
import su.obvaza.sco.domain.mapper.AssistantCheckToDomainCheckMapper;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.roles.UserRoleUtils;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.RtspToHlsRestreamService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.context.AuditContextHolder;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AdditionalStatusEvent.AdditionalStatusType;
import su.obvaza.sco.service.events.AdditionalStatusEvent.SourceType;
import su.obvaza.sco.util.IslandUtils;
import su.obvaza.sco.util.WeightErrorUtils;
import su.obvaza.sco.view.control.DocumentInfoDialog;
import su.obvaza.sco.view.eventbus.CashState;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.permission.RestrictionField;

import static assistant.Assistantevents.Check.Status.FORMING;
import static java.util.Collections.emptyList;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static org.apache.commons.lang3.StringUtils.defaultIfEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static su.obvaza.sco.domain.ScoStatus.MESSAGE_TO_CONSULTANT;
import static su.obvaza.sco.domain.ScoStatus.PAYMENT;
import static su.obvaza.sco.domain.ScoStatus.PAYMENT_ERROR;
import static su.obvaza.sco.domain.ScoStatus.PURCHASE;
import static su.obvaza.sco.domain.ScoStatus.SCO_ERROR;
import static su.obvaza.sco.roles.Role.ROLE_ADMIN;
import static su.obvaza.sco.roles.Role.ROLE_ANONYMOUS_SCO;
import static su.obvaza.sco.roles.Role.ROLE_ONLY_VIEW;
import static su.obvaza.sco.roles.Role.ROLE_SERVICE;
import static su.obvaza.sco.service.events.AdditionalStatusEvent.SourceType.LOYALTY;

@Tag("sco-cash-status")
@JsModule("./views/sco-cash-status-component.ts")
@CssImport(value = "./themes/myapp/spinner.css", themeFor = "vcf-spinner")
@CssImport(value = "./themes/myapp/dialog-theme.css", themeFor = "vaadin-dialog-overlay")
@NpmPackage(value = "on-property-change", version = "^2.1.5")
public class ScoCashStatusComponent extends LitTemplate implements AsyncAccessUI {

    /**
     * SVG sprite that getIconByCashStatus reads icons from, using names of the form "cash_" plus
     * the lower-case status name.
     */
    private static final String ICONSET_PATH = "icons/cash-status-iconset.svg";
    /**
     * Statuses treated as errors; updateByStatusResponse skips the check refresh for them, so the
     * error layout is not replaced by the purchase layout.
     */
    private static final Set<ScoStatus> ERROR_STATES = EnumSet.of(SCO_ERROR, PAYMENT_ERROR, MESSAGE_TO_CONSULTANT);

    /**
     * Verification flags keyed by the same names as the client properties. Any true value means
     * the check needs confirmation, and confirmAll empties the map.
     */
    private final Map<String, Boolean> verifyProperties = new ConcurrentHashMap<>();
    private final ScoCashGrpcService scoCashGrpcService;
    private final AssistantCheckToDomainCheckMapper mapper;

    @Id
    private Card cashFrameRoot;
    @Id
    private VerticalLayout actionLayout;
    @Id
    private Button rtspStream;
    @Id
    private Div acceptAllPosition;
    @Id
    @RestrictionField(hide = ROLE_ONLY_VIEW, disable = ROLE_ONLY_VIEW)
    private Button acceptLoyaltyErrorBtn;
    @Id
    @RestrictionField(hide = {ROLE_ADMIN, ROLE_SERVICE, ROLE_ANONYMOUS_SCO})
    private HorizontalLayout messageLayout;
    private final DocumentInfoDialog infoDialog;

    /**
     * Last check mapped to the domain type; it is null until the first check or status response
     * arrives, and the footer logic and the click listener both allow for that.
     */
    private Check currentCheck;
    /**
     * Handle of the current click listener on actionLayout. It is removed before a new one is
     * added, so listeners do not pile up across status responses.
     */
    private Registration actionLayoutClick;
    /**
     * Written from many paths; resetActionLayout always stores the status it renders, so this
     * field follows the last layout built.
     */
    @Getter
    private ScoStatus currentPosStatus;
    private final DragSource<Card> cashFrameDragSource;
    @Getter
    private final ScoCash scoCash;
    private final String sessionUserName;

    private final RtspToHlsRestreamService restreamService;
    private final AuditService auditService;
    private final Div paymentCountDiv = new Div();
    /**
     * Id sent back by confirmErrorMessage; it is the empty string when no loyalty error is
     * pending.
     */
    private String loyaltyErrorId;

    /**
     * Read once in the constructor; later property changes do not affect confirmAll.
     */
    private final boolean isWeightVerifyEnabled;
    @Id
    private MaxVerificationBadge maxMessengerBadge;
    @Id
    private Div scoCashFooter;
    @Id
    private Div helpContainer;

    /**
     * Construction order matters: updateByStatusResponse(null, null) takes its fallback branch,
     * marking the tile as empty_cash when the name is null and showing OFFLINE otherwise, and then
     * resetActionLayout(LOADING) replaces the action area with a spinner in both cases.
     */
    public ScoCashStatusComponent(final ScoCashGrpcService scoCashGrpcService, final PropertyService propertyService,
                                  final ScoCash scoCash, final DocumentInfoDialog infoDialog,
                                  final AssistantCheckToDomainCheckMapper mapper, final String sessionUserName,
                                  final RtspToHlsRestreamService hlsRestreamService, final AuditService auditService) {
        this.scoCashGrpcService = scoCashGrpcService;
        this.scoCash = scoCash;
        this.mapper = mapper;
        // The drag source starts as not draggable; setDraggable switches it on.
        this.cashFrameDragSource = DragSource.configure(cashFrameRoot, false);
        this.sessionUserName = sessionUserName;
        this.restreamService = hlsRestreamService;
        this.auditService = auditService;

        cashFrameDragSource.setEffectAllowed(EffectAllowed.MOVE);
        cashFrameDragSource.addDragStartListener(this::cashFrameDragSourceDragStartListener);
        cashFrameDragSource.addDragEndListener(this::cashFrameDragSourceDragEndListener);

        // Every tile accepts drops, so any tile can be the target of a swap.
        DropTarget<Card> dropTarget = DropTarget.configure(cashFrameRoot, true);
        dropTarget.setDropEffect(DropEffect.MOVE);
        dropTarget.addDropListener(this::dropTargetListener);

        // Сбрасываем признак проверки возраста для этой кассы
        if (scoCash.getParentId() != null) {
            // Runs only when the cash has a parent id; it rewrites the shared CashState for this
            // cash with the age-verify flag set to false.
            SignalUtil.updateCashState(scoCash.getParentId(), scoCash.getId(), IslandUtils.getIslandId(scoCash),
                    state -> state.withAgeVerify(false));
        }
        updateByStatusResponse(null, null);

        // A null or empty name becomes the empty string, so the template never gets a null name.
        setProperty("cash_name", defaultIfEmpty(scoCash.getName(), ""));
        setProperty("loyalty_dialog_allowed", propertyService.getConfirmAcceptLoyalty());
        setProperty("confirm_dialog_allowed", propertyService.getConfirmAcceptError());
        setProperty("loyalty_dialog_allowed", propertyService.getConfirmAcceptLoyalty());
        // BooleanUtils.isTrue turns a null setting into false.
        isWeightVerifyEnabled = BooleanUtils.isTrue(propertyService.getWeightVerifyEnabled());

        resetActionLayout(ScoStatus.LOADING);

        this.infoDialog = infoDialog;
        paymentCountDiv.setId("paymentCountDiv");
        paymentCountDiv.setVisible(false);
        addClassNames("flex", "justify-center", "w-full");
        // The verify buttons get the cash id and the session user name so they can call the
        // service for this cash.
        acceptAllPosition.add(new VerifyButtonsLayout(scoCashGrpcService, propertyService,
                auditService, scoCash.getId(), sessionUserName));
        // True when the current user has the view-only role; the template reads it.
        setProperty("only_view_role", UserRoleUtils.hasAnyRoles(Collections.singletonList(Role.ROLE_ONLY_VIEW)));

        // The help badge is added but hidden.
        HelpLayout helpLayout = new HelpLayout(scoCash.getId());
        helpLayout.addClassName("badge");
        helpContainer.add(helpLayout);
        helpContainer.setVisible(false);
    }

    private static boolean isNotErrorStatus(final ScoStatus status) {
        return !ERROR_STATES.contains(status);
    }

    /**
     * Badge and footer are hidden on every attach and shown again only by
     * calculateFooterVisibility. The click listener is added on the first attach only, so
     * reattaching does not add another one.
     */
    @Override
    protected void onAttach(final AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        maxMessengerBadge.setVisible(false);
        scoCashFooter.setVisible(false);
        if (!attachEvent.isInitialAttach()) {
            return;
        }
        rtspStream.addClickListener(click -> {
            // плеер открываем только если компонент прикреплён к родителю
            getParent().ifPresent(p -> {
                Dialog videoPlayerDialog = setupVideoStreamDialog(scoCash);
                videoPlayerDialog.open();
            });
        });
    }

    /**
     * Unpacks the event and applies it through changeAdditionStatus on this component's UI; the
     * second action passed to runAsync does nothing.
     */
    public void changeAdditionalStatusAsync(final AdditionalStatusEvent additionalStatusEvent) {
        runAsync(getUI(), () ->
                        changeAdditionStatus(additionalStatusEvent.getErrorText(), additionalStatusEvent.getSourceType(),
                                additionalStatusEvent.getStatusType(), additionalStatusEvent.getErrorId()),
                SerializableRunnables::doNothing);
    }

    /**
     * Acts only for ERROR; any other type just recomputes the verification state. Trace: a LOYALTY
     * error with text stores errorId and shows MESSAGE_TO_CONSULTANT; other sources with text show
     * SCO_ERROR unless the status is PAYMENT_ERROR; empty text turns PAYMENT_ERROR back into
     * PAYMENT and otherwise redraws the current status.
     */
    private void changeAdditionStatus(final String additionalStatus, final SourceType sourceType,
                                      final AdditionalStatusType additionalStatusType, final String errorId) {

        if (additionalStatusType == AdditionalStatusType.ERROR) {
            // loyalty_error is cleared first; getScoLoyaltyErrorLayout sets it to true again when
            // the loyalty branch is taken.
            setProperty("loyalty_error", false);
            loyaltyErrorId = "";
            if (isNotEmpty(additionalStatus)) {
                // error_message keeps its last value when the text is empty; addErrorText shows it
                // only under SCO_ERROR.
                setProperty("error_message", additionalStatus);
                if (sourceType == LOYALTY) {
                    loyaltyErrorId = errorId;
                    resetActionLayout(MESSAGE_TO_CONSULTANT);
                } else if (!Objects.equals(PAYMENT_ERROR, currentPosStatus)) {
                    resetActionLayout(SCO_ERROR);
                }
            } else {
                resetActionLayout(Objects.equals(PAYMENT_ERROR, currentPosStatus) ? PAYMENT : currentPosStatus);
            }
        }
        calculateVerificationStatus();
    }

    /**
     * FORMING maps to PURCHASE and every other status maps by name. Enum.valueOf throws
     * IllegalArgumentException when ScoStatus has no constant of that name.
     */
    public void setCheck(final Assistantevents.Check check) {
        runAsync(getUI(), () -> {
            currentPosStatus = check.getStatus() == Assistantevents.Check.Status.FORMING ? ScoStatus.PURCHASE :
                    ScoStatus.valueOf(check.getStatus().name());
            updateCheckProperties(check);
            updateCheckInfo(check);
        }, SerializableRunnables::doNothing);
    }

    private void changeScoCashStatus(final Assistantevents.PosStatus posStatus) {
        // A null status becomes UNRECOGNIZED; otherwise the status is mapped by name, as in
        // setCheck.
        currentPosStatus = isNull(posStatus) ? ScoStatus.UNRECOGNIZED : ScoStatus.valueOf(posStatus.getStatus().name()
        );
        setProperty("current_status", currentPosStatus.name());
        resetActionLayout(currentPosStatus);
        calculateVerificationStatus();
    }

    /**
     * The check's own status replaces currentPosStatus only while that is PURCHASE. For example, a
     * FORMING check keeps PURCHASE, while a PAYMENT tile stays PAYMENT whatever the check says.
     */
    private void updateCheckInfo(final Assistantevents.Check currentCheck) {
        this.currentCheck = mapper.toDomain(currentCheck);
        final ScoStatus checkStatus = (FORMING.equals(currentCheck.getStatus())) ? ScoStatus.PURCHASE :
                ScoStatus.valueOf(currentCheck.getStatus().name());
        currentPosStatus = PURCHASE.equals(currentPosStatus) ? checkStatus : currentPosStatus;
        resetActionLayout(currentPosStatus);
        calculateVerificationStatus();
    }

    /**
     * Maps the check and replaces all five verify flags with what the check reports.
     */
    private void updateCheckProperties(final Assistantevents.Check currentCheck) {
        this.currentCheck = mapper.toDomain(currentCheck);
        updateVerifyProperties(this.currentCheck);
    }

    /**
     * The order of steps matters: the POS status redraws the layout first, and the error call may
     * then replace it with an error or loyalty layout. The HELP call only recomputes the
     * verification state. The visual, discount and customer-edit flags are set last, from the
     * response's own check.
     */
    private void updateVerifyProperties(final Assistantmethods.StatusResponse response) {
        Check check = mapper.toDomain(response.getCheck());
        changeScoCashStatus(response.getPosStatus());
        changeAgeVerifyStatus(response.getAgeVerify());
        changeWeightErrorStatus(response.getWeightError().getType());
        // Maps by name, so a source with no matching SourceType constant throws
        // IllegalArgumentException.
        SourceType sourceType = SourceType
                .valueOf(response.getError().getSource().name());
        changeAdditionStatus(response.getError().getText(), sourceType,
                AdditionalStatusType.ERROR, response.getError().getId());
        changeAdditionStatus(response.getHelp().getNeedHelp() ? "Нужна помощь специалиста" : "",
                SourceType.UNDEFINED, AdditionalStatusType.HELP, response.getError().getId());
        updateVerificationStatus("visual_verify_needed", response.getVisualVerify().getStatus());
        updateVerifyProperties("discount_verify_needed", check.needDiscountVerify());
        updateVerifyProperties("customer_edit_verify_needed", check.needCustomerEditVerify());
        changeBorderColorAsync(response.getStatusColor().getColor());
        paymentErrorAsync(response.getPaymentError());
        calculateVerificationStatus();
    }

    /**
     * Replaces the shared CashState for this cash. The verify flags come from the check, with
     * weight also set by a weight error that needs confirmation; the message-to-consultant, help
     * and SCO-error flags are copied from the previous state.
     */
    private void updateSignal(final Assistantmethods.StatusResponse response) {
        Check check = mapper.toDomain(response.getCheck());
        SignalUtil.updateCashState(scoCash.getParentId(), scoCash.getId(), IslandUtils.getIslandId(scoCash),
                state -> {
                    var ageVerify = check.needAgeVerify();
                    var weightVerify = check.needWeightVerify()
                            || isWeightError(response.getWeightError().getType());
                    var visualVerify = check.needVisualVerify();
                    var checkDiscount = check.needDiscountVerify();
                    var checkCustomerEdit = check.needCustomerEditVerify();
                    var messageToConsultant = state.messageToConsultant();
                    var helpRequired = state.helpNeeded();
                    var scoError = state.scoError();
                    return new CashState(ageVerify, weightVerify, visualVerify, checkDiscount, checkCustomerEdit,
                            messageToConsultant, helpRequired, scoError, check.ageVerifiedWithMaxMessenger());
                });
    }

    /**
     * Writes all five keys at once, so flags left over from an earlier check are overwritten.
     */
    private void updateVerifyProperties(final Check check) {
        final boolean ageVerifyNeeded = check.needAgeVerify();
        final boolean weightVerifyNeeded = check.needWeightVerify();
        final boolean visualVerifyNeeded = check.needVisualVerify();
        final boolean discVerifyNeeded = check.needDiscountVerify();
        final boolean customerEditVerify = check.needCustomerEditVerify();

        verifyProperties.put("visual_verify_needed", visualVerifyNeeded);
        verifyProperties.put("age_verify_needed", ageVerifyNeeded);
        verifyProperties.put("weight_verify_needed", weightVerifyNeeded);
        verifyProperties.put("discount_verify_needed", discVerifyNeeded);
        verifyProperties.put("customer_edit_verify_needed", customerEditVerify);
        calculateVerificationStatus();
    }

    /**
     * Changes one flag and recomputes the footer right away.
     */
    private void updateVerifyProperties(final String prop, final boolean value) {
        verifyProperties.put(prop, value);
        calculateVerificationStatus();
    }

    /**
     * Example: with age false and weight true, containsValue(true) gives true, every flag is
     * pushed to the element, and check_need_to_be_confirmed becomes true.
     */
    private void calculateVerificationStatus() {
        final boolean needConfirm = verifyProperties.containsValue(true);
        verifyProperties.forEach(this::setProperty);
        setProperty("check_need_to_be_confirmed", needConfirm);
        calculateFooterVisibility(needConfirm);
    }

    /**
     * && binds tighter than ||, so the footer shows when the status is PURCHASE and the check
     * needs confirmation, has a help status or was age-verified through the messenger, or on its
     * own when a loyalty error is pending under MESSAGE_TO_CONSULTANT. Example: PAYMENT with a
     * flag set and no loyalty error keeps the footer hidden.
     */
    private void calculateFooterVisibility(final boolean needConfirmCheck) {
        boolean ageVerifiedWithMaxMessenger = Optional.ofNullable(currentCheck).map(Check::ageVerifiedWithMaxMessenger)
                .orElse(false);
        final boolean checkVerifyCondition = needConfirmCheck || SignalUtil.hasHelpStatus(scoCash.getId())
                || ageVerifiedWithMaxMessenger;
        final boolean loyaltyVerifyCondition =
                Boolean.parseBoolean(getElement().getProperty("loyalty_error"))
                        && MESSAGE_TO_CONSULTANT.equals(currentPosStatus);
        final boolean footerVisible =
                PURCHASE.equals(currentPosStatus) && checkVerifyCondition || loyaltyVerifyCondition;
        maxMessengerBadge.setVisible(footerVisible && ageVerifiedWithMaxMessenger);
        scoCashFooter.setVisible(footerVisible);
        if (footerVisible) {
            cashFrameRoot.removeClassName("hide-footer");
        } else {
            cashFrameRoot.addClassName("hide-footer");
        }
    }

    /**
     * The video button shows only when the status is not OFFLINE and an RTSP URL is present. The
     * payment counter is hidden each time, and paymentError shows the count again.
     */
    private void resetActionLayout(final ScoStatus status) {
        currentPosStatus = status;
        rtspStream.setVisible(
                !Objects.equals(ScoStatus.OFFLINE, status) && StringUtils.isNotEmpty(scoCash.getRtspUrl())
        );
        paymentCountDiv.setVisible(false);
        setProperty("current_status", status.name());
        refillActionLayout(getComponentByCashStatus(status));
    }

    /**
     * check_need_to_be_confirmed is reset to false here and stays false until the next
     * calculateVerificationStatus call.
     */
    private void refillActionLayout(final Component component) {
        setProperty("check_need_to_be_confirmed", false);
        actionLayout.removeAll();
        actionLayout.add(component);
        addErrorText();
    }

    /**
     * Reads current_status back from the element after the new component is built, so it sees the
     * CLOSED value that getCheckPositionLayout may have written.
     */
    private void addErrorText() {
        final ScoStatus status = ScoStatus.valueOf(getElement().getProperty("current_status"));
        final String errorMessage = getElement().getProperty("error_message");
        if (status == SCO_ERROR && isNotEmpty(errorMessage)) {
            HorizontalLayout errorMessageLayout = new HorizontalLayout();
            errorMessageLayout.add(new Span(errorMessage));
            errorMessageLayout.setId("errorMessageLayout");
            actionLayout.add(errorMessageLayout);
        }
    }

    /**
     * The async wrappers from here to paymentErrorAsync all run their work through
     * runBackgroundTask on this component's UI.
     */
    public void changeWeightErrorStatusAsync(final Assistantmisc.WeightErrorType weightErrorStatus) {
        runBackgroundTask(() -> changeWeightErrorStatus(weightErrorStatus));
    }

    public void changeAgeVerifyStatusAsync(final Assistantevents.AgeVerify ageVerify) {
        runBackgroundTask(() -> changeAgeVerifyStatus(ageVerify));
    }

    public void changeScoCashStatusAsync(final Assistantevents.PosStatus posStatus) {
        runBackgroundTask(() -> changeScoCashStatus(posStatus));
    }

    public void changeBorderColorAsync(final Assistantevents.StatusColor.Color statusColor) {
        runBackgroundTask(() -> changeBorderColor(statusColor));
    }

    public void changeVisualVerifyStatusAsync(final Assistantmisc.VerifyStatus verifyStatus) {
        runBackgroundTask(() -> updateVerificationStatus("visual_verify_needed", verifyStatus));
    }

    public void changeDiscVerifyStatusAsync(final Assistantmisc.VerifyStatus verifyStatus) {
        runBackgroundTask(() -> updateVerificationStatus("discount_verify_needed", verifyStatus));
    }

    public void changeCustomerEditVerifyStatusAsync(final Assistantmisc.VerifyStatus verifyStatus) {
        runBackgroundTask(() -> updateVerificationStatus("customer_edit_verify_needed", verifyStatus));
    }

    public void paymentErrorAsync(final Assistantevents.PaymentError paymentError) {
        runBackgroundTask(() -> paymentError(paymentError));
    }

    public void setDraggable(final boolean draggable) {
        cashFrameDragSource.setDraggable(draggable);
    }

    public void addStyle(final String... classNames) {
        cashFrameRoot.addClassNames(classNames);
    }

    public void removeStyle(final String... classNames) {
        cashFrameRoot.removeClassNames(classNames);
    }

    /**
     * True once updateByStatusResponse has marked the tile as having no named cash.
     */
    public boolean isEmptyCashFrame() {
        return cashFrameRoot.hasClassName("empty_cash");
    }

    /**
     * A POS desk always shows RMK. An SCO desk with a response gets a full refresh. Anything else,
     * including a null posType, falls through to the empty-tile or OFFLINE branches.
     */
    public void updateByStatusResponse(final InfoResponse.PosType posType, final StatusResponse statusResponse) {
        if (InfoResponse.PosType.POS == posType) {
            resetActionLayout(ScoStatus.RMK);
            return;
        }
        if (statusResponse != null && InfoResponse.PosType.SCO.equals(posType)) {
            // The status is set before the error test, because the later steps read
            // currentPosStatus.
            currentPosStatus = ScoStatus.valueOf(statusResponse.getPosStatus().getStatus().name());
            final boolean notErrorStatus = isNotErrorStatus(currentPosStatus);
            if (notErrorStatus) {
                updateCheckProperties(statusResponse.getCheck());
            }
            // Runs for error states too, so error text and verify flags still arrive when the
            // check refresh is skipped.
            updateVerifyProperties(statusResponse);
            // Updates the shared signal state after the local flags.
            updateSignal(statusResponse);
            if (notErrorStatus) {
                updateCheckInfo(statusResponse.getCheck());
            }

            if (actionLayoutClick != null) {
                actionLayoutClick.remove();
            }
            actionLayoutClick = actionLayout.addClickListener(click -> {
                // The info dialog opens only for a purchase whose check has at least one position;
                // clicks in any other state do nothing.
                if (currentPosStatus != null && currentPosStatus == PURCHASE && currentCheck != null &&
                        currentCheck.getPositionsCount() > 0) {
                    final ScoInfoStatus scoInfo = new ScoInfoStatus(scoCash.getId(),
                            currentCheck, currentPosStatus,
                            verifyProperties.getOrDefault("weight_verify_needed", false));

                    infoDialog.show(scoCash.getId(), scoCash.getName(), scoInfo);
                }
            });
        } else if (scoCash.getName() == null) {
            cashFrameRoot.getStyle().set("border", "none");
            cashFrameRoot.addClassName("empty_cash");
            cashFrameRoot.getElement().setProperty("draggable", false);
        } else {
            resetActionLayout(ScoStatus.OFFLINE);
        }
    }

    private Component getComponentByCashStatus(final ScoStatus scoStatus) {
        return switch (scoStatus) {
            // A null status falls back to the UNRECOGNIZED icon instead of throwing.
            case null -> getIconByCashStatus(ScoStatus.UNRECOGNIZED);
            case PURCHASE -> getCheckPositionLayout();
            case LOADING -> getSpinner();
            case MESSAGE_TO_CONSULTANT -> getScoLoyaltyErrorLayout();
            default -> getIconByCashStatus(scoStatus);
        };
    }

    private static VerticalLayout getIconByCashStatus(final ScoStatus scoStatus) {
        // Example: OFFLINE asks for "cash_offline"; when the icon has an empty src the code falls
        // back to "cash_idle". The caption comes from the status's getStatus text.
        SvgIcon icon = new SvgIcon(ICONSET_PATH, "cash_" + scoStatus.name().toLowerCase());
        if (StringUtils.isEmpty(icon.getSrc())) {
            icon = new SvgIcon(ICONSET_PATH, "cash_idle");
        }
        VerticalLayout res = new VerticalLayout(icon, new Span(scoStatus.getStatus()));
        res.getStyle().set("max-height", "110px");
        res.getStyle().set("margin-top", "0.5rem");
        return res;
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private VerticalLayout getCheckPositionLayout() {
        List<Position> firstFivePositions = isNull(currentCheck) ? emptyList() :
                currentCheck.getPositionsList().stream()
                        .sorted(Comparator.comparing(Position::getNumber).reversed())
                        .limit(5)
                        .toList();
        getElement().setProperty("active_purchase", CollectionUtils.isNotEmpty(firstFivePositions));
        if (CollectionUtils.isEmpty(firstFivePositions)) {
            setProperty("current_status", ScoStatus.CLOSED.name());
            return getIconByCashStatus(ScoStatus.CLOSED);
        }
        currentPosStatus = PURCHASE;
        setProperty("current_status", ScoStatus.PURCHASE.name());
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.setId("positionList");
        firstFivePositions.forEach(position -> {
            // The first, that is the newest, position gets the purchase icon and the rest get a
            // dot.
            SvgIcon svgIcon = new SvgIcon("themes/myapp/icons/"
                    + (firstFivePositions.indexOf(position) == 0 ? "purchase.svg" : "dot.svg")
            );
            verticalLayout.add(new HorizontalLayout(svgIcon, new Span(position.getName())));
        });
        return verticalLayout;
    }

    private static Component getSpinner() {
        Spinner spinner = new Spinner();
        VerticalLayout spinnerLayout = new VerticalLayout();
        spinnerLayout.setSizeFull();
        spinnerLayout.add(spinner);
        return spinnerLayout;
    }

    /**
     * Sets loyalty_error to true as a side effect, which calculateFooterVisibility uses. The shown
     * text is the error_message already stored on the element.
     */
    private VerticalLayout getScoLoyaltyErrorLayout() {
        setProperty("loyalty_error", true);
        final SvgIcon svgIcon = new SvgIcon("themes/myapp/icons/exclamation-circle.svg");
        final String errorMessage = getElement().getProperty("error_message");
        VerticalLayout verticalLayout = new VerticalLayout(new Span(errorMessage));
        verticalLayout.setId("loyaltyErrorMessageLayout");
        HorizontalLayout horizontalLayout = new HorizontalLayout(svgIcon, verticalLayout);
        horizontalLayout.setId("loyaltyErrorLayout");
        return new VerticalLayout(horizontalLayout);
    }

    /**
     * Uses the given UI instead of getUI, so a caller can update a tile through a UI it already
     * holds.
     */
    public void asyncUpdateByStatusResponse(final UI ui, final InfoResponse.PosType posType,
                                            final StatusResponse statusResponse) {
        runAsync(Optional.of(ui),
                () -> updateByStatusResponse(posType, statusResponse),
                SerializableRunnables.doNothing());
    }

    /**
     * Every sibling is cast to ScoCashStatusComponent, so the parent must hold only such tiles.
     */
    private void cashFrameDragSourceDragEndListener(final DragEndEvent<Card> dragEndEvent) {
        getParent().ifPresent(p -> {
            List<Component> children = p.getChildren().toList();
            children.forEach(c -> {
                final var scoCashStatus = (ScoCashStatusComponent) c;
                scoCashStatus.cashFrameRoot.removeClassNames("possible-drop-zone");
            });
        });
    }

    /**
     * Clears the classes left by the last drag and marks every sibling as a possible drop zone.
     */
    private void cashFrameDragSourceDragStartListener(final DragStartEvent<Card> dragStartEvent) {
        getParent().ifPresent(p -> {
            List<Component> children = p.getChildren().toList();
            children.forEach(c -> {
                final var scoCashStatus = (ScoCashStatusComponent) c;
                scoCashStatus.cashFrameRoot.removeClassNames("beginDrag", "dropped");
                scoCashStatus.cashFrameRoot.addClassNames("possible-drop-zone", "grabCursor");
            });
        });
    }

    /**
     * Swaps the source and target tiles within this tile's parent. The cards' parents are the
     * tiles, and both child indices are read before either move.
     */
    private void dropTargetListener(final DropEvent<Card> event) {
        event.getDragSourceComponent().ifPresent(s -> {
            final Card target = event.getComponent();
            final Card source = (Card) s;
            Optional<Component> sourceParent = source.getParent();
            Optional<Component> targetParent = target.getParent();

            if (sourceParent.isPresent() && targetParent.isPresent()) {
                getParent().ifPresent(p -> {
                    int sourceIndex = p.getElement().indexOfChild(sourceParent.get().getElement());
                    int targetIndex = p.getElement().indexOfChild(targetParent.get().getElement());

                    Element element = p.getElement();

                    // Moving forward, the index is raised by one so the source lands past the
                    // target; the second insert uses the target index as changed by the first.
                    element.insertChild(targetIndex > sourceIndex ? ++targetIndex : targetIndex,
                            sourceParent.get().getElement());
                    element.insertChild(sourceIndex > targetIndex ? ++sourceIndex : sourceIndex,
                            targetParent.get().getElement());
                    ((ScoCashStatusComponent) sourceParent.get()).cashFrameRoot
                            .addClassName("dropped");
                });
            }
        });
    }

    /**
     * Routes a task through runAsync on this component's UI, with a second action that does
     * nothing.
     */
    private void runBackgroundTask(final Runnable task) {
        runAsync(getUI(), task, SerializableRunnables::doNothing);
    }

    /**
     * Age check is needed for every status except OK.
     */
    private void changeAgeVerifyStatus(final Assistantevents.AgeVerify ageVerify) {
        final VerifyStatus value = VerifyStatus.from(ageVerify);
        updateVerifyProperties("age_verify_needed", !Objects.equals(VerifyStatus.OK, value));
    }

    private void changeWeightErrorStatus(final Assistantmisc.WeightErrorType weightErrorStatus) {
        // The text property is set only for a non-null type, so a null type raises the flag and
        // leaves the previous text.
        updateVerifyProperties("weight_verify_needed", isWeightError(weightErrorStatus));
        if (nonNull(weightErrorStatus)) {
            setProperty("weight_verify_text", weightErrorStatus.getValueDescriptor().getName());
        }
    }

    /**
     * Any status other than OK marks the key as needing verification.
     */
    private void updateVerificationStatus(final String key, final Assistantmisc.VerifyStatus verifyStatus) {
        final VerifyStatus value = VerifyStatus.from(verifyStatus);
        updateVerifyProperties(key, !Objects.equals(VerifyStatus.OK, value));
    }

    private void changeBorderColor(final Assistantevents.StatusColor.Color statusColor) {
        cashFrameRoot.getStyle().set("border-color", StatusColor.getColor(statusColor));
    }

    /**
     * Acts only during PAYMENT. A critical error switches to the PAYMENT_ERROR layout; otherwise
     * PAYMENT is redrawn and the error count is written as a property.
     */
    private void paymentError(final Assistantevents.PaymentError paymentError) {
        if (currentPosStatus == PAYMENT) {
            if (paymentError.getCritical()) {
                currentPosStatus = PAYMENT_ERROR;
                resetActionLayout(PAYMENT_ERROR);
            } else {
                resetActionLayout(PAYMENT);
                getElement().setProperty("payment_errors_count", paymentError.getCount());
            }
        }
    }

    private void setProperty(final String name, final String value) {
        getElement().setProperty(name, value);
    }

    /**
     * A null Boolean is sent as false.
     */
    private void setProperty(final String name, final Boolean value) {
        getElement().setProperty(name, BooleanUtils.isTrue(value));
    }

    /**
     * Builds a new modal, draggable and resizable dialog on each call, with a close button in the
     * header and an HLS player fed from this cash's RTSP URL.
     */
    private Dialog setupVideoStreamDialog(final ScoCash cash) {
        Dialog videoPlayerDialog = new Dialog();
        videoPlayerDialog.setCloseOnEsc(true);
        videoPlayerDialog.setCloseOnOutsideClick(true);
        videoPlayerDialog.setResizable(true);
        videoPlayerDialog.setModal(true);
        videoPlayerDialog.setDraggable(true);
        Button button = new Button(LumoIcon.CROSS.create());
        button.setId("playerDialogCloseBtn");
        button.addClickListener(click -> videoPlayerDialog.close());
        button.setThemeName("icon");
        Div div = new Div(button);
        div.setId("playerDialogHeaderDiv");
        CustomHlsPlayer player = new CustomHlsPlayer(cash.getId(), cash.getRtspUrl(), restreamService);
        videoPlayerDialog.add(div, player);
        videoPlayerDialog.getThemeNames().addAll(List.of("dialogTheme", "no-padding"));
        return videoPlayerDialog;
    }

    /**
     * The audit action is recorded before the service calls. Weight is verified only when enabled
     * at construction. Clearing the map leaves no flags, so needConfirm stays false until new
     * flags arrive.
     */
    @ClientCallable
    public void confirmAll() {
        runBackgroundTask(() -> {
            AuditContextHolder.putAction(
                    auditService.prepareAction(verifyProperties, verifyStatus -> verifyStatus)
            );
            scoCashGrpcService.verifyAllError(scoCash.getId(), sessionUserName);
            if (isWeightVerifyEnabled) {
                scoCashGrpcService.verifyWeight(scoCash.getId());
            }
            verifyProperties.clear();
        });
    }

    /**
     * Sends the stored loyalty error id, then clears the flag and the id.
     */
    @ClientCallable
    public void confirmErrorMessage() {
        runBackgroundTask(() -> {
            scoCashGrpcService.confirmErrorMessage(scoCash.getId(), sessionUserName, loyaltyErrorId);
            setProperty("loyalty_error", false);
            loyaltyErrorId = "";
        });
    }

    /**
     * A null type and any type that needs confirmation both count as a weight error.
     */
    private static boolean isWeightError(final Assistantmisc.WeightErrorType weightErrorStatus) {
        final VerifyStatus value = isNull(weightErrorStatus)
                || WeightErrorUtils.isNeedConfirmErrorType(weightErrorStatus)
                ? VerifyStatus.ERROR : VerifyStatus.OK;
        return !Objects.equals(VerifyStatus.OK, value);
    }

    /**
     * Each constant carries a hex color string, returned by getValue.
     */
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
