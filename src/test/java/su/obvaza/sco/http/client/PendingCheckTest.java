package su.obvaza.sco.http.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.vaadin.flow.component.Component;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.view.components.PendingCheckBadge;
import su.obvaza.sco.view.components.PendingCheckMasterDetailLayout;

/** Job 13: the cash server's PUT /consultant-app/pending-check, shown in /control while the check is unpaid. */
class PendingCheckTest extends AbstractAppTest {

    @Autowired
    private WebApplicationContext context;

    @Test
    void answers503WhenPendingChecksAreOff() throws Exception {
        // The outer class runs without pending.check.show=true, so the endpoint refuses with 503
        // even for a sender on the local address.
        MockHttpServletResponse response = send(context, "127.0.0.1", "doc-off", "NOT_PAID");

        assertThat(response.getStatus()).isEqualTo(503);
        assertThat(response.getContentAsString()).contains("FEATURE_DISABLED");
    }

    /**
     * Sends the PUT the cash server makes, with the remote address set to the given sender. The
     * URI repeats /consultant-app because MockMvc requires it to start with the context path.
     */
    static MockHttpServletResponse send(WebApplicationContext context, String from, String documentId, String status) throws Exception {
        String check = """
                {"documentId": "%s", "changeDate": "2025-03-01T10:15:30", "status": "%s",
                 "cashId": "12", "cashName": "КСО 2", "shopId": "1", "totalAmount": "89.00"}"""
                .formatted(documentId, status);
        return MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build()
                .perform(put("/consultant-app/pending-check").contextPath("/consultant-app")
                        .contentType(MediaType.APPLICATION_JSON).content(check)
                        .with(request -> {
                            request.setRemoteAddr(from);
                            return request;
                        }))
                .andReturn().getResponse();
    }

    /**
     * The property gives this class a context of its own, so it autowires its own context rather
     * than using the outer one.
     */
    @Nested
    @TestPropertySource(properties = "pending.check.show=true")
    class Shown {

        @Autowired
        private WebApplicationContext context;

        /**
         * JUnit makes a new instance for each test, so each test gets a fresh layout. The checks
         * it shows are read back from the program on every redraw.
         */
        private final PendingCheckMasterDetailLayout control = new PendingCheckMasterDetailLayout();

        @Test
        void notPaidCheckFromThisMachineIsShownUntilClosed() throws Exception {
            assertThat(send(context, "127.0.0.1", "doc-1", "NOT_PAID").getStatus()).isEqualTo(200);
            assertThat(shownChecks()).hasSize(1);

            // Same documentId as the NOT_PAID check, so the CLOSED status takes that check off the
            // panel.
            assertThat(send(context, "127.0.0.1", "doc-1", "CLOSED").getStatus()).isEqualTo(200);
            assertThat(shownChecks()).isEmpty();
        }

        @Test
        void checkFromAnotherAddressIsRefused() throws Exception {
            MockHttpServletResponse response = send(context, "192.0.2.10", "doc-2", "NOT_PAID");

            assertThat(response.getStatus()).isEqualTo(403);
            assertThat(response.getContentAsString()).contains("ACCESS_DENIED");
            assertThat(shownChecks()).isEmpty();
        }

        /** The badges /control's pending check panel shows for shop 1 with its register 12. */
        private List<Component> shownChecks() {
            control.redraw("1", List.of(ScoCash.builder().id("12").name("КСО 2").build()));
            // A layout with nothing to show has no detail, and that counts as no badges.
            return control.getDetail() == null ? List.of()
                    : descendants(control.getDetail()).filter(PendingCheckBadge.class::isInstance).toList();
        }

        /**
         * Depth-first walk that includes the root itself.
         */
        private static Stream<Component> descendants(Component component) {
            return Stream.concat(Stream.of(component), component.getChildren().flatMap(Shown::descendants));
        }
    }
}
