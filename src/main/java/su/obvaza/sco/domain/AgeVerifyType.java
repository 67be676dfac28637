/*
 * How a check's age was verified; Jackson maps unrecognized values to UNKNOWN.
 */
package su.obvaza.sco.domain;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum AgeVerifyType {
	@JsonEnumDefaultValue
	UNKNOWN,
	MAX_MESSENGER
}
