/*
 * Stand-in for the maker's licence library su.obvaza.licence, which is not available
 * from any reachable registry. Written from the callers in this project only. It holds
 * no key and accepts no licence: every verification ends with an error code.
 */
package su.obvaza.licence.objects;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Содержимое лицензии (даты в формате yyyy-MM-dd).
 */
@Getter
@Builder
public class LicenceItem {

    private final List<LicenceExtendedFeature> extendedFeatures;
    private final String expirationDate;
    private final String lastBuildDate;
}
