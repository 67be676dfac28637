package su.obvaza.sco.http.dto;

import lombok.Data;

@Data
public class Cash {
    private String id;
    private String code;
    private String name;
    private String ip;
    private String parentId;
    private String type;
}
