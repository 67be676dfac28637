/*
 * JPA mapping for rows of the audit table, recording who performed which action and of what type,
 * when, and against which shop and cash.
 */
package su.obvaza.sco.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "audit")
@Getter
@Setter
public class Audit {

  /**
   * The database assigns the id on insert, so it stays null until the entity is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  @Column(name = "user_name")
  private String userName;

  @Column(name = "action_date")
  private LocalDateTime actionDate;

  @Column(name = "shop_code")
  private String shopCode;

  @Column(name = "cash_code")
  private String cashCode;

  @Column(name = "cash_id")
  private String cashId;

  private String action;

  @Column(name = "action_type")
  private String actionType;
}
