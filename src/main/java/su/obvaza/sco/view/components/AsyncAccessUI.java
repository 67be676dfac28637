/*
 * Mixin that lets components hand work to the Vaadin UI later; the work runs only when a UI is
 * present.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.function.SerializableRunnable;

import java.util.Optional;

public interface AsyncAccessUI {

  default void runAsync(
      Optional<UI> uiOpt, Runnable run, SerializableRunnable onDetach) {
    // Running the wrapper returned by accessLater hands the task to UI access at once, and
    // onDetach runs instead if the UI is detached.
    uiOpt.ifPresent(
        ui ->
            ui.accessLater(
                    run::run,
                    onDetach)
                .run());
  }

  /**
   * If this thread has no current UI, nothing runs.
   */
  default void runAsync(final Runnable runnable) {
    runAsync(Optional.ofNullable(UI.getCurrent()),
        runnable,
        SerializableRunnables::doNothing);
  }

}
