package Demos.MessageDemo;

import Demos.MessageDemo.MessageServer.MessageConstants;

import com.ibm.managed.preference.PreferenceContext;
import com.ibm.managed.preference.PreferenceSet;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import pagergateway.PagerGateway;

/**
 * The web app as web.xml joins it, in Jetty on a free loopback port, with
 * server.root and the preference store in a fresh folder, the stand-in's
 * default users and groups, and the pager gateway stand-in.
 */
public class TestServer {
    public static File root;
    public static WebAppContext app;
    static int port;

    /**
     * Synchronized with a null check so all test classes share one server and one port. The
     * properties are set before server.start, so the web app sees them as it starts.
     */
    public static synchronized int start() throws Exception {
        if (app == null) {
            root = Files.createTempDirectory("server").toFile();
            // The servlets save their settings under this folder.
            new File(root, "properties/server/servlet").mkdirs();
            System.setProperty("server.root", root.getPath());
            System.setProperty("managed.preferences",
                new File(root, "preferences").getPath());
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            // The path is relative, so the tests must run from the module folder.
            app = new WebAppContext("src/main/webapp", "/");
            // Classes load from the test class path first, so the web app and the tests share the
            // same classes and statics.
            app.setParentLoaderPriority(true);
            server.setHandler(app);
            server.start();
            port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // Port 0 gives a free port. As a daemon thread, the gateway won't keep the JVM alive
            // after the tests.
            PagerGateway gateway = new PagerGateway(0);
            Thread thread = new Thread(gateway);
            thread.setDaemon(true);
            thread.start();
            for (String name : new String[] {"skytel", "pagemart"}) {
                System.setProperty(name + ".host", "127.0.0.1");
                System.setProperty(name + ".port", "" + gateway.getPort());
            }
        }
        return port;
    }

    /**
     * The stand-in's store of a user's MessageServer preferences.
     */
    public static File preferencesFile(String user) {
        // User and context name are joined with no separator, the same way PreferenceContext
        // builds its path.
        return new File(root, "preferences/" + user
            + MessageConstants.PREFERENCE_CONTEXT + "/preferences.properties");
    }

    /**
     * Replaces a user's preferences, saving them the way UserProfile does,
     * signed in as that user.
     */
    public static void savePreferences(String user, String... keysAndValues)
            throws Exception {
        // Deleting first makes the context start empty, so the file ends up holding only the given
        // keys.
        preferencesFile(user).delete();
        System.setProperty("managed.user", user);
        PreferenceContext pc = PreferenceContext.getInitialContext(
            MessageConstants.PREFERENCE_CONTEXT);
        PreferenceSet ps = new PreferenceSet();
        ps.load(pc);
        // Keys and values alternate; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ps.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // save only copies the values into the context; flush writes the file.
        ps.save();
        pc.flush();
    }
}
