/*
 * Holder of one shared serializable runnable that does nothing, for places that require a callback
 * where no action is wanted.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.function.SerializableRunnable;

public final class SerializableRunnables {

    /**
     * A single instance; it has no state, so every caller gets the same object.
     */
    private static final SerializableRunnable EMPTY_RUNNABLE = () -> {
    };

    private SerializableRunnables() {
        // Throws even when reached through reflection, so the class stays a static holder.
        throw new UnsupportedOperationException("Do not instantiate");
    }

    /**
     * Gets a runnable that does nothing.
     *
     * @return empty runnable
     */
    public static SerializableRunnable doNothing() {
        return EMPTY_RUNNABLE;
    }
}
