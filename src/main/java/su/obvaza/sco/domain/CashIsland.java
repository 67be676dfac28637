/*
 * Mutable island entry with id, name and the number of cashes counted for it.
 */
package su.obvaza.sco.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class CashIsland {
    private Integer id;
    private String name;
    private Long cashesCount;
}
