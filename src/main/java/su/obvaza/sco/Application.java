package su.obvaza.sco;

import com.google.common.eventbus.EventBus;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.component.page.Push;
import com.vaadin.flow.server.PWA;
import com.vaadin.flow.theme.Theme;

import org.modelmapper.ModelMapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

@SpringBootApplication
@Theme("myapp")
@Push
@PWA(name = "SCO Assistant", shortName = "SCO")
@NpmPackage(value = "line-awesome", version = "1.3.0")
@NpmPackage(value = "@vaadin-component-factory/vcf-nav", version = "1.0.6")
@PropertySources(value = {
        @PropertySource("classpath:application.properties"),
        @PropertySource("classpath:common.properties")
})
public class Application extends SpringBootServletInitializer implements
        AppShellConfigurator {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    // The bus is a singleton behind a class-based proxy, so injection points receive a CGLIB
    // subclass rather than the EventBus itself.
    @Bean
    @Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
    public EventBus getCommonEventBus() {
        return new EventBus("common");
    }

    @Bean
    public ModelMapper modelMapper(){
        return new ModelMapper();
    }
}
