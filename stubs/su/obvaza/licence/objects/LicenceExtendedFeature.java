/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Модуль лицензии: имя, дата окончания (yyyy-MM-dd, пустая строка - бессрочно) и количество.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenceExtendedFeature {

    private String name;
    private String endDate;
    private long amount;
}
