package su.obvaza.sco.domain;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

@Getter
@Setter
@SuperBuilder
public class Position {
    /** Tag of marked goods: they are not removed from the check unless markedgoods.storno.allowed. */
    public static final String MARKED_TAG = "MARKED";

    private Integer number;
    private String name;
    private Quantity quantity;
    private Integer previousQuantity;
    private Integer price;
    private BigDecimal sum;
    private Integer minAge;
    private Boolean weightError;
    private Boolean visualVerify;
    private Boolean ageVerifiedWithMax;
    private DiffType diffType;
    private List<String> tagsList;

    /** The quantity as shown: fractional quantities are kept in thousandths. */
    public Double getQuantity() {
        if (quantity == null || quantity.getQuantity() == null) {
            return 0D;
        }
        return isFractional() ? quantity.getQuantity() / 1000D : quantity.getQuantity().doubleValue();
    }

    /**
     * A fractional quantity counts as one item, whatever its weight.
     */
    public Integer getQuantityAsInteger() {
        return isFractional() ? 1 : getQuantity().intValue();
    }

    public boolean isFractional() {
        return quantity != null && BooleanUtils.isTrue(quantity.getFractional());
    }

    public boolean isDeleteAvailable() {
        // False for positions already removed and for positions tagged MARKED.
        return diffType != DiffType.REMOVE && !(CollectionUtils.isNotEmpty(tagsList) && tagsList.contains(MARKED_TAG));
    }

    public boolean isQuantityChangeAvailable() {
        // Fractional quantities cannot be edited.
        return isDeleteAvailable() && !isFractional();
    }
}
