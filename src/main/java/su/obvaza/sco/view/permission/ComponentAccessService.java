/*
 * Applies role rules from RestrictionField annotations to the components held in a bean's fields.
 * Each matching component is hidden or disabled at once, then swapped for a proxy that keeps
 * enforcing the same rules on later setVisible and setEnabled calls.
 */
package su.obvaza.sco.view.permission;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasEnabled;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import su.obvaza.sco.roles.Role;
import su.obvaza.sco.roles.UserRoleUtils;

@Service
@RequiredArgsConstructor
@Slf4j
public class ComponentAccessService {

    private final ComponentProxyFactory componentProxyFactory;


    public void execute(final Object bean) {
        Class<?> cls = bean.getClass();
        // getDeclaredFields covers only the fields declared by the bean's runtime class, not those
        // inherited from superclasses.
        var fields = Arrays.stream(cls.getDeclaredFields())
            .filter(field -> field.isAnnotationPresent(RestrictionField.class))
            .toList();

        fields.forEach(field -> {
            field.setAccessible(true);
            try {
                Object value = field.get(bean);
                // A field still null at this point, or one holding a non-component, is skipped.
                if (value instanceof Component component) {
                    var access = field.getAnnotation(RestrictionField.class);
                    applyRules(component, access);
                    var proxy = componentProxyFactory.createProxy(component, access);
                    field.set(bean, proxy);

                }

            } catch (Exception e) {
                // A failure on one field is logged, and the loop goes on to the next field.
                log.error(e.getMessage(), e);
            }
        });
    }

    public void applyRules(Component component, RestrictionField accessByRole) {
        applyRules(component, List.of(accessByRole.hide()), List.of(accessByRole.disable()));
    }

    public void applyRules(Component component, List<Role> hide, List<Role> disabled) {
        if (UserRoleUtils.hasAnyRoles(hide)) {
            component.setVisible(false);
        }

        if (component instanceof HasEnabled hasEnabled) {
            if (UserRoleUtils.hasAnyRoles(disabled)) {
                hasEnabled.setEnabled(false);
            }
        }


    }


}
