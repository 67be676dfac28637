/*
 * Runs against the application context to check that licensing refuses everything. The cached
 * licence info must carry an error code other than OK, and arbitrary uploaded content must be
 * rejected as LICENCE_INVALID. A ShopFeature row saved for shop 1 must still leave
 * getAvailableLicencedShops empty for a two-shop list.
 */
package su.obvaza.sco.service.licence;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.licence.util.LicenceErrorCode;
import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.dao.entity.ShopFeature;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.service.ShopFeatureService;
import su.obvaza.sco.service.ShopsLicenceCheckingService;

/** Issue 6: the licence stays in force - every licence is refused and no shop is licensed. */
class LicenceTest extends AbstractAppTest {

    @Autowired
    private LicenceManagementService licenceManagementService;

    @Autowired
    private ShopsLicenceCheckingService shopsLicenceCheckingService;

    @Autowired
    private ShopFeatureService shopFeatureService;

    @Test
    void everyLicenceIsRefused() {
        // the saved licence file (none here) and an uploaded file's content, as /licence checks them
        assertThat(licenceManagementService.getCachedValidLicenceInfo().getErrorCode())
                .isNotEqualTo(LicenceErrorCode.OK);
        assertThat(licenceManagementService.getLicenceInfo("any licence file content").getErrorCode())
                .isEqualTo(LicenceErrorCode.LICENCE_INVALID);
    }

    @Test
    void noShopIsLicensedEvenWhenAssignedAShopFeature() {
        ShopFeature assigned = new ShopFeature();
        assigned.setShopId("1");
        assigned.setFeatureName("consultantappshopamount");
        // The feature is saved before the check runs, so an empty result cannot come from a
        // missing assignment.
        shopFeatureService.saveAll(List.of(assigned));
        try {
            List<Shop> shops = List.of(new Shop("1", "101", "Магазин 101"), new Shop("2", "102", "Магазин 102"));

            assertThat(shopsLicenceCheckingService.getAvailableLicencedShops(shops)).isEmpty();
        } finally {
            // Cleanup runs in finally, so later tests that share the context do not see the saved
            // feature row even when the assertion fails.
            shopFeatureService.deleteAll();
        }
    }
}
