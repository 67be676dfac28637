/*
 * Card that shows one pending cash check as an icon with its total amount, plus the time of its
 * last change, with border and time colours marking a warning. The owning layout calls update on
 * every refresh. The badge remembers the document id, warning flag and cash name it last drew, so
 * repeated calls with the same values do nothing.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.card.Card;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.dom.Style;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import su.obvaza.sco.http.dto.PendingCheck;

@Slf4j
public class PendingCheckBadge extends Card {

    private final Span amount = new Span();
    private final Span time = new Span();

    /**
     * Snapshot of what is currently drawn, compared in update to skip redundant redraws; null and
     * false until the first update.
     */
    private String checkId;
    private boolean displayedWarning;
    private String displayedCashName;

    public PendingCheckBadge() {
        getStyle().setBackground("transparent").setWidth("100%");

        var total = new Div(new SvgIcon("icons/cash_money.svg"), amount);
        total.getStyle().setDisplay(Style.Display.INLINE_FLEX);

        var content = new HorizontalLayout(total, time);
        content.setClassName("content");
        add(content);
    }

    public void update(PendingCheck check, boolean warning, String cashName) {
        // Only id, warning and cash name are compared, so a changed amount or change date for the
        // same document is not redrawn unless one of these also changes.
        if (Objects.equals(checkId, check.documentId())
                && displayedWarning == warning
                && Objects.equals(displayedCashName, cashName)) {
            return;
        }

        log.debug("Updating pending check badge for {}, isWarning={}", check.documentId(), warning);

        setTitle(cashName);
        // A null amount renders as empty text rather than "null".
        amount.setText(Objects.toString(check.totalAmount(), ""));
        // ISO_LOCAL_TIME prints fractional seconds when present, e.g. 14:05:09.5; a missing date
        // shows the placeholder.
        time.setText(check.changeDate() == null ? "--:--:--"
                : check.changeDate().toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME)
        );

        getStyle().set("border-color", warning ? "var(--soft-red-color)" : "var(--basic-green-color)");
        time.getStyle().setColor(warning ? "var(--soft-red-color)" : "var(--gray-21)");

        this.checkId = check.documentId();
        this.displayedWarning = warning;
        this.displayedCashName = cashName;
    }


}
