/*
 * Wraps a component in a runtime subclass made with Javassist. For users holding a hide or disable
 * role, its setVisible and setEnabled calls are forced to false. Every other call is forwarded to
 * the wrapped component.
 */
package su.obvaza.sco.view.permission;

import com.vaadin.flow.component.Component;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;

import org.springframework.stereotype.Service;

import su.obvaza.sco.roles.Role;
import su.obvaza.sco.roles.UserRoleUtils;

@Service
public class ComponentProxyFactory {

    public <T extends Component> T createProxy(T target, RestrictionField access) {
        return createProxy(target, List.of(access.hide()), List.of(access.disable()));
    }

    public <T extends Component> T createProxy(T target, List<Role> hide, List<Role> disable) {
        // Anonymous and final classes can't be subclassed, so these components are returned as
        // they are, without the proxy's enforcement.
        if (target.getClass().isAnonymousClass() || Modifier.isFinal(target.getClass().getModifiers())) return target;

        var handler = new BlockingHandler(target, hide, disable);
        try {
            ProxyFactory proxyFactory = new ProxyFactory();
            // Creating the proxy calls the superclass no-argument constructor, so a component
            // class without one fails with NoSuchMethodException, rethrown as
            // IllegalArgumentException.
            proxyFactory.setSuperclass(target.getClass());
            //noinspection unchecked
            return (T) proxyFactory.create(new Class[0], new Object[0], handler);
        } catch (NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Can't wrap component with user role constraint", e);
        }

    }


    private static class BlockingHandler implements MethodHandler {

        private static final String VISIBLE = "setVisible";
        private static final String ENABLED = "setEnabled";
        private final Component target;
        private final List<Role> hide;
        private final List<Role> disable;

        private BlockingHandler(Component target, List<Role> hide, List<Role> disable) {
            this.target = target;
            this.hide = hide;
            this.disable = disable;
        }

        @Override
        public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {

            thisMethod.setAccessible(true);
            // Matching is by method name only. For example, setVisible(true) called for a user
            // with a hide role ends as setVisible(false) on the target.
            if (thisMethod.getName().equals(VISIBLE) && UserRoleUtils.hasAnyRoles(hide)) {
                return thisMethod.invoke(target, false);
            }
            if (thisMethod.getName().equals(ENABLED) && UserRoleUtils.hasAnyRoles(disable)) {
                return thisMethod.invoke(target, false);
            }
            // Calls run on the target, not on the proxy instance's own state. A null proceed,
            // which Javassist passes for abstract methods, returns null.
            return proceed != null ? thisMethod.invoke(target, args) : null;
        }
    }
}
