/*
 * Immutable record of one pending check: document id, last change time, status, cash and shop
 * identifiers, and a total amount held as text.
 */
package su.obvaza.sco.http.dto;

import java.time.LocalDateTime;

public record PendingCheck(

    String documentId,
    
    LocalDateTime changeDate,
    
    PendingCheckStatus status,
    
    String cashId,
    String cashName,
    
    String shopId,
    
    String totalAmount

) {

}
