/*
 * Read-only form that shows a card's number, group, holder name and organization as labelled
 * spans. The constructor builds the four labelled rows once. setCard then only rewrites the span
 * texts and toggles the client and organization rows, so one instance can be reused for successive
 * cards.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.sco.domain.Card;
import su.obvaza.sco.domain.Client;

public class CardDetail extends FormLayout {

  private final Span cardNumberField = new Span();
  private final Span cardGroupField = new Span();
  private final Span clientName = new Span();
  private final Span clientLastName = new Span();
  private final Span clientPatronymic = new Span();
  private final Span organizationField = new Span();
  private final Div organizationDiv;

  private final Div clientDiv;

  public CardDetail() {

    Div cardNumberDiv = new Div();
    // setText replaces all children, so it must come before add, or the value span would be
    // removed.
    cardNumberDiv.setText("Карта №");
    cardNumberDiv.add(cardNumberField);

    Div cardGroupDiv = new Div();
    cardGroupDiv.setText("Группа карт");
    cardGroupDiv.add(cardGroupField);

    clientDiv = new Div();
    clientDiv.setText("Клиент");
    // Name parts are shown in last name, first name, patronymic order.
    clientDiv.add(clientLastName, clientName, clientPatronymic);

    organizationDiv = new Div();
    organizationDiv.setText("Организация");
    organizationDiv.add(organizationField);

    add(cardNumberDiv,
        cardGroupDiv,
        clientDiv,
        organizationDiv);

    setClassName("card-detail");
  }

  public void setCard(Card card) {
    // A null or empty number is shown as a single space.
    this.cardNumberField.setText(StringUtils.defaultIfEmpty(card.number(), " "));
    this.cardGroupField.setText(card.group());
    Client client = card.client();
    if (client != null) {
      this.clientName.setText(client.name());
      this.clientLastName.setText(StringUtils.defaultIfEmpty(client.lastName(), ""));
      this.clientPatronymic.setText(StringUtils.defaultIfEmpty(client.patronymic(), ""));
      this.organizationField.setText(client.organization());
      // Each row is hidden when its organization or first name is null or empty, while its spans
      // keep the text just set.
      this.organizationDiv.setVisible(StringUtils.isNotEmpty(client.organization()));
      this.clientDiv.setVisible(StringUtils.isNotEmpty(client.name()));
    } else {
      // Without a client, the client spans keep the previous card's text, but both rows are
      // hidden.
      this.clientDiv.setVisible(false);
      this.organizationDiv.setVisible(false);
    }
  }
}
