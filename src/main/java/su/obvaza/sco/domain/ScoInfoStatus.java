package su.obvaza.sco.domain;

/**
 * A snapshot of one register's check and status, keyed by cashId.
 */
public record ScoInfoStatus(String cashId, Check check, ScoStatus posStatus, Boolean weightError) {
}
