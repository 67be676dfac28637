package su.obvaza.sco;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** Job 1: the program starts as Application joins it and serves the login page. */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"db.type=h2", "spring.datasource.url=jdbc:h2:mem:start;DB_CLOSE_DELAY=-1"})
class ApplicationTest {

    // The in-memory database has its own name, apart from other test contexts. DB_CLOSE_DELAY=-1
    // keeps it alive for the whole JVM.
    @DynamicPropertySource
    static void cashServer(DynamicPropertyRegistry registry) {
        registry.add("cs.port", () -> StandIns.CASH_SERVER_PORT);
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void startsAndServesTheLoginPage() {
        ResponseEntity<String> login = rest.getForEntity("/login", String.class);

        // A 200 with an HTML body shows that the context started and the login route renders
        // without a session.
        assertThat(login.getStatusCode().value()).isEqualTo(200);
        assertThat(login.getBody()).contains("<html");
    }
}
