/*
 * Exposes PUT pending-check, which hands the JSON body to PendingCheckService; the controller
 * exists only when pending.check.show is true, otherwise the disabled stub answers the same path
 * with 503.
 */
package su.obvaza.sco.http.client;

import lombok.AllArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import su.obvaza.sco.http.dto.PendingCheck;
import su.obvaza.sco.service.PendingCheckService;

@RestController
@RequestMapping("pending-check")
@AllArgsConstructor
@ConditionalOnProperty(prefix = "pending.check", value = "show", havingValue = "true")
public class PendingCheckController {

    private final PendingCheckService pendingCheckService;

    /**
     * Returns no body, so a successful call answers 200 with empty content.
     */
    @PutMapping
    public void pendingCheck(@RequestBody PendingCheck pendingCheck) {
        pendingCheckService.add(pendingCheck);
    }
}
