package su.obvaza.sco;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cashserver.CashServerStandIn;

/** Starts the stand-ins the tests talk to: the cash server (in this JVM) and register simulators (processes). */
public final class StandIns {

    /**
     * Declared before the static block, so the port is already assigned when the server starts. A
     * startup failure fails initialization of this class for every test that touches it.
     */
    public static final int CASH_SERVER_PORT = freePort();

    static {
        try {
            CashServerStandIn.main(new String[]{"--port=" + CASH_SERVER_PORT});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandIns() {
    }

    public static int freePort() {
        // Port 0 lets the OS choose a port. The socket closes on return, so the port is only known
        // to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A register simulator on its own loopback address, driven through its standard input. */
    public static final class Register implements AutoCloseable {
        private final Process process;
        private final Writer input;
        private final List<String> output = new CopyOnWriteArrayList<>();

        public Register(String ip, int port) throws IOException {
            // Runs a separate JVM with this process's java command and classpath, falling back to
            // "java" on PATH. Each port gets its own temp directory.
            process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                    "-Dregsim.dir=" + System.getProperty("java.io.tmpdir") + "/regsim-test-" + port,
                    "-cp", System.getProperty("java.class.path"),
                    "standin.register.RegisterSimulator", ip, String.valueOf(port))
                    .redirectErrorStream(true).start();
            input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8)).lines().forEach(output::add));
            // A daemon thread never keeps the test JVM alive. The list is copy-on-write because
            // this thread appends to it while tests read it.
            reader.setDaemon(true);
            reader.start();
            // The result is not checked: after 20 s without " serving ", the constructor still
            // returns.
            awaitOutput(" serving ", 20_000);
        }

        public void command(String line) throws IOException {
            input.write(line + "\n");
            input.flush();
        }

        /** Waits until a line of the simulator's log contains the text. */
        public boolean awaitOutput(String text, long millis) {
            long end = System.currentTimeMillis() + millis;
            // Polls every 100 ms over every line seen so far, so text logged before the call also
            // counts. An interrupt restores the flag and returns false.
            while (System.currentTimeMillis() < end) {
                if (output.stream().anyMatch(line -> line.contains(text))) {
                    return true;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return false;
        }

        public List<String> output() {
            return output;
        }

        @Override
        public void close() {
            process.destroy();
        }
    }
}
