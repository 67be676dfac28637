package su.obvaza.sco.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ScoCash {
    /**
     * The mapper does not carry color between this class and the entity.
     */
    private String id;
    private String ip;
    private String code;
    private String name;
    private String parentId;
    private String type;
    private String rtspUrl;
    private boolean showCash;
    private Integer islandId;
    private CashIsland cashIsland;
    private String color;

    public String getCashIslandName() {
        // Returns a fixed placeholder label when no island is linked.
        return cashIsland == null ? "нет" : cashIsland.getName();
    }
}
