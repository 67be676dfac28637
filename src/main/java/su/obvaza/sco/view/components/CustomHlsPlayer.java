/*
 * Embeds a React HLS player for one cash's camera and drives a server-side RTSP-to-HLS restream
 * around it. On each attach, it passes the nginx host, port and cash id to the client and starts
 * the restream. It marks the state as playing only if the start reports success. Detaching, or a
 * "stop" event from the client, clears the playing state and stops the restream on a background
 * thread, logging the outcome.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.react.ReactAdapterComponent;

import jakarta.validation.constraints.NotNull;

import java.util.concurrent.CompletableFuture;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.context.annotation.RequestScope;

import su.obvaza.sco.service.RtspToHlsRestreamService;

@Tag("custom-hls-player")
@JsModule("./views/react/hls-player.tsx")
@NpmPackage(value = "react-player", version = "2.16.0")
@NpmPackage(value = "hls.js", version = "1.7.4")
@RequestScope
@RequiredArgsConstructor
@Slf4j
public class CustomHlsPlayer extends ReactAdapterComponent {

  private @NonNull final String cashId;

  private @NotNull final String rtspUrl;

  private @NotNull final RtspToHlsRestreamService restreamService;

  @Override
  protected void onAttach(AttachEvent attachEvent) {
    getElement().setProperty("host", restreamService.getNginxHost());
    getElement().setProperty("port", restreamService.getNginxPort());
    getElement().setProperty("cashId", cashId);

    boolean started = restreamService.start(cashId, rtspUrl);

    if (started) {
      setState("playing", true);
    }

    // The listener is registered only on the first attach, so reattaching does not add a second
    // stop handler.
    if (attachEvent.isInitialAttach()) {
      getElement().addEventListener("stop",
          event -> stop());
    }

    super.onAttach(attachEvent);
  }

  @Override
  protected void onDetach(DetachEvent detachEvent) {
    setState("playing", false);
    stop();
  }

  private void stop() {
    setState("playing", false);
    // runAsync uses the common pool, so the UI thread does not wait for the restream to stop;
    // failures are only logged.
    CompletableFuture.runAsync(() -> restreamService.stop(cashId))
        .whenComplete((r, e) -> {
          if (e != null) {
            log.error("Rtsp stream was not stopped for {}", cashId, e);
          } else {
            log.info("Rtsp stream successfully stopped for {}", cashId);
          }
        });
  }

}
