/*
 * Right constants, each paired with the string name that getName returns.
 */
package su.obvaza.sco.http.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum UserRight {
    SCO_ADMINISTRATOR_RIGHT("SCO_ADMINISTRATOR"),
    SCO_ASSISTANT_RIGHT("SCO_ASSISTANT"),
    SCO_ASSISTANT_ONLY_VIEW_RIGHT("SCO_ASSISTANT_ONLY_VIEW"),
    SCO_ASSISTANT_REMOTE_CONFIRM_RIGHT("SCO_ASSISTANT_REMOTE_CONFIRM");

    private final String name;
}
