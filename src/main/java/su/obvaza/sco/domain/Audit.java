/*
 * Mutable audit entry recording who acted, when, at which shop and cash, what was done and its
 * category. It is built with Lombok's builder or filled through setters.
 */
package su.obvaza.sco.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class Audit {

    private Integer id;
    private String userName;
    private LocalDateTime actionDate;
    private String shopCode;
    private String cashCode;
    private String cashId;
    private String action;
    private AuditActionType actionType;
}
