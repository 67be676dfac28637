/*
 * Dialog asking the user to confirm remote control of a cash. It shows a video player when the
 * cash has an RTSP address and a placeholder otherwise. The footer's ConfirmButton runs the
 * supplied callback and then closes the dialog. The header holds a close button and a button that
 * toggles a fullscreen class and swaps its icon.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import io.micrometer.common.util.StringUtils;

import su.obvaza.sco.domain.CashRemoteControlItem;
import su.obvaza.sco.service.RtspToHlsRestreamService;
import su.obvaza.sco.util.ConfirmCallback;

public class RemoteControlConfirmDialog extends Dialog {

    /**
     * CSS class toggled on the dialog to switch to full-screen styling.
     */
    private static final String FULLSCREEN = "fullscreen";

    public RemoteControlConfirmDialog(final CashRemoteControlItem item,
                                      final RtspToHlsRestreamService restreamService,
                                      final ConfirmCallback confirmCallback) {
        String cashId = item.id();
        setHeaderTitle(String.format("%s, %s", item.parentName(), item.name()));

        final Component content;
        // A missing or empty URL means no stream, so the NoVideoLayout placeholder is shown
        // instead.
        if (StringUtils.isNotEmpty(item.rtspUrl())) {
            content = new CustomHlsPlayer(cashId, item.rtspUrl(), restreamService);
        } else {
            content = new NoVideoLayout();
        }
        add(content);

        getFooter().add(new ConfirmButton(cashId, () -> {
            // The callback runs before close; if it throws, close is not reached and the dialog
            // stays open.
            confirmCallback.onConfirm();
            close();
        }));

        setupHeader();

        addClassName("confirm-dialog-with-video");
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        // Detach tears the dialog down: its element leaves the tree, the component leaves its
        // parent, and it is marked closed.
        getElement().removeFromTree();
        removeFromParent();
        setOpened(false);
    }

    private void setupHeader() {
        var fullScreenIcon = new SvgIcon("themes/myapp/icons/fullscreen.svg");
        var minimizeScreenIcon = new SvgIcon("themes/myapp/icons/nonfullscreen.svg");
        var closeIcon = new SvgIcon("themes/myapp/icons/cross.svg");

        var closeButton = new Button(closeIcon, e -> close());
        closeButton.addThemeVariants(ButtonVariant.LUMO_TERTIARY);

        // The icon is picked after resize toggles the class: entering fullscreen shows the
        // minimize icon, and leaving it restores the fullscreen icon.
        var resizeButton = new Button(fullScreenIcon, e -> {
            resize();
            e.getSource().setIcon(hasClassName(FULLSCREEN) ? minimizeScreenIcon : fullScreenIcon);
        });
        resizeButton.addThemeVariants(ButtonVariant.LUMO_TERTIARY);

        getHeader().add(new HorizontalLayout(resizeButton, closeButton));
    }

    private void resize() {
        // Each call flips between normal and fullscreen.
        if (hasClassName(FULLSCREEN)) {
            removeClassName(FULLSCREEN);
        } else {
            addClassName(FULLSCREEN);
        }
    }

}
