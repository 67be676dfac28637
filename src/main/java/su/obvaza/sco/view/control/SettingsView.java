/*
 * Shows a service-only settings page listing self-checkout cash desks in a grid bound from a Lit
 * template, with per-row SSL certificate state and edit actions. The constructor defines three
 * component columns whose renderers read the injected services when each row is drawn. onAttach
 * loads every desk from ScoCashService into a fresh list provider. The delete and edit actions
 * change the desk's certificate or fields, then call refreshItem on the same row, so the renderers
 * run again and the icons and buttons reflect the new state.
 */
package su.obvaza.sco.view.control;

import com.flowingcode.vaadin.addons.fontawesome.FontAwesome;
import com.vaadin.flow.component.AttachEvent;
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
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.router.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.annotation.security.RolesAllowed;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.http.client.CashServerApiImpl;
import su.obvaza.sco.service.GrpcClientService;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.service.certs.CertificateHolderService;
import su.obvaza.sco.view.MainLayout;
import su.obvaza.sco.view.components.ScoCashStatusComponent;
import su.obvaza.sco.view.dialog.EditScoCashDialog;

@Tag("settings-view")
@RolesAllowed("ROLE_SERVICE")
@JsModule("./views/settings-view.ts")
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class SettingsView extends LitTemplate {

    /**
     * Bound by the Lit template to the element with the same id, so it is already set when the
     * constructor body runs.
     */
    @Id
    private Grid<ScoCash> scoCashesGrid;

    @Autowired
    private CertificateHolderService certificateHolderService;

    @Autowired
    private GrpcClientService grpcClientService;

    @Autowired
    private CashServerApiImpl cashServerApi;

    @Autowired
    private ScoCashService scoCashService;

    /**
     * The autowired services are used only inside renderer and click lambdas, which run after
     * field injection, never directly in this constructor.
     */
    public SettingsView() {
        // Name column: an eye or crossed-eye icon for isShowCash, a status dot, then the name. For
        // a desk with showCash=false and no stored certificate, the row shows EYE_SLASH, a yellow
        // dot and the name.
        scoCashesGrid.addComponentColumn(
                item -> {
                    VerticalLayout column = new VerticalLayout(new Span(item.getName()));
                    column.getStyle().set("line-height", "var(--lumo-line-height-m)");
                    column.setPadding(false);
                    column.setSpacing(false);

                    HorizontalLayout row = new HorizontalLayout();
                    FontAwesome.Solid.Icon statusIcon = FontAwesome.Solid.CIRCLE.create();
                    // The certificate lookup is keyed by the desk id, so the dot is green only
                    // while a key pair stored under that id exists.
                    if (!certificateHolderService.isCertificateExistsByAlies(item.getId()))
                        statusIcon.setColor(ScoCashStatusComponent.Color.YELLOW.getValue());
                    else
                        statusIcon.setColor(ScoCashStatusComponent.Color.GREEN.getValue());
                    row.add(
                            item.isShowCash()
                                    ? FontAwesome.Solid.EYE.create()
                                    : FontAwesome.Solid.EYE_SLASH.create(),
                            statusIcon,
                            column);
                    row.setAlignItems(FlexComponent.Alignment.CENTER);
                    row.setSpacing(true);
                    return row;
                }).setHeader("Касса").setAutoWidth(true);

        // Certificate column: the delete button appears only for desks that have a certificate,
        // and it removes that desk's secure connection after confirmation.
        scoCashesGrid.addComponentColumn(
                item -> {
                    Button removeBtn =
                            new Button("Удалить сертификат",
                                    FontAwesome.Solid.TRASH.create(),
                                    clickEvent -> {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(
                                                "Подтверждение действия",
                                                "Вы действительно хотите удалить защищенное соединение с кассой?",
                                                "Удалить сертификат",
                                                confirmEvent -> {
                                                    // The desk's gRPC channel is dropped before its key
                                                    // pair is deleted, so both parts of the secure
                                                    // connection for this id are gone before the row
                                                    // redraws.
                                                    grpcClientService.removeScoCashChannel(item.getId());
                                                    certificateHolderService.removeKeyPairFromKeyStore(item.getId());
                                                    // Re-renders only this row, which turns its dot
                                                    // yellow and hides this button now that the
                                                    // certificate lookup fails.
                                                    scoCashesGrid.getDataProvider().refreshItem(item);
                                                },
                                                "Отменить",
                                                cancelEvent -> cancelEvent.getSource().close());
                                        confirmDialog.open();
                                    });

                    // Hidden rather than omitted, so every row has the same cell structure whether
                    // or not a certificate exists.
                    removeBtn.setVisible(certificateHolderService.isCertificateExistsByAlies(item.getId()));

                    return removeBtn;
                }
        ).setHeader("Сертификат SSL").setAutoWidth(true);

        // Edit column, with no header: opens the edit dialog for this row's item.
        scoCashesGrid.addComponentColumn(
                item -> {
                    return new
                            Button("Редактировать",
                                    FontAwesome.Solid.PEN.create(),
                                    clickEvent -> {
                                        EditScoCashDialog editScoCashDialog = new EditScoCashDialog(scoCashService, item, acceptConsumer -> {
                                            // The dialog passes true only after a save; a cancel
                                            // never calls back, so the row is redrawn only when
                                            // the desk actually changed.
                                            if (BooleanUtils.isTrue(acceptConsumer)) {
                                                scoCashesGrid.getDataProvider().refreshItem(item);
                                            }
                                        });
                                        editScoCashDialog.open();
                                    });
                }
        );
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);

        // Reloads from the service on every attach, so returning to the view shows current data
        // instead of a copy kept from an earlier render.
        updateGrid(scoCashService.findAll());
    }

    /**
     * Replaces the grid's items with a list provider over a copy of the given desks; null is
     * treated as no desks, which leaves an empty grid.
     */
    private void updateGrid(List<ScoCash> cashes) {
        if (cashes == null) {
            cashes = Collections.emptyList();
        }
        // The copy gives the provider its own mutable list, separate from whatever the service
        // returned.
        ListDataProvider<ScoCash> dataProvider = new ListDataProvider<>(new ArrayList<>(cashes));
        scoCashesGrid.setItems(dataProvider);
    }
}
