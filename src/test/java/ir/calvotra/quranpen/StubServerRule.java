package ir.calvotra.quranpen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in HTTPS server (stubs/server/StubServer.java, prepared by scripts/stub-server.sh in
 * process-test-classes) once per test JVM as a child process, stopped from a shutdown hook, and lets a
 * test put what a URL serves. The root is the system property stub.root (surefire argLine).
 */
public final class StubServerRule {
    public static final Path ROOT = Paths.get(System.getProperty("stub.root", "target/stub-root"));

    /** Starts the server if this JVM has not yet; returns its root folder (ROOT/HOST/PATH, ROOT/_data). */
    public static synchronized Path start() throws Exception {
        if (System.getProperty("stub.started") != null) return ROOT;
        String ip = Files.readAllLines(ROOT.resolve("_stub/hosts")).get(0).split(" ")[0];
        if (!listening(ip)) {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", ROOT.resolve("_stub/classes").toString(), "StubServer", ROOT.toString(), "--stdin")
                    .redirectErrorStream(true).redirectOutput(ROOT.resolve("_data/server.out").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 100 && !listening(ip); i++) Thread.sleep(100);
        }
        System.setProperty("stub.started", "true");
        return ROOT;
    }

    /** Makes https://HOST/PATH serve these bytes. */
    public static Path put(String url, byte[] bytes) throws IOException {
        Path f = ROOT.resolve(url.replaceFirst("^https://", ""));
        Files.createDirectories(f.getParent());
        return Files.write(f, bytes);
    }

    /** Writes a data file an endpoint answers from (ROOT/_data/NAME). */
    public static void data(String name, String content) throws IOException {
        Files.writeString(ROOT.resolve("_data").resolve(name), content);
    }

    /** The request log (one line per request: method, URL, Range, body). */
    public static String log() throws IOException {
        Path p = ROOT.resolve("_data/requests.log");
        return Files.exists(p) ? Files.readString(p) : "";
    }

    /** Runs the main looper in turns until cond holds (background work runs for real); false after 20 s. */
    public static boolean await(BooleanSupplier cond) throws InterruptedException {
        return await(cond, 400);
    }

    /** As await(cond), giving up after the given number of 50 ms turns. */
    public static boolean await(BooleanSupplier cond, int turns) throws InterruptedException {
        for (int turn = 0; turn < turns; turn++) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean listening(String ip) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ip, 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
