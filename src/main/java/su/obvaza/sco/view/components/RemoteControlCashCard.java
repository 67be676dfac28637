/*
 * Card for one remotely controllable cash: a shop title over a cash title, beside an
 * ActionIconLayout for the cash id. A click on the card's content row calls the given callback
 * with no arguments, leaving the caller to decide what the click opens.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.card.Card;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import su.obvaza.sco.domain.CashRemoteControlItem;

public class RemoteControlCashCard extends Card {

    public RemoteControlCashCard(CashRemoteControlItem cashRemoteControlItem, RemoteControlCardClickCallback callback) {
        addClassName("card");

        var titleLayout = getTitleLayout(cashRemoteControlItem.parentName(), cashRemoteControlItem.name());

        var actionIconLayout = new ActionIconLayout(cashRemoteControlItem.id());

        var content = new HorizontalLayout(titleLayout, actionIconLayout);
        content.addClassName("card-content");
        // The listener is on the whole content row, which includes the action icon area.
        content.addClickListener(e -> callback.onClick());

        add(content);
    }

    /**
     * The parent name is the title and the cash name the subtitle.
     */
    private static VerticalLayout getTitleLayout(String shopTitle, String cashTitle) {
        var title = new Span(shopTitle);
        title.addClassName("card-title");

        var subTitle = new Span(cashTitle);
        subTitle.addClassName("card-subtitle");

        var titleLayout = new VerticalLayout(title, subTitle);
        titleLayout.addClassName("card-title-container");

        return titleLayout;
    }

    /**
     * Callback type for card clicks; any no-argument lambda fits.
     */
    @FunctionalInterface
    public interface RemoteControlCardClickCallback {
        void onClick();
    }
}
