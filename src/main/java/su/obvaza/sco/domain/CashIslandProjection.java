/*
 * Getter-only view of the same id, name and cash count as CashIsland.
 */
package su.obvaza.sco.domain;

public interface CashIslandProjection {

    Integer getId();

    String getName();

    Long getCashesCount();
}
