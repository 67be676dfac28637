/*
 * Holds a check's positions, pending position changes, cards and age-verification state. It
 * derives totals from the positions and decides which kinds of verification the check needs.
 * Totals skip positions whose diff type is REMOVE, while the verify checks scan every position or
 * change. positionsList and positionsChangesList must be set before the methods that stream them
 * run.
 */
package su.obvaza.sco.domain;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.BooleanUtils;

@Getter
@Setter
public class Check {
    private List<PositionChanges> positionsChangesList;
    private List<Position> positionsList;
    private CheckStatus status;
    /**
     * Two age levels are kept. isAgeVerified accepts the higher of the two, but needAgeVerify
     * compares only verifiedAge. With minAge 18, verifiedAge 0 and currentVerifiedAge 18, the
     * position counts as verified, yet the check still needs age verification.
     */
    private Integer verifiedAge = 0;
    private Integer currentVerifiedAge = 0;
    private Boolean discVerify;
    private List<RemovedPosition> removedPositions;
    private List<Card> cardsList;
    private AgeVerifyType ageVerifyType; 

    public boolean isAgeVerified(Position position) {
        return position.getMinAge() <= Math.max(verifiedAge, currentVerifiedAge);
    }

    public BigDecimal getTotalSum() {
        return positionsList.stream()
                .filter(p -> p.getDiffType() != DiffType.REMOVE)
                .map(Position::getSum)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public Integer getPositionsCount() {
        return (int) positionsList.stream()
                .filter(p -> p.getDiffType() != DiffType.REMOVE)
                .count();
    }

    /**
     * Each quantity is taken through getQuantityAsInteger, so the sum is whatever integers that
     * method yields.
     */
    public Integer getGoodsQuantity() {
        return positionsList.stream()
                .filter(p -> p.getDiffType() != DiffType.REMOVE)
                .mapToInt(Position::getQuantityAsInteger)
                .sum();
    }

    public boolean needAgeVerify() {
        return positionsList.stream().anyMatch(position -> position.getMinAge() > verifiedAge);
    }

    public boolean needWeightVerify() {
        return positionsList.stream().anyMatch(Position::getWeightError);
    }

    public boolean needVisualVerify() {
        return positionsList.stream().anyMatch(Position::getVisualVerify);
    }

    public boolean needDiscountVerify() {
        return BooleanUtils.isTrue(discVerify);
    }

    /**
     * Only REMOVE and UPDATE changes need this; ADD and UNRECOGNIZED changes do not.
     */
    public boolean needCustomerEditVerify() {
        return positionsChangesList.stream()
                .anyMatch(change -> EnumSet.of(DiffType.REMOVE, DiffType.UPDATE)
                        .contains(change.getDiff()));
    }

    public boolean ageVerifiedWithMaxMessenger() {
        return AgeVerifyType.MAX_MESSENGER.equals(getAgeVerifyType());
    }
}
