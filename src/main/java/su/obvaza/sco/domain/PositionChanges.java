package su.obvaza.sco.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * One change to a position. Check.needCustomerEditVerify reads diff.
 */
@Getter
@Setter
public class PositionChanges {
    private Integer number;
    private String name;
    private Quantity quantity;
    private Integer sum;
    private DiffType diff;
}
