/*
 * Role constants; UserRoleUtils uses each constant's name as its authority string.
 */
package su.obvaza.sco.roles;

public enum Role {
	ROLE_SERVICE,
	ROLE_ADMIN,
	ROLE_ANONYMOUS_SCO,
    ROLE_ONLY_VIEW,
	ROLE_REMOTE_CONFIRM
}
