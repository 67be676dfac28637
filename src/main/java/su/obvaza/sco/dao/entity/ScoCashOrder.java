/*
 * JPA entity for sco_cash_order, storing a cash index and shop id for each user, cash and device
 * type combination held in the embedded key.
 */
package su.obvaza.sco.dao.entity;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@SuppressWarnings("PMD.AvoidDuplicateLiterals")
@Getter
@Setter
@Entity
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "sco_cash_order")
public class ScoCashOrder {

  @EmbeddedId private ScoCashOrderPK pk;

  private Integer cashIndex;

  private String shopId;

  /**
   * This delegates to the composite key and throws NullPointerException if pk has not been set.
   */
  public String getCashId() {
    return pk.getCashId();
  }
}
