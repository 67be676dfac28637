/*
 * Display modes for the confirm button: view, one or split.
 */
package su.obvaza.sco.domain;

public enum ConfirmButtonViewMode {
    VIEW,
    ONE,
    SPLIT
}
