/*
 * Statuses a pending check can have; Jackson reads and writes each one as its constant name.
 */
package su.obvaza.sco.http.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum PendingCheckStatus {
	NOT_PAID,
	RESERVED,
	CANCELED, 
	CLOSED,
	OUT,
	
	ORDER_NOT_PAID,
	ORDER_RESERVED,
	ORDER_CLOSED,
	ORDER_CANCELED
}
