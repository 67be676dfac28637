/*
 * Starts the camera script as a separate process serving RTSP on a free port, waits until that
 * port accepts TCP connections, then adds two CustomHlsPlayer components for the same cash id to a
 * UI. The test waits for the HLS playlist under the video folder to list .ts segments. It detects
 * the restream by scanning the operating system's process table for a live command line that
 * contains both "ffmpeg" and the playlist path. Removing one player must leave that process alive;
 * removing the second must end it within ten seconds.
 */
package su.obvaza.sco.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import com.vaadin.flow.component.UI;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.sco.AbstractAppTest;
import su.obvaza.sco.StandIns;
import su.obvaza.sco.view.components.CustomHlsPlayer;

/**
 * Job 7: a register's video. Its players (as the card and the dialogs make them) have the restream service run ffmpeg
 * on the camera stand-in's RTSP URL (stubs/camera.sh) into the HLS folder; closing the last player ends ffmpeg.
 */
class VideoTest extends AbstractAppTest {

    @Autowired
    private RtspToHlsRestreamService restreamService;

    @Test
    void restreamsTheCameraIntoHlsUntilTheLastViewerLeaves() throws Exception {
        int port = StandIns.freePort();
        // The port goes into the cash id, so the playlist path, and with it the command line
        // ffmpegRunning looks for, belongs to this run only.
        String cashId = "video-" + port;
        String rtspUrl = "rtsp://127.0.0.31:" + port + "/cam";
        Path playlist = Path.of("/opt/artixcs-consultant-app/video", cashId, cashId + ".m3u8");
        Process camera = new ProcessBuilder("bash", "stubs/camera.sh", "127.0.0.31", String.valueOf(port), "cam")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // ignoreExceptions turns each refused connection into another poll, until the script
            // is listening or thirty seconds pass.
            await().atMost(Duration.ofSeconds(30)).ignoreExceptions()
                    .until(() -> { new Socket("127.0.0.31", port).close(); return true; });

            UI ui = new UI();
            CustomHlsPlayer first = new CustomHlsPlayer(cashId, rtspUrl, restreamService);
            CustomHlsPlayer second = new CustomHlsPlayer(cashId, rtspUrl, restreamService); // another viewer
            ui.add(first, second);
            await().atMost(Duration.ofSeconds(30)).until(() -> hasSegments(playlist));
            assertThat(ffmpegRunning(playlist)).isTrue();

            ui.remove(first);
            // A fixed pause gives a wrongly triggered stop time to take effect before the test
            // asserts that ffmpeg still runs.
            Thread.sleep(1000);
            assertThat(ffmpegRunning(playlist)).as("kept for the other viewer").isTrue();

            ui.remove(second);
            await().atMost(Duration.ofSeconds(10)).until(() -> !ffmpegRunning(playlist));
            assertThat(restreamService.start(cashId, "")).as("no RTSP URL, no restream").isFalse();
        } finally {
            // Destroying the bash process does not end the processes it started, so its
            // descendants are listed and ended while it is still alive.
            camera.descendants().forEach(ProcessHandle::destroy);
            camera.destroy();
            // Removes the whole cash folder, not just the playlist, so segment files go too.
            FileUtils.deleteQuietly(playlist.getParent().toFile());
        }
    }

    private static boolean hasSegments(Path playlist) throws IOException {
        return Files.exists(playlist) && Files.readString(playlist).contains(".ts");
    }

    private static boolean ffmpegRunning(Path playlist) {
        // commandLine() is an Optional that can be empty for processes whose details are not
        // readable; those count as not matching.
        return ProcessHandle.allProcesses().anyMatch(p -> p.isAlive() && p.info().commandLine()
                .filter(c -> c.contains("ffmpeg") && c.contains(playlist.toString())).isPresent());
    }
}
