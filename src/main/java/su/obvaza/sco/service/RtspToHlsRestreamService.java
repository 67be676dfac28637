/*
 * Runs one ffmpeg process per cash id that pulls an RTSP stream and writes it as an HLS playlist
 * with rolling segments under a per-cash directory, while the configured server host and port are
 * only exposed through getters. start and stop keep a reference count per cash id in counterMap
 * next to the running job in ffmpegTaskMap. The first start launches ffmpeg and later starts only
 * raise the count. Only the stop that finds the count at 1 kills the process and wipes the
 * directory. Both methods are synchronized so the two maps always change together.
 */
package su.obvaza.sco.service;

import com.github.kokorin.jaffree.LogLevel;
import com.github.kokorin.jaffree.StreamType;
import com.github.kokorin.jaffree.ffmpeg.FFmpeg;
import com.github.kokorin.jaffree.ffmpeg.FFmpegResultFuture;
import com.github.kokorin.jaffree.ffmpeg.UrlInput;
import com.github.kokorin.jaffree.ffmpeg.UrlOutput;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.NO, value = "singleton")
@Slf4j
public class RtspToHlsRestreamService {

    @Getter
    @Value("${video.server.port:18096}")
    private String nginxPort;

    @Getter
    @Value("${video.server.host:}")
    private String nginxHost;

    /**
     * Directory holding the ffmpeg binary; when empty, transcode falls back to /usr/bin/.
     */
    @Value("${video.ffmpeg.path:}")
    private String ffmpegPath;

    /**
     * Base for the per-cash playlist directories; the /tmp base below is the fallback used by
     * getPlaylistDirectory when creating files here fails.
     */
    private final static String PLAYLIST_PATH = "/opt/artixcs-consultant-app/video";
    private final static String TMP_PLAYLIST_PATH = "/tmp/video";

    /**
     * Running ffmpeg job per cash id; whether a key is present is what start and stop test to
     * decide if a stream is live.
     */
    private final ConcurrentHashMap<String, FFmpegResultFuture> ffmpegTaskMap = new ConcurrentHashMap<>();
    /**
     * Number of start calls per cash id not yet matched by a stop.
     */
    private final ConcurrentHashMap<String, Integer> counterMap = new ConcurrentHashMap<>();

    /**
     * Creates the base directory at startup; a failure is only logged, and getPlaylistDirectory
     * later falls back to the /tmp path if file creation there fails.
     */
    @PostConstruct
    public void init() {

        try {
            FileUtils.forceMkdir(Path.of(PLAYLIST_PATH).toFile());
        } catch (IOException ex) {
            log.error("Cannot create playlist directory {} because of error {}", PLAYLIST_PATH, ex.getMessage());
        }
    }

    /**
     * Returns false only for a null or empty URL, otherwise true whether a new process was
     * launched or an existing one was joined.
     */
    public synchronized boolean start(final String cashId, final String rtspUrl) {

        if (StringUtils.isEmpty(rtspUrl)) {
            log.warn("Empty RTSP URL for cash: {}", cashId);

            return false;
        }

        if (!ffmpegTaskMap.containsKey(cashId)) {
            // Removes leftover segments and playlists from an earlier run for this id before
            // ffmpeg writes new ones.
            cleanup(cashId);
            log.info("Starting restream video task for cash: {}", cashId);
            Path playlistPath = getPlaylistDirectory(cashId);
            log.info("Playlist path: {}", playlistPath);

            FFmpegResultFuture future = transcode(cashId, rtspUrl, playlistPath);

            ffmpegTaskMap.put(cashId, future);
            // A freshly launched process always starts with one holder.
            counterMap.put(cashId, 1);
        } else {
            log.info("Restream task for cash: {} already exists", cashId);
            // A missing counter counts as 1, so a second start always yields 2.
            counterMap.put(cashId, counterMap.getOrDefault(cashId, 1) + 1);
        }

        return true;
    }

    /**
     * Example: after two starts the count is 2; the first stop lowers it to 1 and leaves ffmpeg
     * running; the second finds 1, kills the process, drops both entries and cleans the directory.
     * A stop for an id with no task does nothing.
     */
    public synchronized void stop(final String cashId) {

        // A task without a counter entry is treated as having one holder and is stopped at once.
        Integer counter = counterMap.getOrDefault(cashId, 1);

        if (ffmpegTaskMap.containsKey(cashId) && counter == 1) {
            log.info("Stopping restream video task for cash: {}", cashId);
            Optional.ofNullable(ffmpegTaskMap.get(cashId)).ifPresent(FFmpegResultFuture::forceStop);
            ffmpegTaskMap.remove(cashId);
            counterMap.remove(cashId);
            cleanup(cashId);
        } else if (ffmpegTaskMap.containsKey(cashId)) {
            log.info("Restream task for cash: {} cannot be stopped, probably player still active", cashId);
            counterMap.put(cashId, counter - 1);
        }
    }

    /**
     * Builds the ffmpeg command and starts it in the background, returning the future at once.
     */
    private FFmpegResultFuture transcode(final String cashId, final String rtspUrl, final Path playlistPath) {
        // Input options: RTSP prefers TCP with UDP allowed, the input rate is forced to 25 fps,
        // and stats and banner output are suppressed.
        UrlInput input = UrlInput.fromUrl(rtspUrl)
                .addArgument("-nostats")
                .addArguments("-strict", "experimental")
                .addArgument("-hide_banner")
                .addArguments("-r", "25")
                .addArguments("-flags", "-low_delay")
                .addArguments("-rtsp_flags", "prefer_tcp")
                .addArguments("-rtsp_transport", "tcp+udp");

        // Only video is kept and copied without re-encoding; segments last one second, the
        // playlist lists three, and older segment files are deleted so disk use stays bounded.
        UrlOutput output = UrlOutput.toPath(playlistPath)
                .addArguments("-fflags", "nobuffer+igndts")
                .disableStream(StreamType.AUDIO)
                .disableStream(StreamType.SUBTITLE)
                .disableStream(StreamType.DATA)
                .addArguments("-tune", "fastdecode+zerolatency+flush_packets")
                .addArguments("-reset_timestamps", "1")
                .addArguments("-preset", "ultrafast")
                .addArguments("-hls_time", "1")
                .addArguments("-hls_list_size", "3")
                .addArguments("-hls_flags", "delete_segments")
                .setCodec(StreamType.VIDEO, "copy");

        // Overwrite is needed because getPlaylistDirectory has already created the playlist file;
        // the context name tags ffmpeg output with the cash id.
        return FFmpeg.atPath(Path.of(StringUtils.defaultIfEmpty(ffmpegPath, "/usr/bin/")))
                .setLogLevel(LogLevel.QUIET)
                .setContextName(cashId)
                .addInput(input)
                .addOutput(output)
                .setOverwriteOutput(true)
                .executeAsync();
    }

    /**
     * Returns the .m3u8 file path, not the directory: cash id 7 gives PLAYLIST_PATH/7/7.m3u8,
     * created empty in advance. On IOException it returns /tmp/video/7/7.m3u8 and creates only its
     * parent directory.
     */
    private Path getPlaylistDirectory(final String cashId) {
        try {
            File videoDir = new File(String.format("%s/%s", PLAYLIST_PATH, cashId));
            if (!videoDir.exists()) {
                // The mkdirs result is not checked; if the directory is missing, createNewFile
                // below throws IOException and the /tmp fallback is taken.
                videoDir.mkdirs();
            }

            String fileName = String.format("%s/%s/%s.m3u8", PLAYLIST_PATH, cashId, cashId);

            File playlist = new File(fileName);

            if (!playlist.exists()) {
                // false here means the file appeared between the exists check and this call.
                boolean createdNewFile = playlist.createNewFile();

                if (!createdNewFile) {
                    log.warn("File {} already exist", fileName);
                }
            }

            return playlist.toPath();
        } catch (IOException ex) {
            log.info("Cannot create playlist path, /tmp path will be used");

            Path tmpPlaylist = Path.of(String.format("%s/%s/%s.m3u8", TMP_PLAYLIST_PATH, cashId, cashId));
            tmpPlaylist.getParent().toFile().mkdirs();
            return tmpPlaylist;
        }
    }

    /**
     * Empties this id's directory under both bases; both share one try, so the /tmp directory is
     * cleaned only if the first clean succeeds. Errors are logged, not thrown, so start and stop
     * carry on.
     */
    private void cleanup(final String cashId) {
        Path dirToClean = Path.of(String.format("%s/%s", PLAYLIST_PATH, cashId));
        try {
            log.info("Cleaning up playlist directory {}", dirToClean);
            FileUtils.cleanDirectory(dirToClean.toFile());
            /* для того, чтобы удалить плейлисты, которые упали в /tmp */
            log.info("Cleaning up /tmp/ playlist directory {}", TMP_PLAYLIST_PATH);
            FileUtils.cleanDirectory(Path.of(String.format("%s/%s", TMP_PLAYLIST_PATH, cashId)).toFile());
        } catch (IOException e) {
            log.error("Cannot clean playlist directory {} because of error {}", dirToClean, e.getMessage());
        }
    }
}
