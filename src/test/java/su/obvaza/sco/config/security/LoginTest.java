package su.obvaza.sco.config.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.NestedTestConfiguration;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.Application;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.http.SessionUserStore;

/** Jobs 2 and 3: form login against the cash server stand-in, role redirect, anonymous login by register IP. */
class LoginTest extends AbstractAppTest {

    /**
     * The app is served under this context path. MockMvc requests set contextPath and servletPath
     * so that security matches "/login".
     */
    private static final String CONTEXT = "/consultant-app";

    @Autowired
    private WebApplicationContext context;

    @ParameterizedTest
    @CsvSource({"assistant, assistant, /control", "viewer, viewer, /control", "admin, admin, /settings",
            "remote, remote, /remote-control", "assistant, wrong, /login?error", "cashier, cashier, /login?error"})
    void logsInByCashServerRightsAndRedirectsByRole(String login, String password, String target) throws Exception {
        MvcResult result = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build()
                .perform(post(CONTEXT + "/login").contextPath(CONTEXT).servletPath("/login").with(csrf())
                        .param("username", login).param("password", password))
                .andReturn();

        assertThat(result.getResponse().getRedirectedUrl()).isEqualTo(CONTEXT + target);
        var session = result.getRequest().getSession(false);
        // Spring stores a session-scoped bean's target under "scopedTarget." plus the bean name.
        // After a failed login no user is expected, whether the session or the attribute is
        // missing.
        var user = session == null ? null : (SessionUserStore) session.getAttribute("scopedTarget.sessionUserStore");
        assertThat(user == null ? null : user.getUsername()).isEqualTo(target.endsWith("error") ? null : login);
    }

    /** 001's provider: no service account unless service.login and service.password are set. */
    @Test
    void olderProviderHasNoBuiltInServiceAccount() {
        // Built by hand and autowired, so this instance is separate from any provider bean. The
        // pair service/service must give null.
        var provider = new su.obvaza.sco.security.ObvazaAuthenticationProvider();
        context.getAutowireCapableBeanFactory().autowireBean(provider);

        assertThat(provider.authenticate(new UsernamePasswordAuthenticationToken("service", "service"))).isNull();
    }

    /**
     * OVERRIDE drops the configuration inherited from AbstractAppTest. This class therefore
     * declares its own database, real port, trust.node.authorization and cs.port source.
     */
    @Nested
    @NestedTestConfiguration(NestedTestConfiguration.EnclosingConfiguration.OVERRIDE)
    @SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
            properties = {"db.type=h2", "spring.datasource.url=jdbc:h2:mem:anonymous;DB_CLOSE_DELAY=-1",
                    "cs.host=127.0.0.1", "trust.node.authorization=true"})
    class AnonymousByRegisterIp {

        @DynamicPropertySource
        static void cashServer(DynamicPropertyRegistry registry) {
            registry.add("cs.port", () -> StandIns.CASH_SERVER_PORT);
        }

        @LocalServerPort
        private int port;

        /** The code accepts POS and HYBRID registers (127.0.0.4, 127.0.0.3), not SST ones (127.0.0.2). */
        @ParameterizedTest
        @CsvSource({"127.0.0.3, 200", "127.0.0.4, 200", "127.0.0.2, 302", "127.0.0.40, 302"})
        void registerAddressIsLetInWithoutLogin(String ip, int status) throws Exception {
            // Binding the client's local address makes the server see that IP as the remote
            // address.
            HttpClient client = HttpClient.newBuilder().localAddress(InetAddress.getByName(ip)).build();
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:" + port + CONTEXT + "/control")).build(), BodyHandlers.ofString());

            assertThat(response.statusCode()).isEqualTo(status);
            if (status == 302) {
                // A refused address is redirected to the login page under the context path.
                assertThat(response.headers().firstValue("Location")).hasValueSatisfying(
                        location -> assertThat(location).endsWith(CONTEXT + "/login"));
            }
        }

        /** Behind a trusted proxy (here, this machine) the client is the address the proxy appended last. */
        @Test
        void registerBehindTheProxyIsTheLastForwardedAddress() throws Exception {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                            URI.create("http://127.0.0.1:" + port + CONTEXT + "/control"))
                    .header("X-Forwarded-For", "127.0.0.40, 127.0.0.3").build(), BodyHandlers.ofString());

            assertThat(response.statusCode()).isEqualTo(200);
        }
    }
}
