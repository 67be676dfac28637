/*
 * Builds the application logo as a div with the given id, holding an icon followed by a red and a
 * black text span.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;

public class AppLogo extends Div {

  public AppLogo(String id) {
    setId(id);
    Span red = new Span("Consultant ");
    red.setClassName("red");
    Span black = new Span("App");
    black.setClassName("black");
    Div internal = new Div(Iconset.APP_LOGO.create(), red, black);
    add(internal);

    addClassName("app-logo");
  }
}
