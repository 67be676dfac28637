/*
 * Contract for views that refresh their content when onUpdate is called.
 */
package su.obvaza.sco.util;

public interface UpdatableView {
    void onUpdate();
}
