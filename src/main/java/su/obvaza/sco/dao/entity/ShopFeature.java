/*
 * JPA entity for shop_feature rows, each tying a feature name and an end date to a shop id.
 */
package su.obvaza.sco.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
@Table(name = "shop_feature")
public class ShopFeature {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  private String featureName;
  private LocalDate featureEndDate;
  private String shopId;
  /**
   * Because shopName is Transient, it is never read from or written to the table and must be
   * filled in elsewhere.
   */
  @Transient
  private String shopName;
}
