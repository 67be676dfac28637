/*
 * Server-side handle for the React component registered under the no-video-layout tag; it adds no
 * Java behaviour of its own.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;

@Tag("no-video-layout")
@JsModule("./views/react/components/no-video-layout.tsx")
public class NoVideoLayout extends ReactAdapterComponent {
}
