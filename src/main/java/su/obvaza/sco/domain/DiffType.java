/*
 * Kinds of position change; REMOVE positions are left out of Check totals.
 */
package su.obvaza.sco.domain;

public enum DiffType {
    ADD,
    REMOVE,
    UPDATE,
    UNRECOGNIZED
}
