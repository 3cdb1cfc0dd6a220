/*
 * Serves GET /health by running each injected health check, adding each result to a new
 * MessengerStatus and answering 200 when that status reports ok, otherwise 500 with the same body.
 */
package de.callalor.xmlpipe.rest.health;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Reports the health status of the messenger and its components.
 */
@RestController
@RequestMapping({"/health"})
public class HealthController {

    public static final String DOCUMENTATION_TAG = "Health";

    // Spring injects every IHealthCheck bean here; with none the status has no component entries.
    private final List<IHealthCheck> healthChecks;

    public HealthController(List<IHealthCheck> healthChecks) {
        this.healthChecks = healthChecks;
    }

    @Operation(
            summary = "Checks for current messenger Health status",
            description = "Returns the health status of messenger and its components.",
            tags = { DOCUMENTATION_TAG}
    )
    @SecurityRequirements
    @GetMapping
    public ResponseEntity<MessengerStatus> healthCheck() {

        final MessengerStatus status = new MessengerStatus();

        // Every check runs; a failing result does not stop the ones after it.
        healthChecks.forEach((IHealthCheck hc) -> {
            status.addComponentStatus(hc.healthCheck());
        });

        if(status.isOk()) {
            return ResponseEntity.ok(status);
        }

        // The body is returned on failure too, so the client sees which components are not ok.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(status);
    }
}
