package su.obvaza.sco;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The program as Application joins it, on H2, with the cash server stand-in. */
@SpringBootTest(classes = Application.class, properties = {
        "db.type=h2",
        "spring.datasource.url=jdbc:h2:mem:sco;DB_CLOSE_DELAY=-1",
        "cs.host=127.0.0.1"
})
public abstract class AbstractAppTest {

    @DynamicPropertySource
    static void cashServer(DynamicPropertyRegistry registry) {
        // Reading StandIns.CASH_SERVER_PORT runs its static initializer, which starts the cash
        // server on that port before the context connects.
        registry.add("cs.port", () -> StandIns.CASH_SERVER_PORT);
    }
}
