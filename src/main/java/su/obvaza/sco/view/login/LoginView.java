package su.obvaza.sco.view.login;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.login.LoginForm;
import com.vaadin.flow.component.login.LoginI18n;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;

import java.time.Year;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;

import su.obvaza.sco.util.DeviceTypeUtils;
import su.obvaza.sco.view.components.AppLogo;
import su.obvaza.sco.view.components.AsyncAccessUI;
import su.obvaza.sco.view.components.Iconset;
import su.obvaza.sco.view.components.SerializableRunnables;

@Route("login")
@PageTitle("Obvaza:ConsultantApp")
@CssImport(
        value = "./themes/myapp/text-field.css",
        themeFor = "vaadin-text-field"
)
@CssImport(
        value = "./themes/myapp/header.css",
        themeFor = "vaadin-login-form-wrapper"
)
public class LoginView extends VerticalLayout
        implements BeforeEnterObserver, AsyncAccessUI {

    /**
     * Field-injected, so it is still null while the constructor runs; that is why the version is
     * read in onAttach instead.
     */
    @Autowired
    private BuildProperties buildProperties;
    /**
     * Created empty here and given its text in onAttach, after injection.
     */
    private final Span version = new Span();
    /**
     * Kept as a field so that beforeEnter can flag the error on the same form the constructor put
     * in the layout.
     */
    private final LoginForm loginForm = new LoginForm();

    public LoginView() {

        setId("login-view-root-layout");

        var left = new Div();
        left.setId("login-view-app-info-div");

        var right = new Div();
        right.setId("login-view-login-form-div");

        var obvazaLogo = new Div(Iconset.OBVAZA_LOGO.create());
        obvazaLogo.setId("obvaza-logo");

        var appLogo = new AppLogo("app-logo");
        var appVersion = new Div(version);
        appVersion.setId("app-version");
        var appLogoAndVersionDiv = new Div(appLogo, appVersion);
        appLogoAndVersionDiv.setId("login-view-app-logo-and-version-div");

        var mobileLogo = new AppLogo("app-logo-for-mobile-devices-div");

        // The year is taken once, when the view is built.
        var obvazaCopyrightsDiv = new Div(
                new Span(String.format("© %s Obvaza:ConsultantApp", Year.now()))
        );
        obvazaCopyrightsDiv.setId("login-view-obvaza-copyrights-div");

        var loginI18n = LoginI18n.createDefault();
        var loginFormI18n = loginI18n.getForm();
        var errorMessage = new LoginI18n.ErrorMessage();
        errorMessage.setTitle("Неверный логин или пароль");
        errorMessage.setMessage("Убедитесь, что поля заполнены правильно и попробуйте еще раз");
        loginI18n.setErrorMessage(errorMessage);
        loginFormI18n.setTitle("Вход в систему");
        // Labels are a single space so no label text shows; the words come from the placeholders
        // written in onAttach.
        loginFormI18n.setUsername(" ");
        loginFormI18n.setPassword(" ");
        loginFormI18n.setSubmit("Войти");

        // With an action set, the form posts the credentials to the login path.
        loginForm.setAction("login");
        loginForm.setId("login-form");
        loginForm.setForgotPasswordButtonVisible(false);
        loginForm.setI18n(loginI18n);

        left.add(obvazaLogo, appLogoAndVersionDiv, obvazaCopyrightsDiv);
        right.add(mobileLogo, loginForm);

        add(left, right);

    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        version.setText(buildProperties.getVersion());
        // The placeholder texts are written into the username and password inputs by element id,
        // through JavaScript run in the browser; a no-op is passed as the third argument.
        runAsync(UI.getCurrent().getUI(),
                () -> getUI().ifPresent(ui -> {
                    ui.getElement().executeJs("el = document.getElementById('vaadinLoginUsername'); el.placeholder = 'Логин';");
                    ui.getElement().executeJs("el = document.getElementById('vaadinLoginPassword'); el.placeholder = 'Пароль';");
                }),
                SerializableRunnables.doNothing());
    }

    @Override
    public void beforeEnter(BeforeEnterEvent beforeEnterEvent) {
        // Only the presence of the error key is checked, so login?error and login?error=1 both
        // show the error message set in the constructor.
        if (beforeEnterEvent.getLocation()
                .getQueryParameters()
                .getParameters()
                .containsKey("error")) {
            loginForm.setError(true);
        }
        DeviceTypeUtils.updateDeviceType();
    }
}
