/*
 * Drives the MessageNow applet through its host's lifecycle against the running web app. It checks
 * that the user and group pickers list the directory, that picking and removing recipients builds
 * the expected list, and that sending prints each recipient's delivery report. The helpers reach
 * widgets by type and position in the component tree, or by button text, so the test depends on
 * the order in which the applet adds them. Preferences are saved first because they decide how
 * each delivery is reported.
 */
package Demos.MessageDemo.MessageNow;

import static Demos.MessageDemo.MessageServer.MessageConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Demos.MessageDemo.TestServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * MessageNow as its host starts it, with its code base at the server;
 * needs a display.
 */
public class MessageNowTest {

    /**
     * Returns the match at index in collect's pre-order walk, so index 1 is the second match met
     * going down the tree; too few matches throw IndexOutOfBoundsException.
     */
    static <T> T find(Container c, Class<T> type, int index) {
        List<Component> found = new ArrayList<>();
        collect(c, type, found);
        return type.cast(found.get(index));
    }

    /**
     * Compares the trimmed label exactly; with no match it returns null, and the caller's doClick
     * would then throw NullPointerException.
     */
    static AbstractButton button(Container c, String text) {
        List<Component> found = new ArrayList<>();
        collect(c, AbstractButton.class, found);
        for (Component b : found) {
            if (((AbstractButton) b).getText().trim().equals(text))
                return (AbstractButton) b;
        }
        return null;
    }

    /**
     * Depth-first: a matching child is added before its own descendants are searched, and every
     * Container is descended into, including those nested inside Swing widgets.
     */
    static void collect(Container c, Class<?> type, List<Component> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    static List<Object> items(JComboBox box) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++)
            items.add(box.getItemAt(i));
        return items;
    }

    @Test
    public void picksRecipientsAndSendsThemTheMessage() throws Exception {
        // The applet's code base points at the web app, whose port TestServer.start returns.
        URL codeBase = new URL("http://127.0.0.1:" + TestServer.start() + "/");
        TestServer.savePreferences("alice", IMMEDIATE_CONTACT, NOTIFY_EMAIL,
            EMAIL_ADDRESS, "alice@example.com");
        TestServer.savePreferences("carol", IMMEDIATE_CONTACT, NOTIFY_FAX,
            EXTERNAL_FAX, "555-0100");
        TestServer.savePreferences("dave", IMMEDIATE_CONTACT, NOTIFY_BACKUP,
            BACKUP_USERID, "alice");
        MessageNow applet = new MessageNow();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // as the host starts it, and again when its page is visited again
        applet.init();
        applet.start();
        applet.stop();
        applet.start();
        Container pane = applet.getContentPane();
        JComboBox users = find(pane, JComboBox.class, 0);
        JComboBox groups = find(pane, JComboBox.class, 1);
        JList recipients = find(pane, JList.class, 0);
        AbstractButton remove = button(pane, "Remove");
        AbstractButton send = button(pane, "Send Message");
        JTextArea message = find(pane, JTextArea.class, 0);
        // Each box starts with its header entry, and running start twice must not list any name
        // twice.
        assertEquals(Arrays.asList("Users", "alice", "bob", "carol", "dave"),
            items(users));
        assertEquals(Arrays.asList("Groups", "staff", "managers"),
            items(groups));

        // The later assertion expects picking a name to add it and picking a header to add
        // nothing, so the list becomes alice, managers, bob; index 2 is bob, whom Remove takes
        // out.
        users.setSelectedItem("alice");
        users.setSelectedItem("Users");
        groups.setSelectedItem("managers");
        groups.setSelectedItem("Groups");
        users.setSelectedItem("bob");
        recipients.setSelectedIndex(2);
        remove.doClick();
        assertEquals("[User: alice, Group: managers]",
            recipients.getModel().toString());

        message.setText("Build is green");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush keeps the capture current; finally restores the real stream even if the click
        // throws, so later tests still print.
        System.setOut(new PrintStream(out, true));
        try {
            send.doClick();
        }
        finally {
            System.setOut(stdout);
        }
        // the servlet prints too, between the applet's lines
        String printed = out.toString();
        // Each expected block is sought separately with contains; the whole capture is the failure
        // message. The group's report lists carol by fax and alice by email.
        for (String lines : new String[] {"user = alice\n",
                "dump response...\n"
                + "User alice:  To send as email to alice@example.com\n"
                + "...done.\n", "group = managers\n",
                "dump response...\nUser carol:  To send as fax to 555-0100\n"
                + "User alice:  To send as email to alice@example.com\n"
                + "...done.\n"}) {
            assertTrue(printed, printed.contains(lines));
        }
        // A completed send empties both the recipient list and the message box.
        assertEquals(0, recipients.getModel().getSize());
        assertEquals("", message.getText());
    }
}
