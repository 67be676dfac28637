package su.obvaza.sco.view.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.obvaza.sco.roles.Role;

/**
 * An empty default means no role disables or hides the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RestrictionField {

    /**
     * какие роли должны не активировать элемент
     */
    Role[] disable() default {};

    /**
     * какие роли должны скрыть элемент
     */
    Role[] hide() default {};
}
