/*
 * Server-side handle for the React component drawn under the remote-control-empty-content tag; it
 * holds no Java state or logic.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.react.ReactAdapterComponent;

@Tag("remote-control-empty-content")
@JsModule("./views/react/components/remote-control-empty-content.tsx")
public class RemoteControlEmpty extends ReactAdapterComponent {
}
