/*
 * Marks a view class with the roles barred from it; runtime retention lets RestrictedAccessControl
 * read it during navigation.
 */
package su.obvaza.sco.view.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.obvaza.sco.roles.Role;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestrictedForRoles {

    Role[] value();

}
