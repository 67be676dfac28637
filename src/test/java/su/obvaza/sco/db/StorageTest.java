package su.obvaza.sco.db;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.DriverManager;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import su.obvaza.sco.Application;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.db.url.builder.H2UrlBuilder;
import su.obvaza.sco.db.url.builder.MysqlUrlBuilder;
import su.obvaza.sco.db.url.builder.PostgresUrlBuilder;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.http.client.CashServerService;
import su.obvaza.sco.service.ScoCashService;

/** Job 16: the program keeps its data on PostgreSQL, creating its database when missing (MariaDB: AuditLogTest). */
@SpringBootTest(classes = Application.class, properties = {"db.type=postgresql", "cs.host=127.0.0.1"})
@ExtendWith(OutputCaptureExtension.class)
class StorageTest {

    // A random suffix gives each run a database of its own, so the program has to create it at
    // startup and no tables from an earlier run are found.
    private static final String DB_NAME = "consultant_app_test_" + UUID.randomUUID().toString().substring(0, 8);

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("cs.port", () -> StandIns.CASH_SERVER_PORT);
        registry.add("db.name", () -> DB_NAME);
    }

    // Connects to the "postgres" database because the test database cannot be dropped over a
    // connection to itself. WITH (FORCE) ends the sessions the application's pool still holds
    // open.
    @AfterAll
    static void dropDatabase() throws Exception {
        try (var connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres",
                "netroot", "netroot")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS " + DB_NAME + " WITH (FORCE)");
        }
    }

    @Autowired
    private CashServerService cashServerService;

    @Autowired
    private ScoCashService scoCashService;

    @Test
    void postgresDatabaseIsCreatedAndKeepsRegisters() {
        scoCashService.updateCashes(cashServerService.findScoCashesByShopId("1", true));

        assertThat(scoCashService.findCashesByParentId("1")).extracting(ScoCash::getId)
                .containsExactlyInAnyOrder("11", "12");
    }

    @Test
    void unknownDbTypeIsLoggedAsUnsupported(CapturedOutput output) {
        // The runner loads only DbConfig. For an unsupported type no DataSource bean is made, and
        // the refusal goes to the log captured here.
        new ApplicationContextRunner().withUserConfiguration(DbConfig.class).withPropertyValues("db.type=oracle")
                .run(context -> assertThat(context.getBeanProvider(DataSource.class).getIfAvailable()).isNull());

        assertThat(output).contains("Database \"oracle\" is not supported");
    }

    @Test
    void urlBuildersFillInDefaults() {
        assertThat(new MysqlUrlBuilder().db("sco").build())
                .isEqualTo("jdbc:mysql://localhost:3306/sco?createDatabaseIfNotExist=true");
        // A host and port with no database name give no url at all: the result is null.
        assertThat(new MysqlUrlBuilder().host("db").port("3307").build()).isNull();
        // When only the port is given, the host falls back to localhost and the database to
        // "postgres".
        assertThat(new PostgresUrlBuilder().port("5433").build()).isEqualTo("jdbc:postgresql://localhost:5433/postgres");
        assertThat(new H2UrlBuilder().build()).isEqualTo("jdbc:h2:./h2storage");
    }
}
