/*
 * States a check can be in, with UNRECOGNIZED as a catch-all.
 */
package su.obvaza.sco.domain;

public enum CheckStatus {
    CLOSED,
    PURCHASE,
    PAYMENT,
    UNRECOGNIZED
}
