/*
 * Decides which shops may use the application by checking the persisted shop-to-licence-feature
 * records against the cached licence, and reconciles those records when a licence is loaded.
 * Checks read the cached licence through LicenceManagementService and signal failure with
 * ConsultantAppLicenceException, whose warning flag separates soft alerts from hard failures. When
 * a new LicenceInfo arrives, its features are filtered and their end dates capped before the
 * stored shop features are matched against them by end date, moved to dates with free capacity, or
 * deleted. A scheduled job repeats the check and publishes the outcome as a VerifyLicenceEvent.
 */
package su.obvaza.sco.service;

import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import su.obvaza.licence.objects.LicenceExtendedFeature;
import su.obvaza.licence.objects.LicenceInfo;
import su.obvaza.licence.util.LicenceErrorCode;
import su.obvaza.sco.dao.entity.ShopFeature;
import su.obvaza.sco.domain.Shop;
import su.obvaza.sco.service.events.VerifyLicenceEvent;
import su.obvaza.sco.service.licence.LicenceManagementService;
import su.obvaza.sco.service.licence.exceptions.ConsultantAppLicenceException;

import static su.obvaza.licence.util.LicenceErrorCode.isError;
import static su.obvaza.licence.util.LicenceErrorCode.isOk;

@Slf4j
@Service
public class ShopsLicenceCheckingService {

    /**
     * Only extended features with exactly this name count as shop licences in isActualFeature and
     * getFeaturesCountOfExistingLicence, whereas checkShopsLicence matches on each shop's own
     * stored feature name.
     */
    private static final String FEATURE_NAME = "consultantappshopamount";
    /**
     * ISO pattern, the same text LocalDate.toString produces, so end dates written by
     * setMinExpiredDate and shop end dates formatted here give equal map keys in
     * updateShopFeaturesEndDateFromLicence.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final ShopFeatureService shopFeatureService;
    private final EventManagerService eventManagerService;
    private final LicenceManagementService licenceManagementService;

    public ShopsLicenceCheckingService(ShopFeatureService shopFeatureService, EventManagerService eventManagerService, LicenceManagementService licenceManagementService) {
        this.shopFeatureService = shopFeatureService;
        this.eventManagerService = eventManagerService;
        this.licenceManagementService = licenceManagementService;
    }

    /**
     * Returns the subset of the given shops that have a stored feature record, matched by shop id,
     * keeping input order; a hard licence error yields an empty list, while a warning is logged
     * and filtering proceeds.
     */
    public List<Shop> getAvailableLicencedShops(List<Shop> shops) {
        List<ShopFeature> licencedShops = shopFeatureService.getAll();

        try {
            checkShopsLicence(licencedShops);
        } catch (ConsultantAppLicenceException e) {
            log.error("Ошибка при проверке лицензии: {}", e.getMessage());
            // Warnings come only from the less-than-a-week branch of checkLicenceDate, so a
            // soon-expiring licence still lets shops through.
            if (!e.isWarning()) {
                return new ArrayList<>();
            }
        }

        List<Shop> availableShops = new ArrayList<>();
        // A shop with several matching records is still added once because findFirst stops at the
        // first match.
        shops.forEach(shop -> {
            Optional<ShopFeature> licencedShop = licencedShops.stream()
                    .filter(f -> StringUtils.equals(f.getShopId(), shop.getId()))
                    .findFirst();
            if (licencedShop.isPresent()) {
                availableShops.add(shop);
            }
        });
        return availableShops;
    }

    /**
     * Throws on the first problem found: a licence error code, a shop with no matching licence
     * feature, more stored shops than the licence amount, or an expired or soon-expiring end date;
     * an empty shop list passes once the error code is fine.
     */
    private void checkShopsLicence(List<ShopFeature> licencedShops) throws ConsultantAppLicenceException {
        LicenceInfo currentLicenceInfo = licenceManagementService.getCachedValidLicenceInfo();
        LicenceErrorCode errorCode = currentLicenceInfo.getErrorCode();
        if (isError(errorCode)) {
            throw new ConsultantAppLicenceException(errorCode.getErrorText());
        }

        List<LicenceExtendedFeature> featuresFromLicence = currentLicenceInfo.getLicenceItem().getExtendedFeatures();
        for (ShopFeature licencedShop : licencedShops) {
            Optional<LicenceExtendedFeature> featureFromLicence = featuresFromLicence.stream()
                    .filter(feature -> {
                        boolean result = StringUtils.equals(feature.getName(), licencedShop.getFeatureName());
                        // When both the licence feature and the stored shop carry an end date, the
                        // result of the date comparison replaces the name comparison for that
                        // feature.
                        if (StringUtils.isNotEmpty(feature.getEndDate()) && licencedShop.getFeatureEndDate() != null) {
                            result = LocalDate.parse(feature.getEndDate()).isEqual(licencedShop.getFeatureEndDate());
                        }
                        return result;
                    })
                    .findFirst();

            if (featureFromLicence.isEmpty()) {
                throw new ConsultantAppLicenceException("Магазин привязан к несуществующему модулю лицензии. Обратитесь к администратору");
            }

            // Counts every stored shop sharing this name and end date, so with a licence amount of
            // 5 a sixth such shop makes the check fail for all of them.
            long featureAmount = shopFeatureService.getFeatureAmountByNameAndFeatureEndDate(licencedShop.getFeatureName(), licencedShop.getFeatureEndDate());

            if (featureFromLicence.get().getAmount() < featureAmount) {
                throw new ConsultantAppLicenceException("Количество модулей лицензии в БД некорректно. Обратитесь к администратору");
            }

            if (Objects.nonNull(licencedShop.getFeatureEndDate())) {
                // A warning thrown here also ends the loop, so shops after the first soon-expiring
                // one are not checked on this pass.
                checkLicenceDate(licenceManagementService.getCurrentDate(), licencedShop.getFeatureEndDate());
            }
        }
    }

    /**
     * The expiration day itself is still valid; with expiration on day 10, day 11 fails, days 4 to
     * 10 warn because day plus 7 is after day 10, and day 3 passes silently.
     */
    private static void checkLicenceDate(LocalDate currentDate, LocalDate expirationDate) throws ConsultantAppLicenceException {
        if (currentDate.isAfter(expirationDate)) {
            throw new ConsultantAppLicenceException("Срок действия лицензии истек. Обратитесь к администратору");
        }

        // Less than a week left: warning only, shops stay available
        if (currentDate.plusDays(7).isAfter(expirationDate)) {
            throw new ConsultantAppLicenceException("Лицензия истекает " + DateTimeFormatter.ofPattern("dd-MM-yyyy").format(expirationDate), true);
        }
    }

    /**
     * The old total is read from the cached licence before initAvailableFeatures runs, so the
     * notification compares the previous licence with the new one.
     */
    public List<LicenceExtendedFeature> getAvailableFeaturesByLicenceInfo(LicenceInfo licenceInfo) {
        long oldTotalFeaturesCount = getFeaturesCountOfExistingLicence();

        List<LicenceExtendedFeature> availableFeatures = initAvailableFeatures(licenceInfo);

        showChangeLicenceCountNotification(availableFeatures, oldTotalFeaturesCount);

        return availableFeatures;
    }

    /**
     * Returns a new empty list on a licence error or when the licence has no extended features;
     * otherwise returns the actual shop features with end dates rewritten in place on the objects
     * of the given LicenceInfo.
     */
    private List<LicenceExtendedFeature> initAvailableFeatures(LicenceInfo licenceInfo) {
        List<LicenceExtendedFeature> availableFeatures = new ArrayList<>();

        if (isError(licenceInfo.getErrorCode())){
            return availableFeatures;
        }

        List<LicenceExtendedFeature> extendedFeatures = licenceInfo.getLicenceItem().getExtendedFeatures();
        if (CollectionUtils.isEmpty(extendedFeatures)){
            return availableFeatures;
        }

        availableFeatures = extendedFeatures.stream()
                .filter(this::isActualFeature)
                .collect(Collectors.toList());

        setMinExpiredDate(availableFeatures, licenceInfo);
        return availableFeatures;
    }

    /**
     * An empty end date means the feature has no expiry; otherwise the feature stays actual up to
     * and including its end date.
     */
    private boolean isActualFeature(LicenceExtendedFeature feature){
        if (!Objects.equals(feature.getName(), FEATURE_NAME)){
            return false;
        }

        String endDateStr = feature.getEndDate();
        if (StringUtils.isEmpty(endDateStr)){
            return true;
        }

        LocalDate currentDate = licenceManagementService.getCurrentDate();
        LocalDate featureEndDate = LocalDate.parse(endDateStr);

        return !currentDate.isAfter(featureEndDate);
    }

    // Feature end date becomes the earlier of the licence expiration and the feature's own end date
    private static void setMinExpiredDate(List<LicenceExtendedFeature> availableFeatures, LicenceInfo licenceInfo) {
        // Example: licence expiration a month away and feature end date a week away leaves the
        // week-away date; if both are empty the end date becomes an empty string, which later acts
        // as the key for unlimited shops.
        availableFeatures
                .forEach(feature -> {
                    List<String> expirationDates = Arrays.asList(licenceInfo.getLicenceItem().getExpirationDate(), feature.getEndDate());
                    Optional<LocalDate> minExpiredDate = expirationDates.stream()
                            .filter(StringUtils::isNotEmpty)
                            .map(LocalDate::parse)
                            .min(Comparator.naturalOrder());
                    feature.setEndDate(minExpiredDate.map(Objects::toString).orElse(""));
                });
    }

    /**
     * Nothing happens when no shop features are stored; when the new licence offers no actual
     * features every stored shop feature is deleted.
     */
    public void updateShopFeatures(LicenceInfo licenceInfo) {
        List<LicenceExtendedFeature> availableFeatures = initAvailableFeatures(licenceInfo);
        List<ShopFeature> shopFeatures = shopFeatureService.getAll();

        if (CollectionUtils.isEmpty(shopFeatures)){
            return;
        }

        if (CollectionUtils.isEmpty(availableFeatures)){
            shopFeatureService.deleteAll();
            return;
        }

        updateShopFeaturesEndDateFromLicence(availableFeatures, shopFeatures);
    }

    private void updateShopFeaturesEndDateFromLicence(List<LicenceExtendedFeature> availableFeatures, List<ShopFeature> shopFeatures) {
        // Keys are end date strings, with an empty string for features without expiry;
        // Collectors.toMap throws IllegalStateException if two available features share an end
        // date.
        Map<String, Long> remainingFeaturesAmountByEndDate = availableFeatures.stream()
                .collect(Collectors.toMap(
                        LicenceExtendedFeature::getEndDate,
                        LicenceExtendedFeature::getAmount
                ));

        List<ShopFeature> invalidShopFeatures = new ArrayList<>();
        for (ShopFeature shopFeature : shopFeatures) {
            LocalDate featureEndDate = shopFeature.getFeatureEndDate();
            String featureEndDateStr = featureEndDate == null ? "" : featureEndDate.format(DATE_FORMATTER);

            // A shop whose end date is no longer offered by the licence is set aside to be moved
            // or revoked after all matching shops have consumed their counts.
            if (!remainingFeaturesAmountByEndDate.containsKey(featureEndDateStr)){
                invalidShopFeatures.add(shopFeature);
                continue;
            }

            Long amount = remainingFeaturesAmountByEndDate.get(featureEndDateStr);
            // Counts are decremented without a floor, so more matching shops than the amount leave
            // a negative value that tryUpdateDate treats as no free slots.
            remainingFeaturesAmountByEndDate.put(featureEndDateStr, --amount);
        }

        if (CollectionUtils.isNotEmpty(invalidShopFeatures)){
            updateShopFeatureDates(invalidShopFeatures, remainingFeaturesAmountByEndDate);
        }
    }

    /**
     * Saves the set-aside list only when at least one shop received a new end date.
     */
    private void updateShopFeatureDates(List<ShopFeature> invalidShopFeatures, Map<String, Long> remainingFeaturesAmountByEndDate) {
        boolean updateShopFeatures = false;
        for (ShopFeature invalidShopFeature : invalidShopFeatures){
            if (tryUpdateDate(invalidShopFeature, remainingFeaturesAmountByEndDate)){
                updateShopFeatures = true;
            }
        }

        if (updateShopFeatures){
            shopFeatureService.save(invalidShopFeatures);
        }
    }

    // Moves the shop to any end date with free licences left, otherwise revokes its licence
    private boolean tryUpdateDate(ShopFeature invalidShopFeature, Map<String, Long> remainingFeaturesAmountByEndDate) {
        for (Map.Entry<String, Long> availableFeatureCountByEndDate : remainingFeaturesAmountByEndDate.entrySet()){
            String key = availableFeatureCountByEndDate.getKey();
            Long value = availableFeatureCountByEndDate.getValue();
            // The empty key maps back to a null end date, meaning the shop moves to a licence
            // without expiry.
            LocalDate endDate = StringUtils.isEmpty(key) ? null : LocalDate.parse(key, DATE_FORMATTER);

            if (value > 0){
                log.info("Для магазина \"{}\" была обновлена дата окончания лицензии. Старая дата: '{}', новая дата: '{}'",
                        invalidShopFeature.getShopId(), getEndDateString(invalidShopFeature.getFeatureEndDate()), getEndDateString(endDate));

                invalidShopFeature.setFeatureEndDate(endDate);
                remainingFeaturesAmountByEndDate.put(key, --value);

                return true;
            }
        }

        shopFeatureService.deleteByShopId(invalidShopFeature.getShopId());
        log.info("Отозвана лицензия у магазина \"{}\". Нет свободных лицензий.", invalidShopFeature.getShopId());

        return false;
    }

    private static String getEndDateString(LocalDate date) {
        // Null end dates are logged with the label for a licence without expiry.
        return date == null ? "Бессрочная" : date.format(DATE_FORMATTER);
    }

    /**
     * Nothing is shown when the new licence has no actual features; the notification appears only
     * when the new total amount is smaller than the old one and stays for 3000 ms in the middle of
     * the screen.
     */
    private static void showChangeLicenceCountNotification(List<LicenceExtendedFeature> availableFeatures, long oldTotalFeaturesCount) {
        if(CollectionUtils.isEmpty(availableFeatures))
            return;

        long totalFeaturesCount = availableFeatures.stream()
                .map(LicenceExtendedFeature::getAmount)
                .mapToLong(Long::longValue)
                .sum();

        if (totalFeaturesCount < oldTotalFeaturesCount){
            Notification.show(String.format("В загруженном файле лицензии уменьшилось количество магазинов. Было: %d, стало: %d",
                            oldTotalFeaturesCount, totalFeaturesCount),
                    3000, Notification.Position.MIDDLE)
                    .addThemeVariants(NotificationVariant.LUMO_CONTRAST);

        }
    }

    /**
     * Sums the amounts of every feature named FEATURE_NAME in the cached licence, with no end date
     * filtering, and returns 0 when the licence has an error code or no features.
     */
    private long getFeaturesCountOfExistingLicence() {
        long count = 0L;
        LicenceInfo licenceInfo = licenceManagementService.getCachedValidLicenceInfo();
        LicenceErrorCode result = licenceInfo.getErrorCode();
        if (isOk(result)){
            List<LicenceExtendedFeature> extendedFeatures = licenceInfo.getLicenceItem().getExtendedFeatures();
            if (CollectionUtils.isNotEmpty(extendedFeatures)){
                count = extendedFeatures.stream()
                        .filter(feature -> Objects.equals(feature.getName(), FEATURE_NAME))
                        .mapToLong(LicenceExtendedFeature::getAmount)
                        .sum();
            }
        }
        return count;
    }

    /**
     * First run one hour after startup, then six hours after each run finishes; an event is
     * published only when the check throws, carrying its message and warning flag.
     */
    @Scheduled(
            initialDelay = 1,
            fixedDelay = 6,
            timeUnit = TimeUnit.HOURS
    )
    public void scheduledVerifyLicence() {
        List<ShopFeature> licencedShops = shopFeatureService.getAll();
        try {
            checkShopsLicence(licencedShops);
        } catch (ConsultantAppLicenceException e) {
            eventManagerService.updateLicenceVerify(new VerifyLicenceEvent(e.getMessage(), e.isWarning()));
        }
    }

}
