/*
 * Server-side handle for a client-side badge element whose markup and behaviour are defined in the
 * bundled script.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.littemplate.LitTemplate;

@Tag("max-messenger-badge")
@JsModule("./views/max-messenger-badge.ts")
public class MaxVerificationBadge extends LitTemplate {
}
