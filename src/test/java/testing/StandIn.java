package testing;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The stand-in of stubs/ run as its own process, with the program's addresses pointed at it. */
public final class StandIn {

    private final Path site, cloud, log;
    private final int port;
    private Process serving;

    /** Picks a free port and points utils.Utils at it: make it before Utils is loaded. */
    public StandIn(Path site, Path cloud) {
        this.site = site;
        this.cloud = cloud;
        this.log = Path.of(site + ".log");
        // Port 0 lets the system pick a free port; the socket is closed so the child process can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String url = "http://127.0.0.1:" + port + "/";
        // Utils reads these properties when it loads, so they must be set first.
        System.setProperty("URL_CHECK_UPDATE", url + "download/version_code.txt");
        System.setProperty("URL_DOWNLOAD_APP", url);
        System.setProperty("DRIVE_ROOT_URL", url);
    }

    /** Signs in to the test's My Budget folder and serves until it answers. */
    public void start() throws Exception {
        Files.createDirectories(site.resolve("download"));
        // Sign-in runs to completion before serving starts.
        run("signin", System.getProperty("user.home") + "/My Budget").waitFor();
        serving = run("serve", "" + port, site.toString(), cloud.toString(), "me@example.com");
        Ui.until(() -> {
            try {
                // Reading fails until the log exists; that counts as not ready yet.
                return Files.readString(log).contains("Stand-in serving");
            } catch (Exception e) {
                return false;
            }
        });
    }

    public void stop() throws Exception {
        serving.destroy();
        serving.waitFor();
    }

    private Process run(String... args) throws Exception {
        // Uses the same java and the classpath written to target/classpath.txt, launching the
        // single source file.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                Files.readString(Path.of("target/classpath.txt")).trim(), "stubs/DriveStandIn.java"));
        cmd.addAll(List.of(args));
        // Each run overwrites the log, so the wait in start sees only the serve process's output.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(log.toString())).start();
    }
}
