package su.obvaza.sco.http.dto;

import lombok.Data;

@Data
public class Shop {
    private String id;
    private String code;
    private String name;
}
