package Demos.MessageDemo.MessageServer.server;

import static Demos.MessageDemo.MessageServer.MessageConstants.*;
import static Demos.MessageDemo.TestServer.savePreferences;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Demos.MessageDemo.MessageServer.client.MessageClient;
import Demos.MessageDemo.MessageServer.client.MessageResponse;
import Demos.MessageDemo.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageServerTest {
    static MessageClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        client = new MessageClient("127.0.0.1", TestServer.start());
    }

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
        savePreferences("dave");
        MessageResponse response = client.sendMessageToGroup("staff", "hi");
        assertTrue(response.isSuccessful());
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
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "carol");
        savePreferences("carol", IMMEDIATE_CONTACT, NOTIFY_BACKUP);
        assertArrayEquals(new String[] {"User carol:  Message not sent because "
            + "notifcation specified as backup, but no backup user given."},
            send("alice", "hi"));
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
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, SUPPORTED_PAGERS[0], PAGER_PIN, "");
        assertArrayEquals(new String[] {"User alice:  Failed to send page."},
            send("alice", "hi"));
    }

    @Test
    public void aPageNeedsAPagerTypeAndAPin() throws Exception {
        savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, "None", PAGER_PIN, "5551234");
        savePreferences("bob", IMMEDIATE_CONTACT, NOTIFY_PAGER,
            PAGER_TYPE, SUPPORTED_PAGERS[3]);
        assertTrue(send("alice", "hi")[0].endsWith(
            "notification specified as pager, but pager type not defined."));
        assertTrue(send("bob", "hi")[0].endsWith(
            "notification specified as pager, but required PIN is not defined."));
    }
}
