package su.obvaza.sco.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.sql.DriverManager;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.sco.Application;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.domain.Audit;
import su.obvaza.sco.domain.AuditActionType;
import su.obvaza.sco.service.pagination.AuditPaginationService;

/** Job 11: audited actions (not kept on H2, by the code's rule) listed by /audit's keyset paging, on MariaDB. */
@SpringBootTest(classes = Application.class, properties = {
        "db.type=mysql",
        "cs.host=127.0.0.1"
})
class AuditLogTest {

    /** A database of its own, created by the program's MariaDB url (createDatabaseIfNotExist). */
    private static final String DB_NAME = "consultant_app_test_" + UUID.randomUUID().toString().substring(0, 8);

    // Each run also gets a database of its own here. The cash server port points to the simulator.
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("cs.port", () -> StandIns.CASH_SERVER_PORT);
        registry.add("db.name", () -> DB_NAME);
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        // The url names no database, since the one to be dropped cannot hold the connection.
        try (var connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "netroot", "netroot")) {
            connection.createStatement().execute("DROP DATABASE IF EXISTS " + DB_NAME);
        }
    }

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private ScoCashGrpcService scoCashGrpcService;

    @Autowired
    private AuditPaginationService auditPaginationService;

    @Test
    void auditedActionsAreListedNewestFirstFilteredAndPaged() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
        MockHttpSession session = null;
        // Each user logs in on a fresh session, and every login is audited as AUTH. The session
        // left after the loop is the last one, admin's.
        for (String user : new String[]{"assistant", "remote", "admin"}) {
            session = new MockHttpSession();
            mvc.perform(post("/consultant-app/login").contextPath("/consultant-app").servletPath("/login")
                    .session(session).with(csrf()).param("username", user).param("password", user));
        }
        // admin confirms an age check on register 12, in the security context its login left in the session
        SecurityContextHolder.setContext((SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT"));
        // The context is cleared in finally so admin's authentication does not stay on this thread
        // for later tests.
        try {
            scoCashGrpcService.verifyAge("12");
        } finally {
            SecurityContextHolder.clearContext();
        }

        // Two per page with four rows: page one holds admin's CONFIRM and AUTH (newest first), and
        // page two holds remote's and assistant's logins.
        auditPaginationService.setPageSize(2);
        LocalDate today = LocalDate.now();
        // The dates are the second and third arguments. From and to both today include every
        // action of this run.
        auditPaginationService.applyFilters(null, today, today, null, null, null, null);
        var firstPage = auditPaginationService.firstPage();
        assertThat(firstPage.totalCount()).isEqualTo(4);
        assertThat(firstPage.content()).extracting(Audit::getUserName, Audit::getActionType, Audit::getCashId)
                .containsExactly(tuple("admin", AuditActionType.CONFIRM, "12"), tuple("admin", AuditActionType.AUTH, null));
        assertThat(auditPaginationService.nextPage().content()).extracting(Audit::getUserName)
                .containsExactly("remote", "assistant");

        // Each applyFilters call replaces the earlier filters, so the dates no longer apply and
        // only the user name filters.
        auditPaginationService.applyFilters("assi", null, null, null, null, null, null);
        assertThat(auditPaginationService.firstPage().content()).extracting(Audit::getUserName)
                .containsExactly("assistant");

        // The action type is passed by enum name and the register id as the last argument.
        auditPaginationService.applyFilters(null, null, null, AuditActionType.CONFIRM.name(), null, null, "12");
        assertThat(auditPaginationService.firstPage().content()).extracting(Audit::getAction)
                .containsExactly("Подтверждение возраста покупателя");

        // another /audit view, of another user, pages with filters of its own
        context.getBean(AuditPaginationService.class).applyFilters("remote", null, null, null, null, null, null);
        // Still the CONFIRM filter set above: getBean gave another instance, so its "remote"
        // filter does not reach this one.
        assertThat(auditPaginationService.firstPage().content()).extracting(Audit::getAction)
                .containsExactly("Подтверждение возраста покупателя");
    }
}
