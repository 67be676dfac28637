/*
 * Builds JPQL over Audit through an injected EntityManager to page and count filtered audit rows.
 * Each finder joins an id bound, the shared FILTERS clause, an ORDER BY on id and a LIMIT. It then
 * binds id and all seven filter values through setCommonParams. The count query embeds the same
 * FILTERS text, so a total and its pages always agree on which rows match.
 */
package su.obvaza.sco.dao.repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

import su.obvaza.sco.dao.entity.Audit;

@Repository
@RequiredArgsConstructor
public class AuditRepositoryImpl implements AuditRepository {
  /**
   * Each filter is optional because a null parameter makes its branch true. userName is matched as
   * a prefix, so "iv" matches "ivanov". Dates compare only the day part of actionDate, so a
   * dateEnd still includes records from late on that day.
   */
  private static final String FILTERS = """
          (:userName IS NULL OR a.userName LIKE cast(:userName as string) || '%')
          AND (cast(:dateStart AS date) IS NULL OR cast(a.actionDate AS date) >= :dateStart)
          AND (cast(:dateEnd AS date) IS NULL OR cast(a.actionDate AS date) <= :dateEnd)
          AND (:actionType IS NULL OR a.actionType = :actionType)
          AND (:shopCode IS NULL OR a.shopCode = :shopCode)
          AND (:cashCode IS NULL OR a.cashCode = :cashCode)
          AND (:cashId IS NULL OR a.cashId = :cashId)""";
  private final EntityManager em;

  @Override
  public void save(Audit audit) {
    // flush sends the INSERT at once, so database errors such as constraint violations are thrown
    // from this call rather than at commit.
    em.persist(audit);
    em.flush();
  }

  @Override
  public List<Audit> findDescByFiltersAndIdBiggerThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit) {
    // limit is joined in as text, not bound, and as an int it adds only a number. Newest-first
    // rows above id: with id 100 and limit 3, matching ids 105, 104 and 103 come back if they
    // exist.
    var jpql =
        "SELECT a FROM Audit a WHERE a.id > :id AND "
            + FILTERS
            + " ORDER BY a.id DESC LIMIT "
            + limit;
    var q = em.createQuery(jpql, Audit.class);
    q.setParameter("id", id);
    setCommonParams(q, userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId);
    return q.getResultList();
  }

  @Override
  public List<Audit> findByFiltersAndIdBiggerThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit) {
    // Ascending order returns the ids just above id first. With id 100 and limit 3, the result is
    // 101, 102 and 103 when all match.
    var jpql =
        "SELECT a FROM Audit a WHERE a.id > :id AND "
            + FILTERS
            + " ORDER BY a.id ASC LIMIT "
            + limit;
    var q = em.createQuery(jpql, Audit.class);
    q.setParameter("id", id);
    setCommonParams(q, userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId);
    return q.getResultList();
  }

  @Override
  public List<Audit> findByFiltersAndIdLessThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit) {
    // Pages backwards: with id 100 and limit 3 it yields 99, 98 and 97 when all match. Passing 97
    // next continues with older rows.
    var jpql =
        "SELECT a FROM Audit a WHERE a.id < :id AND "
            + FILTERS
            + " ORDER BY a.id DESC LIMIT "
            + limit;
    var q = em.createQuery(jpql, Audit.class);
    q.setParameter("id", id);
    setCommonParams(q, userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId);
    return q.getResultList();
  }

  @Override
  public long countByFilters(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId) {
    // This query has no id bound and no limit, so it counts every row that passes the filters.
    var jpql = "SELECT COUNT(a) FROM Audit a WHERE " + FILTERS;
    var q = em.createQuery(jpql, Long.class);
    setCommonParams(q, userName, dateStart, dateEnd, actionType, shopCode, cashCode, cashId);
    return q.getSingleResult();
  }

  /**
   * Binds every named parameter of FILTERS, null values included, so no placeholder is left
   * unbound in any query that embeds that clause.
   */
  private static <T> void setCommonParams(
      TypedQuery<T> q,
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId) {
    q.setParameter("userName", userName);
    q.setParameter("dateStart", dateStart);
    q.setParameter("dateEnd", dateEnd);
    q.setParameter("actionType", actionType);
    q.setParameter("shopCode", shopCode);
    q.setParameter("cashCode", cashCode);
    q.setParameter("cashId", cashId);
  }
}
