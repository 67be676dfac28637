/*
 * Shows a help-request badge, an icon with a caption, that is visible only while the help signal
 * for a given cash id reports that help is needed. The no-argument constructor builds the badge
 * hidden. setup then binds it to the signal through a component effect, which re-evaluates
 * whenever the signal changes.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.ComponentEffect;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.dom.Style;
import com.vaadin.signals.ValueSignal;

import java.util.Optional;

import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.eventbus.event.HelpEvent;

public class HelpLayout extends HorizontalLayout {

    private static final String HELP_ICON_PATH = "icons/help.svg";

    private static final String HELP_TEXT = "Требуется помощь";

    public HelpLayout() {
        var icon = new SvgIcon(HELP_ICON_PATH);
        icon.getStyle().setMinWidth("2rem").setMinHeight("2rem");
        var txtSpan = new Span(HELP_TEXT);
        txtSpan.getStyle()
                .setColor("#45516A")
                .setFontSize("0.9rem")
                .setWidth("auto")
                .setPaddingTop("0.3rem")
                .setLineHeight("normal");
        add(icon, txtSpan);
        // Stays hidden until the effect in setup reads a help request.
        setVisible(false);
        getStyle()
                .setAlignItems(Style.AlignItems.CENTER)
                .setBackground("var(--error-status-background-color)")
                .setBorderRadius("var(--default-border-radius)")
                .setWidth("min-content")
                .setHeight("100%")
                .setGap("0.2rem")
                .setDisplay(Style.Display.INLINE_FLEX)
                .setJustifyContent(Style.JustifyContent.CENTER)
                .setPadding("0 1rem")
                .set("animation", "badge-change 300ms ease-in-out");
    }

    /**
     * Same as the no-argument constructor followed by setup(cashId).
     */
    public HelpLayout(String cashId) {
        this();
        setup(cashId);
    }

    public void setup(final String cashId) {
        ComponentEffect.effect(this, () -> {
            ValueSignal<HelpEvent> signal = SignalUtil.getCurrentHelpState(cashId);
            // A signal with no value counts as no help needed, so the badge stays hidden.
            var needHelp = Optional.ofNullable(signal.value())
                    .map(HelpEvent::needHelp)
                    .orElse(false);
            setVisible(needHelp);
            // The parent is shown or hidden together with the badge, so any siblings it holds are
            // hidden along with it.
            getParent().ifPresent(parent -> parent.setVisible(needHelp));
        });
    }
}
