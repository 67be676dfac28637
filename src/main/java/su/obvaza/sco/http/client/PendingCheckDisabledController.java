package su.obvaza.sco.http.client;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import su.obvaza.sco.config.security.CustomHttpResponse;

/**
 * Контроллер-заглушка для отключённого функционала ожидающего чека.
 *
 * <p>Активируется, когда {@code pending.check.show} равно {@code false}
 * или не задано (по умолчанию — отключено). Отвечает
 * {@code 503 SERVICE_UNAVAILABLE}.</p>
 */
@RestController
@RequestMapping("/pending-check")
@ConditionalOnProperty(prefix = "pending.check", name = "show", havingValue = "false", matchIfMissing = true)
public class PendingCheckDisabledController {

    /**
     * Заглушка HTTP PUT для метода {@link PendingCheckController#pendingCheck}.
     *
     * @return {@code 503 SERVICE_UNAVAILABLE} с кодом {@code FEATURE_DISABLED}
     *         и сообщением {@code "Pending check feature is disabled"}
     */
    @PutMapping
    public ResponseEntity<String> pendingCheck() {
        // The request body is never read, so any payload, or none, gets the same 503. The two
        // controllers map the same PUT path, so their conditions must stay mutually exclusive.
        return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
                .body(new CustomHttpResponse("FEATURE_DISABLED", "Pending check feature is disabled")
                        .asJsonString());
    }
}
