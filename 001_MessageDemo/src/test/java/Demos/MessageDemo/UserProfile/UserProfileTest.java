/*
 * Starts the UserProfile applet as a given user and checks three things: it shows the preferences
 * already saved for that user, it saves changes to the store the message servlet reads, and it
 * shows no form when that store can't be read. Being in the applet's package, the test reads and
 * sets its fields directly.
 */
package Demos.MessageDemo.UserProfile;

import static Demos.MessageDemo.MessageServer.MessageConstants.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Demos.MessageDemo.MessageServer.client.MessageClient;
import Demos.MessageDemo.TestServer;

import java.io.File;

import org.junit.Test;

/**
 * UserProfile as its host starts it; needs a display.
 */
public class UserProfileTest {

    /**
     * Starts it as the host does, and again as when its page is visited
     * again.
     */
    static UserProfile start(String user) {
        // managed.user decides whose preferences the applet opens, as in
        // TestServer.savePreferences.
        System.setProperty("managed.user", user);
        UserProfile applet = new UserProfile();
        applet.init();
        applet.start();
        applet.stop();
        applet.start();
        return applet;
    }

    @Test
    public void showsSavesAndShowsAgainWhatMessageServerDeliversBy()
            throws Exception {
        // Also sets the preference folder and configures the pager gateway that the final send
        // uses.
        int port = TestServer.start();
        TestServer.savePreferences("alice", OFFICE_LOCATION, "B-204",
            IMMEDIATE_CONTACT, NOTIFY_BACKUP);
        UserProfile applet = start("alice");
        // Exactly one component after two starts means starting again does not add a second form.
        assertEquals(1, applet.getContentPane().getComponentCount());
        assertEquals("B-204", applet._officeLocation.getText());
        assertTrue(applet._bBackup.isSelected());
        assertEquals("None", applet._pagerType.getSelectedItem());

        applet._emailAddress.setText("alice@example.com");
        applet._pagerType.setSelectedItem(SUPPORTED_PAGERS[3]);
        applet._pagerPin.setText("8675309");
        applet._bPager.doClick();
        applet._bSave.doClick();

        applet = start("alice");
        assertEquals("B-204", applet._officeLocation.getText());
        assertEquals("alice@example.com", applet._emailAddress.getText());
        assertEquals(SUPPORTED_PAGERS[3], applet._pagerType.getSelectedItem());
        assertEquals("8675309", applet._pagerPin.getText());
        assertTrue(applet._bPager.isSelected());
        // Delivering through the servlet shows the applet wrote to the same store the servlet
        // reads.
        assertArrayEquals(new String[] {"User alice:  Sent message to pager."},
            new MessageClient("127.0.0.1", port)
                .sendMessageToUser("alice", "hi").getResponses());
    }

    @Test
    public void showsNoFormWhenThePreferencesCantBeRead() throws Exception {
        TestServer.start();
        // A folder in place of the preferences file makes reading fail; the emptied folder is
        // deleted afterwards so later saves can write the file.
        File store = TestServer.preferencesFile("bob");
        store.delete();
        store.mkdirs();
        try {
            assertEquals(0, start("bob").getContentPane().getComponentCount());
        }
        finally {
            store.delete();
        }
    }
}
