/*
 * Declares the storage contract for audit records: saving one, and reading them by id-keyed pages.
 * Every read filters on user name, date range, action type, shop code, cash code and cash id, and
 * each finder also bounds the id and caps the row count. The count method applies the same filters
 * without paging, so it can give a total next to a page.
 */
package su.obvaza.sco.dao.repository;

import java.time.LocalDate;
import java.util.List;

import su.obvaza.sco.dao.entity.Audit;

public interface AuditRepository {
  void save(Audit audit);

  List<Audit> findDescByFiltersAndIdBiggerThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit);

  /**
   * Ascending twin of the method above: the shown implementation returns the ids just above the
   * given one, nearest first.
   */
  List<Audit> findByFiltersAndIdBiggerThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit);

  List<Audit> findByFiltersAndIdLessThan(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId,
      long id,
      int limit);

  long countByFilters(
      String userName,
      LocalDate dateStart,
      LocalDate dateEnd,
      String actionType,
      String shopCode,
      String cashCode,
      String cashId);
}
