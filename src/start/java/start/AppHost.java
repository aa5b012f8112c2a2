/*
 * Prepares the host around the app under Robolectric: startStubServer runs the stub server in a
 * child java process, setUpProviders registers the manifest's content providers, and runUntil
 * drives the main looper while real time passes. The Process sits in a static field, and one
 * shutdown hook stops it when the JVM exits.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Does the host's part around the app under Robolectric: the stand-in server that answers the
 * app's fixed https addresses, and the manifest's content providers that Android creates at
 * process start.
 */
public final class AppHost {
    private static Process server;

    /** Starts the stand-in server (stubs/) in its own JVM unless its port already answers. */
    public static synchronized void startStubServer() throws Exception {
        // Anything accepting on loopback port 443 counts as the server, so one left running from
        // an earlier run is reused.
        if (answers()) return;
        File base = new File(System.getProperty("user.dir"));
        // Relative paths resolve against user.dir; the server's source runs directly as a
        // single-file program with its two arguments.
        server = new ProcessBuilder("java", "stubs/StubServer.java", "target/stubs/server.p12", "stubpass")
                .directory(base).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 300 rounds of a 100 ms sleep plus a connect attempt of up to 200 ms; a server that
        // exits ends the wait with an exception.
        for (int i = 0; i < 300 && !answers(); i++) {
            if (!server.isAlive()) throw new IllegalStateException("the stand-in server stopped");
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            // Any failure, whether refused or timed out after 200 ms, reads as not answering.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    public static void setUpProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // providers is null when the manifest declares none.
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        }
    }

    /** Runs the main looper, letting replies from other threads arrive, until done holds or time runs out. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor advances Robolectric's clock by 50 ms and runs what falls due; the real
            // sleep gives network threads time to post replies, so 4000 ms allows about 40 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
