/*
 * Exercises the message servlet mostly through its client, and in two cases directly or over its
 * raw object-stream protocol. Most tests first replace the preferences of the users they need,
 * because those decide whether a message goes by email, fax, pager or a backup user, and what the
 * response says is missing; responses are compared line by line. One test runs its own HTTP server
 * as a paging gateway to check that the servlet closes its connection.
 */
package Demos.MessageDemo.MessageServer.server;

import static Demos.MessageDemo.MessageServer.MessageConstants.*;
import static Demos.MessageDemo.TestServer.savePreferences;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Demos.MessageDemo.MessageServer.client.MessageClient;
import Demos.MessageDemo.MessageServer.client.MessageResponse;
import Demos.MessageDemo.TestServer;

import com.ibm.managed.resource.DomainFactory;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageServerTest {
    static MessageClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer.start starts the web app only on its first call in the JVM, so this client
        // shares that server with the other test classes.
        client = new MessageClient("127.0.0.1", TestServer.start());
    }

    /**
     * The first response line serves as the failure message, so a response must hold at least one
     * line; all lines are returned for exact comparison.
     */
    static String[] send(String user, String message) {
        MessageResponse response = client.sendMessageToUser(user, message);
        assertTrue(response.getResponses()[0], response.isSuccessful());
        return response.getResponses();
    }

    @Test
    public void deliversToAGroupAndItsGroupsByEachUsersMethod()
            throws Exception {
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_EMAIL,
            EMAIL_ADDRESS, "alice@example.com");
        savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_FAX,
            EXTERNAL_FAX, "555-0100");
        savePreferences("carol", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "bob");
        // Saved with no keys, so dave has no notification method.
        savePreferences("dave");
        MessageResponse response = client.sendMessageToGroup("staff", "hi");
        assertTrue(response.isSuccessful());
        // bob's fax line appears twice because carol's message goes to her backup, bob, and is
        // delivered by his method.
        assertArrayEquals(new String[] {
            "User alice:  To send as email to alice@example.com",
            "User bob:  To send as fax to 555-0100",
            "User bob:  To send as fax to 555-0100",
            "User dave:  Message not sent because dave has not specified a "
                + "notification method.  Cannot deliver message."
        }, response.getResponses());
    }

    @Test
    public void aBackupNeedsABackupUser() throws Exception {
        // The failure is reported for carol, the user reached through the backup, not for alice,
        // who was addressed.
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "carol");
        savePreferences("carol", IMMEDIATE_CONTACT, NOTIFY_BACKUP);
        assertArrayEquals(new String[] {"User carol:  Message not sent because "
            + "notifcation specified as backup, but no backup user given."},
            send("alice", "hi"));
    }

    @Test
    public void backupsThatLeadBackEndThere() throws Exception {
        // The two name each other as backup; the walk stops on returning to a user already tried
        // and reports it on the last user reached, bob.
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "bob");
        savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "alice");
        assertArrayEquals(new String[] {"User bob:  Message not sent because "
            + "notification specified as backup, but backup user alice "
            + "was already tried."}, send("alice", "hi"));
    }

    @Test
    public void groupsThatHoldEachOtherEndThere() throws Exception {
        // TestServer.root exists once startServer has run; this directory has two groups that
        // contain each other.
        File domain = new File(TestServer.root, "domain.properties");
        Files.write(domain.toPath(), Arrays.asList("users=alice,bob",
            "groups=staff,managers", "group.staff=alice,managers",
            "group.managers=bob,staff"));
        // The property is read only while DomainFactory loads the directory and is cleared right
        // after, so later servers read the default directory again.
        System.setProperty("managed.domain", domain.getPath());
        MessageServer server = new MessageServer();
        try {
            // Sets the package-visible directory field directly; no HTTP request is involved in
            // this test.
            server._adminDomain = DomainFactory.getDomain(null);
        }
        finally {
            System.clearProperty("managed.domain");
        }
        // Expanding staff reaches managers, whose member staff is already expanded, so each user
        // comes back once and the walk ends.
        assertEquals("[alice, bob]", server.getRecipientList(
            RECIPIENT_USER_GROUP, "staff").toString());
    }

    @Test
    public void namesWhatIsMissingForTheChosenMethod() throws Exception {
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_EMAIL);
        savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_FAX);
        assertTrue(send("alice", "hi")[0].endsWith(
            "notification specified as email, but email address not defined."));
        assertTrue(send("bob", "hi")[0].endsWith(
            "notification specified as fax, but external fax number not defined."));
    }

    @Test
    public void anUnknownUserComesBackUnsuccessful() {
        // zed is not in the directory, and the lookup's "No user zed" message reaches the client
        // as the first response line.
        MessageResponse response = client.sendMessageToUser("zed", "hi");
        assertFalse(response.isSuccessful());
        assertTrue(response.getResponses()[0],
            response.getResponses()[0].contains("No user zed"));
    }

    @Test
    public void pagesThroughTheSkyTelAndPageMartGateways() throws Exception {
        for (String pager : SUPPORTED_PAGERS) {
            savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_PAGER,
                PAGER_TYPE, pager, PAGER_PIN, "5551234");
            assertArrayEquals(pager, new String[] {
                "User alice:  Sent message to pager."}, send("alice", "hi there"));
        }
        // An empty PIN gets past the configuration check, unlike the missing PIN in
        // aPageNeedsAPagerTypeAndAPin, but the page itself then fails.
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, SUPPORTED_PAGERS[0], PAGER_PIN, "");
        assertArrayEquals(new String[] {"User alice:  Failed to send page."},
            send("alice", "hi"));
    }

    /**
     * A PageMart server that, like most, keeps HTTP/1.1 connections open
     * and compresses its answer when the request allows it.
     */
    @Test(timeout = 20000)
    public void pagesAPageMartServerThatKeepsAliveAndCompresses()
            throws Exception {
        Server pageMart = new Server(new InetSocketAddress("127.0.0.1", 0));
        GzipHandler gzip = new GzipHandler();
        // Compression is applied to POST answers, so the reply is gzipped whenever the request
        // accepts it.
        gzip.setIncludedMethods("POST");
        gzip.setHandler(new AbstractHandler() {
            public void handle(String target, Request base,
                    HttpServletRequest request, HttpServletResponse response)
                    throws IOException {
                response.setContentType("text/html");
                response.getWriter().println("<html><body>Your complete "
                    + "message was just transmitted to PIN "
                    + request.getParameter("pin") + ".</body></html>");
                base.setHandled(true);
            }
        });
        pageMart.setHandler(gzip);
        pageMart.start();
        ServerConnector connector = (ServerConnector) pageMart.getConnectors()[0];
        // Keeps the port TestServer.start set, so finally can point later pager tests back at the
        // shared gateway.
        String gatewayPort = System.getProperty("pagemart.port");
        System.setProperty("pagemart.port", "" + connector.getLocalPort());
        try {
            savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_PAGER,
                PAGER_TYPE, SUPPORTED_PAGERS[3], PAGER_PIN, "4242");
            assertArrayEquals(new String[] {"User bob:  Sent message to pager."},
                send("bob", "hi"));
            // the messenger closes its connection
            for (int i = 0; i < 50
                    && !connector.getConnectedEndPoints().isEmpty(); i++)
                Thread.sleep(100);
            // After polling for at most 5 s (50 × 100 ms), no connection may remain open; the 20 s
            // test timeout bounds a hung send.
            assertTrue(connector.getConnectedEndPoints().isEmpty());
        }
        finally {
            System.setProperty("pagemart.port", gatewayPort);
            pageMart.stop();
        }
    }

    @Test
    public void aPageNeedsAPagerTypeAndAPin() throws Exception {
        // "None" counts as no pager type; bob has a type but no PIN key at all.
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, "None", PAGER_PIN, "5551234");
        savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, SUPPORTED_PAGERS[3]);
        assertTrue(send("alice", "hi")[0].endsWith(
            "notification specified as pager, but pager type not defined."));
        assertTrue(send("bob", "hi")[0].endsWith(
            "notification specified as pager, but required PIN is not defined."));
    }

    @Test
    public void takesNoObjectsButStrings() throws Exception {
        // Speaks the wire format by hand: an int recipient type and then serialized objects, here
        // a Date where a String belongs.
        URLConnection con = new URL("http://127.0.0.1:" + TestServer.start()
            + MESSAGE_SERVER_SERVLET_URL).openConnection();
        con.setDoOutput(true);
        // Closing the stream completes the request body before the response is read.
        try (ObjectOutputStream out =
                new ObjectOutputStream(con.getOutputStream())) {
            out.writeInt(RECIPIENT_USER);
            out.writeObject(new Date());
            out.writeObject("hi");
        }
        ObjectInputStream in = new ObjectInputStream(con.getInputStream());
        assertEquals(SERVER_RESPONSE_EXCEPTION, in.readInt());
        String reason = (String) in.readObject();
        assertTrue(reason, reason.contains("REJECTED"));
    }
}
