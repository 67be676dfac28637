/*
 * Ties Spring Security authorities to the Role constants. It picks a Vaadin page to send a user to
 * and checks whether the current authentication holds any given role. Authorities are built from
 * the bare constant names, so role and authority strings match exactly with no prefix added.
 */
package su.obvaza.sco.roles;

import com.vaadin.flow.component.UI;

import java.util.Collection;

import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

@UtilityClass
public class UserRoleUtils {

	public static final SimpleGrantedAuthority SERVICE_ROLE = new SimpleGrantedAuthority(Role.ROLE_SERVICE.name());
	public static final SimpleGrantedAuthority ADMIN_ROLE = new SimpleGrantedAuthority(Role.ROLE_ADMIN.name());
	public static final SimpleGrantedAuthority ANONYMOUS_SCO_ROLE = new SimpleGrantedAuthority(Role.ROLE_ANONYMOUS_SCO.name());
	public static final SimpleGrantedAuthority ROLE_ONLY_VIEW = new SimpleGrantedAuthority(Role.ROLE_ONLY_VIEW.name());
	public static final SimpleGrantedAuthority REMOTE_CONFIRM_ROLE = new SimpleGrantedAuthority(Role.ROLE_REMOTE_CONFIRM.name());

	/**
	 * Checks run in priority order, so a user who has both ADMIN and SERVICE goes to control. If
	 * no listed authority matches, the location is left unchanged. This needs a current Vaadin UI.
	 */
	public static void redirect(Collection<? extends GrantedAuthority> grantedAuthorities) {
		if (grantedAuthorities.contains(ANONYMOUS_SCO_ROLE)
				|| grantedAuthorities.contains(ADMIN_ROLE)
				|| grantedAuthorities.contains(ROLE_ONLY_VIEW)) {
			UI.getCurrent().getPage().setLocation("control");
		} else if (grantedAuthorities.contains(SERVICE_ROLE)) {
			UI.getCurrent().getPage().setLocation("settings");
		} else if (grantedAuthorities.contains(REMOTE_CONFIRM_ROLE)) {
			UI.getCurrent().getPage().setLocation("remote-control");
		}
	}

	/**
	 * Compares authority strings. Returns false when the security context holds no authentication
	 * or when authorities is empty.
	 */
	public static boolean hasAnyAuthority(Collection<String> authorities) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		if (authentication == null) {
			return false;
		}

		return authentication.getAuthorities().stream()
				.map(GrantedAuthority::getAuthority)
				.anyMatch(authorities::contains);
	}

	/**
	 * A null or empty collection gives false without reading the context. Otherwise each role
	 * becomes its name, for example ROLE_ADMIN, and any match gives true.
	 */
	public static boolean hasAnyRoles(final Collection<Role> roles) {
		return CollectionUtils.isNotEmpty(roles)
			&& hasAnyAuthority(roles.stream().map(Enum::name).toList());
	}
}
