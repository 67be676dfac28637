/*
 * JPA entity for a sco_cash row, describing one cash terminal by IP, code, name, parent,
 * visibility flag, type and stream URL, optionally linked to an island.
 */
package su.obvaza.sco.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Entity
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "sco_cash")
public class ScoCash {

  @Id private String id;
  private String ip;
  private String code;
  private String name;
  private String parentId;
  private boolean showCash;
  /**
   * Builder.Default keeps "SST" when the builder sets no type; without it the builder would leave
   * type null.
   */
  @Builder.Default private String type = "SST";
  private String rtspUrl;

  /**
   * islandId is the writable column; cashIsland reads the same island_id column but is neither
   * insertable nor updatable, so setting only the association leaves the stored value unchanged.
   */
  @Column(name = "island_id")
  private Integer islandId;

  @OneToOne
  @JoinColumn(name = "island_id", referencedColumnName = "id", insertable = false, updatable = false)
  private CashIsland cashIsland;
}
