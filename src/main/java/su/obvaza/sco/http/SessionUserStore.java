package su.obvaza.sco.http;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.SessionScope;

/** The signed-in user of the HTTP session: its cash server credentials and roles. */
@Getter
@Setter
@Component
@SessionScope
public class SessionUserStore implements Serializable {
    /**
     * There is one instance per HTTP session.
     */
    private String username;
    private String password;
    /**
     * Starts as an empty immutable list. Replace the list instead of adding to it.
     */
    private List<SimpleGrantedAuthority> roles = List.of();
}
