/*
 * User with a login, a password and a map of rights keyed by name. hasRight looks up a single
 * entry in that map.
 */
package su.obvaza.sco.http.dto;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.BooleanUtils;

@Getter
@Setter
@Builder
public class User {
    private String login;
    private String password;

    private Map<String, PropertiesUserRight> userRights = null;

    /**
     * True only when an entry exists and its value is Boolean.TRUE. userRights must be set before
     * calling, because the default is null.
     */
    public boolean hasRight(String userRight) {
        PropertiesUserRight right = userRights.get(userRight);
        return right != null && BooleanUtils.isTrue(right.getValue());
    }
}
