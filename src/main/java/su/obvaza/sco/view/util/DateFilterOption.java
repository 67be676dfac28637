/*
 * Preset date-range filters, each pairing a display label with a day count.
 */
package su.obvaza.sco.view.util;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum DateFilterOption {

  CUSTOM("", 0),
  TODAY("1 день", 1),
  LAST_7_DAYS("7 дней", 7),
  LAST_14_DAYS("14 дней", 14),
  LAST_30_DAYS("30 дней", 30);

  @Getter
  private final String name;
  @Getter
  private final int days;

  public LocalDate getStartDate() {
    if (this == CUSTOM) return null;
    // Today counts as day one, so LAST_7_DAYS goes back 6 days and TODAY returns today itself.
    return LocalDate.now().minusDays(days - 1L);
  }
}
