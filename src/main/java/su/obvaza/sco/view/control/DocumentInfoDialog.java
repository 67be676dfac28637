/*
 * Shows the live check of one self-checkout cash desk inside a dialog, and lets an operator
 * confirm verification errors, cancel the whole check, delete positions or change quantities. show
 * stores the cash id and a status snapshot, then opens the dialog; show must run before the dialog
 * attaches, because onAttach reads both values. Attaching subscribes the component to
 * eventManagerService, wires the video panel, checks the desk's certificate and applies the
 * snapshot through updateWithStatus. The @Subscribe handlers update the shared currentCheck,
 * currentStatus and verifyStatusMap. resetStatusLayout and updateVerifyStatus turn that state into
 * template properties and into the component shown in actionLayout, while client-callable methods
 * and grid controls send the operator's decisions through scoCashGrpcService.
 */
package su.obvaza.sco.view.control;

import assistant.Assistantevents;
import assistant.Assistantmisc;

import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.FooterRow;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H2;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.masterdetaillayout.MasterDetailLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.dom.Style;
import com.vaadin.flow.shared.Registration;
import com.vaadin.flow.theme.lumo.LumoIcon;

import jakarta.annotation.security.RolesAllowed;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.addons.componentfactory.spinner.Spinner;

import su.obvaza.sco.domain.Card;
import su.obvaza.sco.domain.Check;
import su.obvaza.sco.domain.CheckStatus;
import su.obvaza.sco.domain.DiffType;
import su.obvaza.sco.domain.Position;
import su.obvaza.sco.domain.RemovedPosition;
import su.obvaza.sco.domain.ScoInfoStatus;
import su.obvaza.sco.domain.ScoStatus;
import su.obvaza.sco.domain.mapper.AssistantCheckToDomainCheckMapper;
import su.obvaza.sco.http.SessionUserStore;
import su.obvaza.sco.roles.Role;
import su.obvaza.sco.roles.UserRoleUtils;
import su.obvaza.sco.service.AuditService;
import su.obvaza.sco.service.EventManagerService;
import su.obvaza.sco.service.PropertyService;
import su.obvaza.sco.service.RtspToHlsRestreamService;
import su.obvaza.sco.service.ScoCashGrpcService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.service.context.AuditContextHolder;
import su.obvaza.sco.service.events.AdditionalStatusEvent;
import su.obvaza.sco.service.events.AgeVerifyEvent;
import su.obvaza.sco.service.events.CheckEvent;
import su.obvaza.sco.service.events.DiscVerifyEvent;
import su.obvaza.sco.service.events.PaymentErrorEvent;
import su.obvaza.sco.service.events.PosStatusEvent;
import su.obvaza.sco.service.events.VerifyCustomerEditEvent;
import su.obvaza.sco.service.events.VisualVerifyEvent;
import su.obvaza.sco.service.events.WeightErrorEvent;
import su.obvaza.sco.view.components.AsyncAccessUI;
import su.obvaza.sco.view.components.CardDetail;
import su.obvaza.sco.view.components.CustomHlsPlayer;
import su.obvaza.sco.view.components.HelpLayout;
import su.obvaza.sco.view.components.MapWithValueChangeListener;
import su.obvaza.sco.view.components.MaxVerificationBadge;
import su.obvaza.sco.view.components.SerializableRunnables;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.permission.ComponentAccessService;
import su.obvaza.sco.view.permission.RestrictionField;
import su.obvaza.sco.view.util.DeviceDetector;

@Tag("document-info-grid")
@JsModule("./views/document-info-grid.ts")
@RolesAllowed({"ROLE_ADMIN", "ROLE_ONLY_VIEW"})
@CssImport(value = "./themes/myapp/document-info-dialog.css", themeFor = "vaadin-dialog-overlay")
@CssImport(value = "./themes/myapp/spinner.css", themeFor = "vcf-spinner")
@CssImport(value = "./themes/myapp/grid-hide-first-footer.css", themeFor = "vaadin-grid")
@CssImport(value = "./themes/myapp/close-dialog-btn.css", themeFor = "vaadin-button")
@CssImport(value = "./themes/myapp/video-details.css", themeFor = "vaadin-details")
@CssImport(value = "./themes/myapp/card-details.css")
@NpmPackage(value = "on-property-change", version = "^2.1.5")
public class DocumentInfoDialog extends LitTemplate implements AsyncAccessUI {
    private static final Logger log = LoggerFactory.getLogger(DocumentInfoDialog.class);
    private static final String ICONSET_PATH = "icons/document-info-iconset.svg";
    // Upper bound for an integer position quantity. It is the NumberField max and the limit in
    // quantityChange's range check, whose error text names the same 1 to 10000 range.
    private static final Integer MAX_GOODS_QUANTITY_PER_POSITION = 10_000;
    private static final String GREEN_COLOR = "var(--basic-green-color)";
    private static final String RED_COLOR = "var(--soft-red-color)";
    // Weight error types that set the weight_verify_needed flag in onWeightErrorUpdate; any other
    // type clears it.
    private static final Set<Assistantmisc.WeightErrorType> weightErrorTypesNeedToBeConfirm = EnumSet.of(
            Assistantmisc.WeightErrorType.REMOVED,
            Assistantmisc.WeightErrorType.NOT_ADDED,
            Assistantmisc.WeightErrorType.WRONG_WEIGHT,
            Assistantmisc.WeightErrorType.NOT_SCANNED
    );
    // Diff types that make getItemIcon show the red exclamation icon, ahead of any weight, age or
    // visual mark.
    private static final EnumSet<DiffType> DIFF_TYPES = EnumSet.of(DiffType.UPDATE, DiffType.REMOVE);
    // While the desk is in one of these statuses, updateCardDetails hides the card pane even when
    // the check has cards.
    private static final Set<ScoStatus> statusesToHideCardInfo =
            EnumSet.of(ScoStatus.OFFLINE, ScoStatus.IDLE, ScoStatus.CLOSED, ScoStatus.LOCKED);
    // Overrides for the five verify flags, keyed by the same names as the template properties. A
    // key absent here makes updateVerifyStatus fall back to the check's own need flag. Its
    // listener, registered in the constructor, re-runs updateVerifyStatus. The map is cleared on
    // detach and when a CLOSED check arrives.
    private final MapWithValueChangeListener<String, Boolean> verifyStatusMap = new MapWithValueChangeListener<>();
    private final MasterDetailLayout masterDetailLayout = new MasterDetailLayout();
    private final CardDetail cardDetail = new CardDetail();
    // Hidden for ROLE_ONLY_VIEW through @RestrictionField; unlike the reject and loyalty buttons,
    // it is not also marked for disabling.
    @Id
    @RestrictionField(
            hide = Role.ROLE_ONLY_VIEW
    )
    private Button acceptAllPositionBtn;
    @Id
    private VerticalLayout actionLayout;
    @Id
    private Details videoDetails;
    @Id
    private H2 title;
    @Id
    private Button cancelButton;
    @Id
    @RestrictionField(
            hide = Role.ROLE_ONLY_VIEW,
            disable = Role.ROLE_ONLY_VIEW
    )
    private Button rejectAllPositionBtn;
    @Id
    private HorizontalLayout infoIconLayout;
    @Id
    @RestrictionField(
            hide = Role.ROLE_ONLY_VIEW,
            disable = Role.ROLE_ONLY_VIEW
    )
    private Button acceptLoyaltyErrorBtn;
    @Id
    private Div helpDiv;
    private final EventManagerService eventManagerService;
    private final ScoCashGrpcService scoCashGrpcService;
    private final CertificateHolderService certificateHolderService;
    private final ScoCashService scoCashService;
    private final PropertyService propertyService;
    private final SessionUserStore sessionUserStore;
    private final AssistantCheckToDomainCheckMapper mapper;
    private final RtspToHlsRestreamService restreamService;
    private final AuditService auditService;
    // Set by show. Check and pos-status events for other cash ids are ignored by comparing against
    // it, and every gRPC call targets it.
    private String cashId;
    // Latest check of the desk, taken from the status snapshot or from each CheckEvent.
    // resetStatusLayout, updateVerifyStatus and most handlers dereference it, so it must be set
    // before they run.
    private Check currentCheck;
    // True when certificateHolderService holds a certificate under the cash id alias. It is read
    // each time a row renders, to enable quantity edits and deletion, and is pushed to the
    // template. It stays false until onAttach finds the cash.
    private boolean isSslConfirmed;
    private Dialog infoDialog;
    // Desk status as last reported by pos-status or payment-error events. resetStatusLayout may
    // display a different status without changing this field.
    private ScoStatus currentStatus;
    private final Grid<Position> positionGrid;
    private ConfirmDialog stornoPositionDialog;
    // Id of the pending loyalty error; confirmErrorMessage sends it back and then resets it to an
    // empty string.
    private String loyaltyErrorId;
    private DeviceDetector.DeviceType deviceType;
    // Status snapshot passed to show and applied on each attach through updateWithStatus.
    private ScoInfoStatus scoInfo;
    private final HelpLayout helpLayout;
    // Registration of the video opened listener. It is kept so that a repeated attach removes the
    // old listener instead of stacking another.
    private Registration videoDetailsOpened;

    public DocumentInfoDialog(final EventManagerService eventManagerService,
                              final ScoCashGrpcService scoCashGrpcService,
                              final CertificateHolderService certificateHolderService,
                              final ScoCashService scoCashService,
                              final PropertyService propertyService,
                              final SessionUserStore sessionUserStore,
                              final AssistantCheckToDomainCheckMapper mapper,
                              final RtspToHlsRestreamService restreamService,
                              final ComponentAccessService componentAccessService,
                              final AuditService auditService) {
        super();
        this.eventManagerService = eventManagerService;
        this.scoCashGrpcService = scoCashGrpcService;
        this.certificateHolderService = certificateHolderService;
        this.scoCashService = scoCashService;
        this.propertyService = propertyService;
        this.sessionUserStore = sessionUserStore;
        this.mapper = mapper;
        this.restreamService = restreamService;
        this.auditService = auditService;
        // Device type known at construction, possibly null. It decides column visibility and the
        // mobile details renderer below, and device detection in onAttach updates it later.
        deviceType = SignalUtil.getCurrentDeviceInfoSignal().orElse(null);
        positionGrid = new Grid<>(Position.class, false);
        positionGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER, GridVariant.LUMO_COMPACT);
        positionGrid.setId("positionGrid");
        // Name column, rendered by checkPositionRenderer with the status icon and the change text.
        positionGrid.addColumn(checkPositionRenderer())
                .setComparator(Comparator.nullsFirst(Comparator.comparing(Position::getDiffType).reversed()))
                .setSortable(false)
                .setKey("tmcName")
                .setWidth("45%")
                .setHeader("Товар");
        // The role is read once, when the dialog is built. View-only users get the quantity as
        // plain text and an invisible delete button.
        final boolean onlyViewPermissions = UserRoleUtils.hasAnyRoles(Collections.singleton(Role.ROLE_ONLY_VIEW));
        positionGrid
                .addComponentColumn(position -> {
                            if (onlyViewPermissions) return new Span(String.valueOf(position.getQuantity()));
                            // updateQuantityField sets the value before the listener is added, so
                            // filling the field never reaches quantityChange. The enable and
                            // step-button calls below run afterwards and override what
                            // updateQuantityField set: editing needs the certificate and the
                            // position's own permission, and removed rows lose their step buttons.
                            NumberField tempQuantityField = getQuantityField();
                            updateQuantityField(tempQuantityField, position);
                            tempQuantityField.addValueChangeListener(event ->
                                    quantityChange(event, position));
                            tempQuantityField.setMax(MAX_GOODS_QUANTITY_PER_POSITION);
                            tempQuantityField.setEnabled(isSslConfirmed && position.isQuantityChangeAvailable());
                            tempQuantityField.setStepButtonsVisible(position.getDiffType() != DiffType.REMOVE);
                            tempQuantityField.setWidth("100%");
                            tempQuantityField.setMaxWidth("10rem");
                            return tempQuantityField;
                        }
                )
                .setHeader("Количество")
                .setWidth("25%")
                .setTextAlign(ColumnTextAlign.CENTER)
                .setVisible(!Objects.equals(DeviceDetector.DeviceType.MOBILE, deviceType));
        // Sum column; a removed row shows its sum greyed out and disabled.
        positionGrid
                .addComponentColumn(position -> {
                            Div sumDiv = new Div(new Span(String.valueOf(position.getSum())));
                            sumDiv.setEnabled(position.getDiffType() != DiffType.REMOVE);
                            sumDiv.getStyle()
                                    .set("color", position.getDiffType() == DiffType.REMOVE ?
                                            "var(--lumo-disabled-text-color)" :
                                            "var(--lumo-primary-text-color)");
                            return sumDiv;
                        }
                )
                .setTextAlign(ColumnTextAlign.END)
                .setHeader("Стоимость")
                .setKey("sum")
                .setWidth("15%")
                .setVisible(!Objects.equals(DeviceDetector.DeviceType.MOBILE, deviceType));
        // Delete column. When the marked-goods storno property is true, only the certificate
        // matters; otherwise the position must also allow deletion. Example: certificate present,
        // property false and isDeleteAvailable false give a disabled button with
        // trash_disabled.svg.
        Grid.Column<Position> stornoPositonColumn = positionGrid
                .addComponentColumn(position -> {
                            final boolean deleteAvailable = BooleanUtils.isTrue(propertyService.getMarkedGoodsStornoAllowed()) ?
                                    isSslConfirmed :
                                    isSslConfirmed && position.isDeleteAvailable();
                            SvgIcon icon = new SvgIcon("themes/myapp/icons/" + (deleteAvailable ? "trash.svg" : "trash_disabled.svg"));
                            final Button removeBtn = new Button(icon, click -> {
                                // With storno confirmation switched on, the delete goes through a
                                // ConfirmDialog; otherwise removePosition runs at once.
                                if (BooleanUtils.isTrue(propertyService.getConfirmStornoPosition())) {
                                    openConfirmStornoPositionDialog(position);
                                } else {
                                    runAsync(() -> removePosition(position));
                                }
                            });
                            removeBtn.setEnabled(deleteAvailable);
                            // visibility hidden, unlike setVisible, keeps the cell's space, so
                            // removed rows stay aligned with the others.
                            removeBtn.getStyle().set(
                                    "visibility",
                                    position.getDiffType() == DiffType.REMOVE ? "hidden" : "visible"
                            );
                            removeBtn.setId("stornoPositionBtn");
                            if (onlyViewPermissions) {
                                removeBtn.setVisible(false);
                                removeBtn.setEnabled(false);
                            }
                            return removeBtn;
                        }
                )
                .setWidth("15%")
                .setTextAlign(ColumnTextAlign.CENTER)
                .setKey("stornoPositionColumn");
        stornoPositonColumn.setVisible(!Objects.equals(DeviceDetector.DeviceType.MOBILE, deviceType));
        stornoPositonColumn.setId("stornoPositionColumn");
        // Applies the role rules to the whole column, with ROLE_ONLY_VIEW passed in both lists, on
        // top of the per-button hiding above.
        componentAccessService.applyRules(stornoPositonColumn, List.of(Role.ROLE_ONLY_VIEW), List.of(Role.ROLE_ONLY_VIEW));
        // On mobile the quantity, sum and delete columns are hidden. A click on a row opens
        // PositionDetailsLayout, which carries the same controls.
        if (Objects.equals(DeviceDetector.DeviceType.MOBILE, deviceType)) {
            positionGrid.setItemDetailsRenderer(createPositionDetailsRenderer());
            positionGrid.setDetailsVisibleOnClick(true);
        }
        // Two footer rows are added. The first is hidden by the hide-first-footer theme from
        // grid-hide-first-footer.css. The last has its cells joined into one part, which
        // updateFooter fills with the item count and total.
        positionGrid.appendFooterRow();
        FooterRow footer = positionGrid.appendFooterRow();
        footer.join(footer.getCells()).setPartName("position-grid-footer");
        positionGrid.getElement().getThemeList().add("hide-first-footer");
        positionGrid.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT);
        // Every change to the override map recomputes the verify properties sent to the template.
        verifyStatusMap.addMapListener(ev -> updateVerifyStatus());
        Div detailsSummary = new Div(new SvgIcon("themes/myapp/icons/camera.svg"), new Span("Видео"));
        detailsSummary.addClassName("videoDetailsContent");
        videoDetails.setSummary(detailsSummary);
        // The info icon row is shown only to ROLE_ONLY_VIEW users.
        infoIconLayout.setVisible(isVisibleInfoIconLayout());
        masterDetailLayout.setAnimationEnabled(false);
        masterDetailLayout.setMasterMinSize("0px");
        helpLayout = new HelpLayout();
        helpLayout.setClassName("helpLayout");
        helpDiv.add(helpLayout);
    }

    // Builds the name cell from a status icon, the name clamped to two lines with an ellipsis, an
    // optional max-verification badge and a red line of change text. A null diff type counts as
    // ADD. Example: an UPDATE row with previous quantity 2 and quantity 3.0 reads "Изменено
    // количество: 2 ⟶ 3". A REMOVE row is disabled and grey and says the user removed it; other
    // rows get empty text.
    private ComponentRenderer<HorizontalLayout, Position> checkPositionRenderer() {
        return new ComponentRenderer<HorizontalLayout, Position>(position -> {
            SvgIcon tmcIcon = getItemIcon(position);
            HorizontalLayout layout = new HorizontalLayout();
            final DiffType changeType = Optional.ofNullable(position.getDiffType()).orElse(DiffType.ADD);
            final boolean removed = DiffType.REMOVE.equals(changeType);
            final boolean verifiedWithMax = BooleanUtils.isTrue(position.getAgeVerifiedWithMax());
            layout.setEnabled(!removed);
            Span tmcName = new Span(position.getName());
            final String textColor = removed ?
                    "var(--lumo-disabled-text-color)" :
                    "var(--lumo-primary-text-color)";
            tmcName.getStyle()
                    .set("color", textColor)
                    .set("word-break", "break-word")
                    .setFontSize("18px")
                    .setWidth("90%")
                    .setOverflow(Style.Overflow.HIDDEN)
                    .set("text-overflow", "ellipsis")
                    .set("display", "-webkit-box")
                    .set("-webkit-line-clamp", "2")
                    .set("-webkit-box-orient", "vertical");
            final String extendedStatusTxt = switch (changeType) {
                case UPDATE ->
                        String.format("Изменено количество: %s ⟶ %s", position.getPreviousQuantity(), position.getQuantity().intValue());
                case REMOVE -> "Удалено пользователем";
                default -> "";
            };
            final Component extendedStatusComponent = new Span(extendedStatusTxt);
            extendedStatusComponent.getStyle()
                    .setColor(RED_COLOR)
                    .setFontSize("var(--lumo-font-size-s)");
            Div tmcInfo = new Div(tmcName);
            tmcInfo.getStyle().setWidth("100%");
            tmcInfo.getStyle().setDisplay(Style.Display.GRID);
            tmcInfo.setClassName("max-verification-reverse-container");
            layout.add(tmcIcon, tmcInfo);
            layout.getStyle().set("display", "-webkit-box");
            // The badge appears only for rows still in the check that were age-verified with max.
            if (!removed && verifiedWithMax) {
                var maxVerificationBadge = new MaxVerificationBadge();
                maxVerificationBadge.getElement().setAttribute("variant", "reverse");
                tmcInfo.add(maxVerificationBadge);
            }
            tmcInfo.add(extendedStatusComponent);
            return layout;
        });
    }

    // Picks one icon by precedence: changed or removed rows first, then a weight error, then an
    // age limit above zero, then visual verify, and otherwise success. An age icon is green once
    // currentCheck reports the position verified and red before that. The weight and eye branches
    // come out red. Example: a row with both a weight error and minAge 18 shows only the weight
    // icon.
    private SvgIcon getItemIcon(Position position) {
        SvgIcon statusIcon;
        if (DIFF_TYPES.contains(position.getDiffType())) {
            statusIcon = new SvgIcon("themes/myapp/icons/exclamation.svg");
            statusIcon.getStyle().setColor(RED_COLOR);
        } else if (position.getWeightError()) {
            statusIcon = new SvgIcon("themes/myapp/icons/weight.svg");
            statusIcon.getStyle()
                    .setColor(BooleanUtils.isTrue(position.getWeightError()) ?
                            RED_COLOR :
                            GREEN_COLOR);
        } else if (position.getMinAge().intValue() > 0) {
            statusIcon = new SvgIcon("themes/myapp/icons/age.svg");
            statusIcon.getStyle()
                    .setColor(isAgeVerified(position) ? GREEN_COLOR : RED_COLOR);
        } else if (position.getVisualVerify()) {
            statusIcon = new SvgIcon("themes/myapp/icons/eye.svg");
            statusIcon.getStyle()
                    .setColor(BooleanUtils.isTrue(position.getVisualVerify()) ? RED_COLOR : GREEN_COLOR);
        } else {
            statusIcon = new SvgIcon("themes/myapp/icons/success.svg");
        }
        return statusIcon;
    }


    // Delegates to currentCheck, so age icons follow the age stored by onAgeVerifyUpdate.
    private boolean isAgeVerified(Position position) {
        return currentCheck.isAgeVerified(position);
    }

    // Replaces positions marked as removed with the check's removed positions
    private static void joinRemovedPositions(Check check) {
        // Leaves the check untouched when it has no removed positions. Otherwise it drops every
        // REMOVE-marked entry and appends the removed positions at the end, changing the check's
        // own list. Example: [A(ADD), B(REMOVE)] with removed [B'] becomes [A, B']. Entries with a
        // null diff type are kept.
        List<RemovedPosition> removedItems = check.getRemovedPositions();
        if (CollectionUtils.isEmpty(removedItems)) return;
        List<Position> items = check.getPositionsList();
        items.removeIf(p -> p.getDiffType() != null && p.getDiffType().equals(DiffType.REMOVE));
        items.addAll(removedItems);
    }

    @Override
    protected void onAttach(final AttachEvent attachEvent) {
        log.debug("[DocumentInfoUI] onAttach called for cash {}", cashId);
        // Register the UI for receiving messages from Subscribers
        eventManagerService.subscribe(this);
        // Everything that needs the desk record runs only if the cash id is found: the video panel
        // is rebuilt with a fresh player, and the certificate lookup sets isSslConfirmed.
        scoCashService.findCashById(cashId).ifPresent(scoCash -> {
            boolean videoStreamSupported = StringUtils.isNotEmpty(scoCash.getRtspUrl());
            videoDetails.removeAll();
            CustomHlsPlayer player = new CustomHlsPlayer(scoCash.getId(), scoCash.getRtspUrl(), restreamService);
            Div content = new Div();
            videoDetails.add(content);
            if (videoDetailsOpened != null) {
                videoDetailsOpened.remove();
            }
            // The player is in the DOM only while the panel is expanded: it is added on open and
            // removed on close.
            videoDetailsOpened = videoDetails.addOpenedChangeListener(event -> {
                if (event.isOpened()) {
                    content.add(player);
                } else {
                    content.remove(player);
                }
            });
            // Without an RTSP URL the video panel is hidden.
            videoDetails.setVisible(videoStreamSupported);
            videoDetails.getThemeNames().add("videoDetails");
            isSslConfirmed = certificateHolderService.isCertificateExistsByAlies(cashId);
            setProperty("isSslConfirmed", isSslConfirmed);
        });
        // These flags tell the template whether the accept, storno and loyalty actions first ask
        // for confirmation.
        setProperty("confirm_dialog_allowed", propertyService.getConfirmAcceptError());
        setProperty("storno_dialog_allowed", propertyService.getConfirmStornoCheck());
        setProperty("loyalty_dialog_allowed", propertyService.getConfirmAcceptLoyalty());
        // The first callback stores the detected type and arranges the card pane.
        // changeCardDetailLayoutOrientation is passed as the second callback.
        DeviceDetector.detectDevice(UI.getCurrent(), (dt, orientation) -> {
            deviceType = dt;
            afterDeviceDetected(dt, orientation);
        }, this::changeCardDetailLayoutOrientation);
        // The snapshot given to show is applied on every attach; without one, currentCheck stays
        // unset until the first CheckEvent arrives.
        if (scoInfo != null) {
            updateWithStatus(scoInfo);
        }
        helpLayout.setup(cashId);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        log.debug("[DocumentInfoUI] detach called for cash {}", cashId);
        // Clearing the overrides makes a reopened dialog start from the check's own need flags.
        // Closing the details collapses the panel that holds the player.
        verifyStatusMap.clear();
        eventManagerService.unSubscribe(this);
        videoDetails.setOpened(false);
    }

    // Replaces all rows, showing none for a null list, and rebuilds the footer. The renderers run
    // again, so icons, enabled states and fields reflect currentCheck and isSslConfirmed as they
    // are now.
    private void updateGrid(final Check check) {
        final List<Position> positions = check.getPositionsList();
        positionGrid.setItems(CollectionUtils.emptyIfNull(positions));
        updateFooter(check);
    }


    // A null check gives count 0 and sum 0, so the footer can be built before any check arrives.
    private static Component createFooter(final Check check) {
        Span countSpan = new Span(String.valueOf(
                Optional.ofNullable(check)
                        .map(Check::getGoodsQuantity)
                        .orElse(0)
        ));
        HorizontalLayout itemsCountLayout = new HorizontalLayout(new SvgIcon("themes/myapp/icons/basket.svg"), countSpan);
        itemsCountLayout.setId("itemsCountLayout");
        Span totalSumSpan = new Span("Сумма чека " + Optional.ofNullable(check).map(Check::getTotalSum).orElse(BigDecimal.ZERO));
        totalSumSpan.setId("totalSumSpan");
        HorizontalLayout footerLayout = new HorizontalLayout(itemsCountLayout, totalSumSpan);
        footerLayout.setId("footerLayout");
        return footerLayout;
    }

    // Records the audit action, then asks the desk to cancel the position by its number. On
    // success the row is removed from the grid locally, without waiting for the next CheckEvent;
    // on failure only an error is shown. A null position does nothing.
    private void removePosition(final Position position) {
        runAsync(() -> {
            if (position != null) {
                AuditContextHolder.putAction(String.format("Удаление товара \"%s\"", position.getName()));
                final boolean result = scoCashGrpcService.stornoPosition(cashId, sessionUserStore.getUsername(), position.getNumber());
                if (result) {
                    positionGrid.getListDataView().removeItem(position);
                    positionGrid.getDataProvider().refreshAll();
                } else {
                    ErrorNotification.show("Ошибка при удалении позиции");
                }
            }
        });
    }

    @Subscribe
    public void onPosStatusUpdate(final PosStatusEvent posStatusEvent) {
        final String scoCashId = posStatusEvent.getScoCashId();
        if (Objects.equals(scoCashId, cashId)) {
            currentStatus = ScoStatus.valueOf(posStatusEvent.getPosStatus().getStatus().name());
            onPosStatusUpdate(scoCashId, currentStatus);
        }
    }

    // Shared by the event handler and updateWithStatus. It stores the status, redraws the action
    // area and re-evaluates the card pane against that status.
    private void onPosStatusUpdate(final String scoCashId, final ScoStatus posStatus) {
        if (Objects.equals(scoCashId, cashId)) {
            currentStatus = posStatus;
            resetStatusLayout(currentStatus);
            updateCardDetails(currentCheck.getCardsList());
        }
    }

    // Redraws the status-dependent part without changing the currentStatus field. PURCHASE with no
    // positions is shown as CLOSED. The parameter shadows the field, so help visibility follows
    // the status passed in. Example: PURCHASE with 0 positions gives current_status CLOSED,
    // active_purchase false and the cash_closed icon; with 4 positions it shows the grid. Any open
    // storno dialog is closed, and the verify flags are recomputed at the end.
    private void resetStatusLayout(final ScoStatus currentStatus) {
        ScoStatus status = (ScoStatus.PURCHASE.equals(currentStatus) &&
                currentCheck.getPositionsCount() <= 0) ? ScoStatus.CLOSED : currentStatus;
        boolean activePurchase = ScoStatus.PURCHASE.equals(status) && currentCheck.getPositionsCount() > 0;
        boolean visibleHelp = ScoStatus.PURCHASE.equals(currentStatus) && SignalUtil.hasHelpStatus(cashId);
        runAsync(getUI(), () -> {
            helpLayout.setVisible(visibleHelp);
            setProperty("active_purchase", activePurchase);
            getElement().setProperty("current_status", status.name());
            if (stornoPositionDialog != null) {
                stornoPositionDialog.close();
            }
            actionLayout.removeAll();
            actionLayout.add(getComponentByCashStatus(status));
        }, SerializableRunnables::doNothing);
        updateVerifyStatus();
    }

    // Each flag takes its override from verifyStatusMap when one is present and the check's need
    // flag otherwise. check_need_to_be_confirmed is their OR, but only during a purchase that has
    // positions. Example: PURCHASE with 3 positions, no age override, a check needing age verify
    // and a weight override of false give age true and weight false, so the check needs
    // confirmation. The same flags outside PURCHASE leave it false.
    private void updateVerifyStatus() {
        boolean activePurchase = currentStatus == ScoStatus.PURCHASE && currentCheck.getPositionsCount() > 0;

        boolean ageNeedToBeConfirmed = verifyStatusMap.getOrDefault("age_verify_needed", currentCheck.needAgeVerify());
        boolean weightNeedToBeConfirmed = verifyStatusMap.getOrDefault("weight_verify_needed", currentCheck.needWeightVerify());
        boolean visualNeedToBeConfirmed = verifyStatusMap.getOrDefault("visual_verify_needed", currentCheck.needVisualVerify());
        boolean discountNeedToBeConfirmed = verifyStatusMap.getOrDefault("discount_verify_needed", currentCheck.needDiscountVerify());
        boolean customerEditVerify = verifyStatusMap.getOrDefault("customer_edit_verify_needed", currentCheck.needCustomerEditVerify());

        boolean checkNeedToBeConfirmed = activePurchase &&
                (ageNeedToBeConfirmed || weightNeedToBeConfirmed || visualNeedToBeConfirmed
                        || discountNeedToBeConfirmed || customerEditVerify);
        runAsync(getUI(), () -> {
            getElement().setProperty("visual_verify_needed", visualNeedToBeConfirmed);
            getElement().setProperty("age_verify_needed", ageNeedToBeConfirmed);
            getElement().setProperty("weight_verify_needed", weightNeedToBeConfirmed);
            getElement().setProperty("discount_verify_needed", discountNeedToBeConfirmed);
            getElement().setProperty("customer_edit_verify_needed", customerEditVerify);
            getElement().setProperty("check_need_to_be_confirmed", checkNeedToBeConfirmed);
        }, SerializableRunnables::doNothing);
    }

    // Copies the five flags back from the template element into the map before confirmAll uses
    // them. Boolean.valueOf turns a missing or non-"true" property into false. Each put may
    // trigger the map listener and so updateVerifyStatus.
    private void fillVerifyStatusMap() {
        verifyStatusMap.put("visual_verify_needed", Boolean.valueOf(getElement().getProperty("visual_verify_needed")));
        verifyStatusMap.put("age_verify_needed", Boolean.valueOf(getElement().getProperty("age_verify_needed")));
        verifyStatusMap.put("weight_verify_needed", Boolean.valueOf(getElement().getProperty("weight_verify_needed")));
        verifyStatusMap.put("discount_verify_needed", Boolean.valueOf(getElement().getProperty("discount_verify_needed")));
        verifyStatusMap.put("customer_edit_verify_needed", Boolean.valueOf(getElement().getProperty("customer_edit_verify_needed")));
    }


    // Shows the first card only when the list is non-empty, showCardDetails is true, the status is
    // not in statusesToHideCardInfo and the check has positions; otherwise the detail pane is
    // removed. The has-card class on the dialog tracks which case applies, so infoDialog must
    // already exist from show.
    private void updateCardDetails(final List<Card> cards) {
        if (CollectionUtils.isNotEmpty(cards)
                && BooleanUtils.isTrue(propertyService.getShowCardDetails())
                && !statusesToHideCardInfo.contains(currentStatus)
                && currentCheck.getPositionsCount() > 0) {
            runAsync(getUI(), () -> {
                cardDetail.setCard(cards.getFirst());
                cardDetail.setVisible(true);
                masterDetailLayout.setDetail(cardDetail);
                infoDialog.getClassNames().add("has-card");
            }, SerializableRunnables::doNothing);
        } else {
            runAsync(getUI(), () -> {
                cardDetail.setVisible(false);
                masterDetailLayout.setDetail(null);
                infoDialog.getClassNames().remove("has-card");
            }, SerializableRunnables::doNothing);
        }
    }

    @Subscribe
    public void onCheckUpdate(final CheckEvent event) {
        String scoCashId = event.getScoCashId();
        if (Objects.equals(scoCashId, cashId)) {
            int currentPositionsCount = Objects.nonNull(currentCheck) ? currentCheck.getPositionsCount() : 0;
            currentCheck = mapper.toDomain(event.getCheck());
            joinRemovedPositions(currentCheck);
            runAsync(getUI(), () -> {
                if (currentCheck.getStatus() == CheckStatus.CLOSED) {
                    verifyStatusMap.clear();
                }
                if (currentCheck.getStatus() == CheckStatus.PURCHASE || currentCheck.getStatus() == CheckStatus.PAYMENT) {
                    updateGrid(currentCheck);
                    if (currentCheck.getPositionsCount() > currentPositionsCount) {
                        positionGrid.scrollToEnd();
                    }
                } else {
                    positionGrid.setItems(Collections.emptyList());
                }
                resetStatusLayout(event.getCheck().getStatus() == Assistantevents.Check.Status.FORMING
                        ? ScoStatus.PURCHASE : ScoStatus.valueOf(event.getCheck().getStatus().name()));
                updateCardDetails(currentCheck.getCardsList());
            }, SerializableRunnables::doNothing);
        }
    }

    @ClientCallable
    public void confirmAll() {
        fillVerifyStatusMap();
        AuditContextHolder.putAction(auditService.prepareAction(verifyStatusMap, BooleanUtils::isTrue));
        scoCashGrpcService.verifyAllError(cashId, sessionUserStore.getUsername());
        if (BooleanUtils.isTrue(propertyService.getWeightVerifyEnabled())) {
            scoCashGrpcService.verifyWeight(cashId);
        }
    }

    @ClientCallable
    public void rejectAll() {
        log.debug("[DocumentInfoUI] rejectAll called for cash {}", cashId);
        final boolean result = scoCashGrpcService.stornoCheck(cashId, sessionUserStore.getUsername());
        if (!result) {
            ErrorNotification.show("Ошибка при удалении чека");
        }
    }

    @ClientCallable
    public void confirmErrorMessage() {
        log.debug("[DocumentInfoUI] confirm error message for cash {}", cashId);
        scoCashGrpcService.confirmErrorMessage(cashId, sessionUserStore.getUsername(), loyaltyErrorId);
        loyaltyErrorId = "";
    }

    @Subscribe
    public void onAgeVerifyUpdate(final AgeVerifyEvent ageVerifyEvent) {
        if (ageVerifyEvent.getAgeVerify().getStatus() == Assistantmisc.VerifyStatus.OK) {
            currentCheck.setCurrentVerifiedAge(ageVerifyEvent.getAgeVerify().getAge());
            verifyStatusMap.put("age_verify_needed", false);
        } else {
            runAsync(getUI(), () -> {
                verifyStatusMap.put("age_verify_needed",
                        ageVerifyEvent.getAgeVerify().getStatus() != Assistantmisc.VerifyStatus.OK);
            }, SerializableRunnables::doNothing);
        }
        runAsync(getUI(), () -> {
            updateGrid(currentCheck);
        }, SerializableRunnables::doNothing);
    }

    @Subscribe
    public void onVisualVerifyUpdate(final VisualVerifyEvent visualVerifyEvent) {
        final boolean error = visualVerifyEvent.getVerifyStatus() != Assistantmisc.VerifyStatus.OK;
        verifyStatusMap.put("visual_verify_needed", error);
        runAsync(getUI(), () -> updateGrid(currentCheck), SerializableRunnables::doNothing);
    }

    @Subscribe
    public void onDiscVerifyUpdate(final DiscVerifyEvent discVerifyEvent) {
        final boolean error = discVerifyEvent.getVerifyStatus() != Assistantmisc.VerifyStatus.OK;
        verifyStatusMap.put("discount_verify_needed", error);
        resetStatusLayout(currentStatus);
    }

    @Subscribe
    public void onWeightErrorUpdate(final WeightErrorEvent weightErrorEvent) {
        final boolean error = weightErrorTypesNeedToBeConfirm.contains(weightErrorEvent.getErrorType());
        verifyStatusMap.put("weight_verify_needed", error);
        runAsync(getUI(), () -> {
            updateGrid(currentCheck);
            getElement().setProperty("weight_verify_text", weightErrorEvent.getErrorType().name());
        }, SerializableRunnables::doNothing);
    }

    @Subscribe
    public void onScoErrorUpdate(final AdditionalStatusEvent errorStatusEvent) {
        final boolean error = StringUtils.isNotEmpty(errorStatusEvent.getErrorText());
        final ScoStatus status = errorStatusEvent.getStatusType() == AdditionalStatusEvent.AdditionalStatusType.HELP
                ? ScoStatus.HELP : ScoStatus.SCO_ERROR;
        if (error) {
            setProperty("error_message", errorStatusEvent.getErrorText());
            final AdditionalStatusEvent.SourceType sourceType = errorStatusEvent.getSourceType();
            if (sourceType == AdditionalStatusEvent.SourceType.LOYALTY) {
                loyaltyErrorId = errorStatusEvent.getErrorId();
                resetStatusLayout(ScoStatus.MESSAGE_TO_CONSULTANT);
            } else if (!Objects.equals(ScoStatus.PAYMENT_ERROR, currentStatus)) {
                resetStatusLayout((ScoStatus.HELP.equals(status) ? ScoStatus.PURCHASE : status));
            }
        } else {
            resetStatusLayout(Objects.equals(ScoStatus.PAYMENT_ERROR, currentStatus) ?
                    ScoStatus.PAYMENT : currentStatus);
        }
    }

    @Subscribe
    public void onCustomerEditEvent(VerifyCustomerEditEvent customerEditEvent) {
        final boolean needVerify = customerEditEvent.getVerifyStatus() != Assistantmisc.VerifyStatus.OK;
        verifyStatusMap.put("customer_edit_verify_needed", needVerify);
        updateVerifyStatus();
    }

    @Subscribe
    private void onPaymentError(final PaymentErrorEvent paymentErrorEvent) {
        final Assistantevents.PaymentError paymentError = paymentErrorEvent.getPaymentError();
        if (paymentError.getCritical()) {
            currentStatus = ScoStatus.PAYMENT_ERROR;
        } else {
            currentStatus = ScoStatus.PAYMENT;
            runAsync(getUI(), () -> {
                getElement().setProperty("payment_errors_count", paymentError.getCount());
            }, SerializableRunnables::doNothing);
        }
        resetStatusLayout(currentStatus);
    }

    // A new dialog is built each time and kept in the field, so resetStatusLayout can close it
    // when the layout changes. Confirm runs removePosition through the UI's accessLater wrapper,
    // whose returned runnable is invoked at once. If the component has no UI, nothing happens.
    private void openConfirmStornoPositionDialog(final Position position) {
        stornoPositionDialog = new ConfirmDialog();
        stornoPositionDialog.setHeader("Подтверждение действия");
        stornoPositionDialog.setText("Текущая позиция будет удалена");
        stornoPositionDialog.setConfirmText("Удалить");
        stornoPositionDialog.addConfirmListener(event -> {
            getUI().ifPresent(ui -> ui.accessLater(() -> removePosition(position), SerializableRunnables.doNothing()).run());
        });
        stornoPositionDialog.setCancelText("Отмена");
        stornoPositionDialog.setCancelable(true);
        stornoPositionDialog.addCancelListener(event -> {
            event.getSource().close();
        });
        stornoPositionDialog.open();
    }

    // Shared by the grid column and PositionDetailsLayout, so every field gets the same id.
    private static NumberField getQuantityField() {
        NumberField tempQuantityField = new NumberField();
        tempQuantityField.setId("quantityField");
        return tempQuantityField;
    }

    // Acts only on user edits. The reverts below set the value from the server side, so they are
    // not from the client and do not loop back. Values from 1 to 10000 are sent as a whole-number
    // quantity truncated by intValue, so 2.7 becomes 2; if the desk rejects it, the old value
    // returns. Out-of-range or cleared input is reverted at once with an error.
    private void quantityChange(final AbstractField.ComponentValueChangeEvent<NumberField, Double> valueChangeEvent, final Position position) {
        if (valueChangeEvent.isFromClient()) {
            Double value = valueChangeEvent.getValue();
            if (value != null && value >= 1 && value <= MAX_GOODS_QUANTITY_PER_POSITION) {
                runAsync(() -> {
                    Assistantmisc.Quantity modifiedQuantity = Assistantmisc.Quantity.newBuilder().setFractional(false).setQuantity(value.intValue()).build();
                    AuditContextHolder.putAction(String.format("Изменение количества товара \"%s\" с %d на %d",
                            position.getName(), valueChangeEvent.getOldValue().intValue(), value.intValue()));
                    boolean result = scoCashGrpcService.changeQuantity(cashId, sessionUserStore.getUsername(), position.getNumber(), modifiedQuantity);
                    if (!result) {
                        ErrorNotification.show("Ошибка при изменении кол-ва");
                        valueChangeEvent.getSource().setValue(valueChangeEvent.getOldValue());
                    }
                });
            } else {
                ErrorNotification.show("Кол-во товаров должно быть в диапазоне от 1 до 10000");
                valueChangeEvent.getSource().setValue(valueChangeEvent.getOldValue());
            }
        }
    }


    // Fractional goods get a 0.001 minimum, no step buttons and a disabled field; other goods step
    // by whole units from 1. The grid column overrides the enabled state and the step buttons
    // afterwards.
    private void updateQuantityField(final NumberField quantityField, final Position position) {
        boolean isWeightGood = position.isFractional();
        if (isWeightGood) {
            quantityField.setMin(0.001);
        } else {
            quantityField.setMin(1);
            quantityField.setStep(1);
        }
        quantityField.setValue(position.getQuantity());
        quantityField.setEnabled(isSslConfirmed && !isWeightGood);
        quantityField.setStepButtonsVisible(!isWeightGood);
    }

    // Uses the supplier-plus-updater form, so a layout instance may be reused and setPosition
    // called again for another position.
    private ComponentRenderer<PositionDetailsLayout, Position> createPositionDetailsRenderer() {
        return new ComponentRenderer<>(() -> new PositionDetailsLayout(),
                (layout, position) -> layout.setPosition(position)
        );
    }

    // Sets the cash id and snapshot that onAttach needs, so it has to run before the dialog
    // attaches. A new Dialog is built around masterDetailLayout, which holds this component as
    // master, and it closes on Esc or an outside click.
    public void show(final String cashId, final String cashName, final ScoInfoStatus scoStatus) {
        this.cashId = cashId;
        this.scoInfo = scoStatus;
        setupHeader(cashName);
        setupMasterDetailLayout();
        infoDialog = new Dialog(masterDetailLayout);
        infoDialog.setCloseOnOutsideClick(true);
        infoDialog.setCloseOnEsc(true);
        infoDialog.getElement().getThemeList().add("documentInfoDialog");
        infoDialog.open();
    }

    // Writes into the single joined cell of the last footer row, the one left visible by the
    // hide-first-footer theme.
    private void updateFooter(final Check check) {
        final Component footerLayout = createFooter(check);
        final FooterRow footer = positionGrid.getFooterRows().getLast();
        footer.getCells().getFirst().setComponent(footerLayout);
    }

    // Applies the snapshot only when it belongs to this desk. It seeds the check and the weight
    // override, shows the LOADING spinner and hides the help area unless the desk is purchasing.
    // It then applies the real status and fills the grid and the card pane.
    private void updateWithStatus(final ScoInfoStatus scoCashStatus) {
        if (scoCashStatus != null && Objects.equals(cashId, scoCashStatus.cashId())) {
            currentCheck = scoCashStatus.check();
            verifyStatusMap.put("weight_verify_needed", scoCashStatus.weightError());
            resetStatusLayout(ScoStatus.LOADING);
            ScoStatus scoStatus = scoCashStatus.posStatus();
            if (!ScoStatus.PURCHASE.equals(scoStatus)) {
                helpDiv.setVisible(false);
            }
            onPosStatusUpdate(cashId, scoStatus);
            joinRemovedPositions(currentCheck);
            updateGrid(currentCheck);
            updateCardDetails(currentCheck.getCardsList());
        }
    }

    // Styles the close button and puts the desk name in the title. The button closes infoDialog,
    // which show creates right after this call.
    private void setupHeader(final String cashName) {
        cancelButton.setIcon(LumoIcon.CROSS.create());
        cancelButton.addClickListener(event -> infoDialog.close());
        cancelButton.setThemeName("close-dialog-btn");
        cancelButton.addThemeVariants(ButtonVariant.LUMO_TERTIARY);
        cancelButton.setIconAfterText(true);
        cancelButton.getIcon().getStyle().setWidth("1.75em");
        cancelButton.getIcon().getStyle().setHeight("1.75em");
        cancelButton.getIcon().getStyle().setColor("gray");

        title.setText(cashName);
    }

    // Puts this component in as the master with a 340px horizontal detail pane; device detection
    // may switch the orientation later.
    private void setupMasterDetailLayout() {
        masterDetailLayout.setClassName("cardDetailsLayout");
        masterDetailLayout.setDetailSize("340px");
        masterDetailLayout.setMaster(this);
        masterDetailLayout.setOrientation(MasterDetailLayout.Orientation.HORIZONTAL);
        masterDetailLayout.setOverlayMode(MasterDetailLayout.OverlayMode.STACK);
    }

    // On mobile the card pane is removed and the orientation is ignored. Elsewhere, landscape
    // keeps the pane beside the grid and portrait moves it below.
    private void afterDeviceDetected(final DeviceDetector.DeviceType deviceType, final DeviceDetector.ScreenOrientation orientation) {
        if (deviceType.equals(DeviceDetector.DeviceType.MOBILE)) {
            masterDetailLayout.setDetail(null);
            return;
        }
        changeCardDetailLayoutOrientation(orientation);
    }

    private void changeCardDetailLayoutOrientation(final DeviceDetector.ScreenOrientation orientation) {
        // Anything other than LANDSCAPE, including null, gives the vertical layout.
        boolean isLandscapeOriented = Objects.equals(DeviceDetector.ScreenOrientation.LANDSCAPE, orientation);
        masterDetailLayout.setOrientation(
                isLandscapeOriented ? MasterDetailLayout.Orientation.HORIZONTAL :
                        MasterDetailLayout.Orientation.VERTICAL
        );
    }

    // PURCHASE shows the position grid itself, LOADING shows a spinner, and any other status shows
    // an icon.
    private Component getComponentByCashStatus(final ScoStatus scoStatus) {
        return switch (scoStatus) {
            case PURCHASE -> positionGrid;
            case LOADING -> new Spinner();
            default -> getIconByCashStatus(scoStatus);
        };
    }

    // The icon symbol is cash_ plus the lowercase status name, so SCO_ERROR gives cash_sco_error,
    // while PAYMENT_ERROR reuses cash_payment. When the icon reports an empty source, cash_idle is
    // used instead.
    private static SvgIcon getIconByCashStatus(final ScoStatus scoStatus) {
        SvgIcon res = new SvgIcon(ICONSET_PATH,
                "cash_" + (scoStatus == ScoStatus.PAYMENT_ERROR ?
                        ScoStatus.PAYMENT.name().toLowerCase() : scoStatus.name().toLowerCase()));
        if (StringUtils.isEmpty(res.getSrc())) {
            res = new SvgIcon(ICONSET_PATH, "cash_idle");
        }
        return res;
    }

    // Property writes go through runAsync with the component's UI and a do-nothing fallback, like
    // the other UI updates in the event handlers.
    private void setProperty(final String name, final Boolean value) {
        runAsync(getUI(), () -> getElement().setProperty(name, value), SerializableRunnables::doNothing);
    }

    private void setProperty(final String name, final String value) {
        runAsync(getUI(), () -> getElement().setProperty(name, value), SerializableRunnables::doNothing);
    }

    private static boolean isVisibleInfoIconLayout() {
        return UserRoleUtils.hasAnyRoles(List.of(Role.ROLE_ONLY_VIEW));
    }

    // Mobile row details holding the same quantity field and delete button as the hidden desktop
    // columns. Its controls are created once and rebound by setPosition.
    private class PositionDetailsLayout extends HorizontalLayout {
        private final Button removeBtn;
        private final NumberField quantityField;
        private final HorizontalLayout quantityLayout;
        private final HorizontalLayout stornoLayout;
        private Registration removeClick;
        private Registration quantityChange;

        public PositionDetailsLayout() {
            removeBtn = new Button();
            quantityField = getQuantityField();
            quantityLayout = new HorizontalLayout(quantityField);
            stornoLayout = new HorizontalLayout(removeBtn);
            quantityLayout.setId("quantityLayout");
            stornoLayout.setId("stornoLayout");
            add(quantityLayout, stornoLayout);
            setId("itemDetailsLayout");
        }

        /**
         * Applies the same delete rule as the desktop column. The old listeners are removed before
         * the field is updated, so setting the new value cannot reach a listener bound to the
         * previous position. Both registrations are set together, so checking one of them is
         * enough. Unlike the desktop column, it keeps the enabled state from updateQuantityField.
         */
        public void setPosition(final Position position) {
            final boolean deleteAvailable = BooleanUtils.isTrue(propertyService.getMarkedGoodsStornoAllowed()) ?
                    isSslConfirmed :
                    isSslConfirmed && position.isDeleteAvailable();
            SvgIcon icon = new SvgIcon("themes/myapp/icons/" + (deleteAvailable ? "trash.svg" : "trash_disabled.svg"));
            removeBtn.setIcon(icon);
            removeBtn.setEnabled(deleteAvailable);
            if (removeClick != null) {
                removeClick.remove();
                quantityChange.remove();
            }
            removeClick = removeBtn.addClickListener(click -> {
                if (BooleanUtils.isTrue(propertyService.getConfirmStornoPosition())) {
                    openConfirmStornoPositionDialog(position);
                } else {
                    getUI().ifPresent(ui -> ui.accessLater(() -> removePosition(position), SerializableRunnables.doNothing()).run());
                }
            });
            updateQuantityField(quantityField, position);
            quantityChange = quantityField.addValueChangeListener(
                    event -> quantityChange(event, position));
        }
    }
}
