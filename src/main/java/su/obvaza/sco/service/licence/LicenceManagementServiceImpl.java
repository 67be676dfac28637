/*
 * Wraps SimpleLicenceService with a one-entry, one-hour cache of the last licence that passed
 * verification. The getCachedValidLicenceInfo method returns the cached item as OK, or it verifies
 * afresh through LicenceVerificationService and caches only an OK result. The saveLicenceFile
 * method writes a new licence and clears the cache, so the next call verifies again.
 */
package su.obvaza.sco.service.licence;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import su.obvaza.licence.objects.LicenceInfo;
import su.obvaza.licence.objects.LicenceInputData;
import su.obvaza.licence.objects.LicenceItem;
import su.obvaza.licence.service.LicenceVerificationService;
import su.obvaza.licence.util.LicenceErrorCode;
import su.obvaza.licence.util.LicenceUtil;

@Slf4j
@Service
public class LicenceManagementServiceImpl implements LicenceManagementService {

    private final SimpleLicenceService licenceService;
    private final LicenceVerificationService licenceVerificationService;
    /**
     * Holds at most one entry, under LICENCE_CACHE_KEY, and that entry expires one hour after it
     * is written, after which the licence is verified again.
     */
    private final Cache<String, LicenceItem> cache = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.HOURS)
            .maximumSize(1)
            .build();

    /**
     * Guards the check-then-load in getCachedValidLicenceInfo, so that concurrent callers do not
     * each run verification while the cache is empty.
     */
    private final Object lock = new Object[0];

    private static final String LICENCE_CACHE_KEY = "licence";

    public LicenceManagementServiceImpl(SimpleLicenceService licenceService) {
        this.licenceService = licenceService;
        this.licenceVerificationService = new LicenceVerificationService(licenceService);
    }

    @Override
    public LicenceInfo getCachedValidLicenceInfo() {
        synchronized (lock) {
            LicenceItem cachedItem = cache.getIfPresent(LICENCE_CACHE_KEY);
            if (cachedItem != null) {
                return LicenceInfo.builder()
                        .licenceItem(cachedItem)
                        .errorCode(LicenceErrorCode.OK)
                        .build();
            }
            LicenceInfo licenceInfo = getLicenceInfo("");
            // Failed results are not cached, so every call after a failure verifies the licence
            // again.
            if (LicenceErrorCode.isOk(licenceInfo.getErrorCode())) {
                cache.put(LICENCE_CACHE_KEY, licenceInfo.getLicenceItem());
            }
            return licenceInfo;
        }
    }

    @Override
    public LicenceInfo getLicenceInfo(String licenceString) {
        LicenceInputData licenceInputData = buildInputData(licenceString);
        return licenceVerificationService.getLicenceInfo(licenceInputData);
    }

    private LicenceInputData buildInputData(String licenceString) {
        return LicenceUtil.createLicenceData(licenceService, licenceString);
    }

    @Override
    public void saveLicenceFile(String data) {
        licenceService.saveLicenceFile(data);
        // Runs after the write and outside the lock. Without this call, the previously cached
        // licence could still be returned as OK for up to an hour.
        cache.invalidateAll();
    }

    @Override
    public String getHardwareId() {
        return licenceService.getHardwareId();
    }

    @Override
    public LocalDate getCurrentDate() {
        return licenceService.getCurrentDate();
    }
}
