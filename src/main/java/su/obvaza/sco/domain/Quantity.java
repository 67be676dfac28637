package su.obvaza.sco.domain;

import lombok.Getter;
import lombok.Setter;

/** Quantity of a position: in thousandths when fractional. */
@Getter
@Setter
public class Quantity {
    private Integer quantity;
    /**
     * A null value is treated as whole by Position.
     */
    private Boolean fractional;
}
