/*
 * Drives the SOCKS configuration servlet over HTTP. A GET shows the current state, and form posts
 * set, save or disable the JVM-wide socksProxyHost and socksProxyPort properties. The test checks
 * the saved properties file, checks that a restarted web app picks the saved proxy up again, and
 * checks that an unreachable proxy is refused.
 */
package Demos.MessageDemo.SocksConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Demos.MessageDemo.TestServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class SocksConfigTest {

    /**
     * A null form sends a GET; any other form is written as the body, which makes
     * HttpURLConnection send a POST.
     */
    static String call(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
            + TestServer.start() + "/servlet/local.SocksConfig.SocksConfig")
            .openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes());
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    static Properties saved() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(TestServer.root,
                "properties/server/servlet/socks.properties"))) {
            p.load(in);
        }
        return p;
    }

    /**
     * The socks properties apply to every socket the JVM opens, so they are cleared after the test
     * even when it fails.
     */
    @After
    public void disable() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
    }

    @Test
    public void setsSavesRestoresAndDisablesTheProxy() throws Exception {
        String page = call(null);
        assertTrue(page.contains("<b>Socks is not currently enabled.</b>"));
        assertTrue(page.contains(
            "<form action=/servlet/local.SocksConfig.SocksConfig method=POST>"));

        // A listening socket gives the servlet a proxy it can reach; it stays open until the
        // restart check is done.
        try (ServerSocket proxy = new ServerSocket(0)) {
            String port = "" + proxy.getLocalPort();
            page = call("socksProxyHost=127.0.0.1&socksProxyPort=" + port
                + "&Enable=Set");
            assertTrue(page.contains("currently enabled.")
                && !page.contains("not currently"));
            assertEquals("127.0.0.1", System.getProperty("socksProxyHost"));
            assertEquals(port, saved().getProperty("socksProxyPort"));

            // the next start picks the saved proxy up
            disable();
            TestServer.app.stop();
            TestServer.app.start();
            assertEquals(port, System.getProperty("socksProxyPort"));
            assertTrue(call(null).contains("value=\"" + port + "\""));
        }

        // Binding and then closing a socket gives a port with nothing listening, so the servlet's
        // reachability check fails.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        page = call("socksProxyHost=127.0.0.1&socksProxyPort=" + closed
            + "&Enable=Set");
        assertTrue(page.contains("could not reach socks proxy 127.0.0.1 at port "
            + closed));
        assertEquals(null, System.getProperty("socksProxyHost"));

        call("socksProxyHost=127.0.0.1&socksProxyPort=" + closed
            + "&Disable=Disable");
        // Disable also removes the host from the saved file.
        assertFalse(saved().containsKey("socksProxyHost"));
    }
}
