/*
 * After Spring initializes each bean, a bean that is a Vaadin Component has its
 * restriction-annotated fields processed by ComponentAccessService. Every bean, component or not,
 * is returned as the same instance.
 */
package su.obvaza.sco.view.permission;

import com.vaadin.flow.component.Component;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AccessBeanPostProcessor implements BeanPostProcessor {

    private final ComponentAccessService componentAccessService;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof Component component) {
            componentAccessService.execute(component);
            return bean;
        }
        return bean;
    }
}
