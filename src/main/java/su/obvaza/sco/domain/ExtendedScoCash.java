/*
 * Immutable cash with type, parent code and current status paired with text.
 */
package su.obvaza.sco.domain;

import org.apache.commons.lang3.tuple.Pair;

public record ExtendedScoCash(
        String id,
        String name,
        String type,
        String parentCode,
        Pair<ScoStatus, String> currentStatus) {
}
