/*
 * Composite key for ScoCashOrder, in which user name, cash id and device type together identify
 * one row.
 */
package su.obvaza.sco.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Embeddable
public class ScoCashOrderPK implements Serializable {

  @Column(name = "userName")
  private String userName;

  @Column(name = "cashId")
  private String cashId;

  @Column(name = "deviceType")
  private String deviceType;
}
