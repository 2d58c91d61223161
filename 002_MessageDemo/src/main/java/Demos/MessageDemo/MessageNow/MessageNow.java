package Demos.MessageDemo.MessageNow;

import static Demos.MessageDemo.MessageServer.MessageConstants.RECIPIENT_USER;
import static Demos.MessageDemo.MessageServer.MessageConstants.RECIPIENT_USER_GROUP;

import Demos.MessageDemo.MessageServer.client.MessageClient;
import Demos.MessageDemo.MessageServer.client.MessageResponse;

import com.ibm.managed.preference.PreferenceContext;
import com.ibm.managed.preference.PreferenceSet;
import com.ibm.managed.resource.Resource;
import com.ibm.managed.security.client.LoginContext;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import netscape.security.PrivilegeManager;

/**
 * This class is the main driver of the MessageNow application. MessageNow uses
 * two subsystems, namely MessageServer and AdminServer.
 * MessageServer is for sending a message to a user or a user group. AdminServer
 * is for retrieving the list of users and user groups. Both are reached as
 * servlets on the host the applet was loaded from.
 * <p>
 * AdminServer receives an object stream via URL. The first object in the
 * stream is the OAT of the default login context, followed by an integer
 * that determines whether a user or a user group list is requested.
 * The reply is a vector of Resource objects. Resource.getName() gives the
 * name of the user or the user group.
 * <p>
 * MessageServer is used through the client classes in the package
 * MessageServer.client:<br>
 * MessageServer.client.MessageClient.java<br>
 * MessageServer.client.MessageResponse.java<br>
 * After<br>
 * _messageClient = new MessageClient(host, port);<br>
 * the user message is sent via URL to the server by:<br>
 * _messageClient.sendMessageToUser(userName, message) or<br>
 * _messageClient.sendMessageToGroup(groupName, message).
 * The first argument is the user or user group name. The second argument
 * is the message.
 * The resulting MessageResponse object contains a flag indicating success or
 * failure plus an array of strings detailing the result.
 */
public class MessageNow extends JApplet implements ActionListener {

  /**
   * ADMIN_SERVER_SERVLET_URL:
   * Path of the AdminServer servlet on the code base host.
   */
  public static final String ADMIN_SERVER_SERVLET_URL =
    "/servlet/Demos.MessageDemo.MessageNow.AdminServer";

  private JComboBox cbUsers = new JComboBox();
  private JComboBox cbGroups = new JComboBox();
  private JButton bRemove = new JButton(" Remove ");
  private JButton bSend = new JButton(" Send Message ");
  private JTextArea taMessage = new JTextArea(5, 30);
  private JScrollPane spMessage = new JScrollPane(taMessage);
  private DefaultListModel dlmRecipients = new DefaultListModel();
  private JList lRecipients = new JList(dlmRecipients);
  private JScrollPane spRecipients = new JScrollPane(lRecipients);
  private JPanel p1 = new JPanel();
  private JPanel p2 = new JPanel();
  private JPanel p3 = new JPanel();
  private JPanel p4 = new JPanel();
  private JPanel p5 = new JPanel();
  private GridBagLayout gridBagLayout = new GridBagLayout();
  private GridBagConstraints constraints = new GridBagConstraints();

  // Strings in the recipients list box (lRecipients) all have these tags.
  static final String USER_TAG = "User: ";
  static final String GROUP_TAG = "Group: ";

  /**
   * The instance which sends message to the server.
   */
  MessageClient _messageClient;

  public void init() {

    try {
      // Both security managers must grant network access before any connection is opened below. If
      // either call throws, the catch skips createPanel and the applet shows no controls.
      PrivilegeManager.enablePrivilege("UniversalConnect");
      PolicyEngine.assertPermission(PermissionID.NETIO);

      PreferenceContext pc = PreferenceContext.
          getInitialContext("/");
      PreferenceSet ps = new PreferenceSet();
      ps.load(pc);
      URL url = getCodeBase();
      _messageClient = new MessageClient(url.getHost(), url.getPort());
      createPanel();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void createPanel() throws Exception {
    getContentPane().setLayout(gridBagLayout);

    // put the user list into the user combo box.
    cbUsers.addItem("Users");
    // Index 0 stays the "Users" placeholder, which actionPerformed ignores. If all three
    // AdminServer attempts fail, the list is null and this call throws. init then catches it with
    // the panel only partly built.
    Enumeration e = getListFromAdminServer(RECIPIENT_USER).elements();

    while (e.hasMoreElements()) {
      Resource principal = (Resource) e.nextElement();
      cbUsers.addItem(principal.getName());
    }
    p1.add(cbUsers);
    // One constraints object is reused for every panel, so values set for one panel carry over to
    // the next unless reset.
    constraints.gridx = 0;
    constraints.gridy = 0;
    gridBagLayout.setConstraints(p1, constraints);
    getContentPane().add(p1);
    // The listener is added after the items, so filling the box fires no event to it.
    cbUsers.addActionListener(this);

    // put the group list into the group combo box.
    cbGroups.addItem("Groups");
    Vector groups = getListFromAdminServer( RECIPIENT_USER_GROUP );

    for (Enumeration f = groups.elements(); f.hasMoreElements();) {
      Resource principal = (Resource) f.nextElement();
      cbGroups.addItem(principal.getName());
    }
    p2.add(cbGroups);
    constraints.gridx = 0;
    constraints.gridy = 1;
    gridBagLayout.setConstraints(p2, constraints);
    getContentPane().add(p2);
    cbGroups.addActionListener(this);

    p3.setLayout(new BoxLayout(p3, BoxLayout.Y_AXIS));
    p3.add(spRecipients);
    p3.add(bRemove);
    // Stays disabled until a recipient is added.
    bRemove.setEnabled(false);
    bRemove.setAlignmentX(0.5f);
    bRemove.setAlignmentY(0.5f);
    p3.setBorder(BorderFactory.createTitledBorder(
        "Recipient List"));
    // p3 spans rows 0 and 1, beside both combo boxes.
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.gridheight = 2;
    constraints.gridwidth = 1;
    gridBagLayout.setConstraints(p3, constraints);
    getContentPane().add(p3);
    bRemove.addActionListener(this);

    taMessage.setLineWrap(true);
    spMessage.setVerticalScrollBarPolicy(JScrollPane.
                                         VERTICAL_SCROLLBAR_ALWAYS);
    p4.add(spMessage);
    p4.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEmptyBorder(), "Message:"));
    constraints.gridx = 0;
    constraints.gridy = 2;
    // Reset the height left by p3, and widen p4 across both columns.
    constraints.gridheight = 1;
    constraints.gridwidth = 2;
    gridBagLayout.setConstraints(p4, constraints);
    getContentPane().add(p4);

    p5.add(bSend);
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.gridheight = 1;
    constraints.gridwidth = 2;
    gridBagLayout.setConstraints(p5, constraints);
    getContentPane().add(p5);
    bSend.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // add user to "recipients" list box.
    if (e.getSource() == cbUsers) {
      // Resetting to index 0 below fires another event, which also ends here.
      if (cbUsers.getSelectedIndex() == 0)
        return; // don't add 0-th element which is just a string "Users"

      String userName = String.valueOf(cbUsers.getSelectedItem());
      String sUser = USER_TAG + userName;
      // Duplicates are kept, and each copy gets its own send.
      dlmRecipients.addElement(sUser);
      cbUsers.setSelectedIndex(0);
      bRemove.setEnabled(true);
    }
    // add group to recipients list box.
    else if (e.getSource() == cbGroups) {
      if (cbGroups.getSelectedIndex() == 0)
        return; // don't add 0-th element which is just a string "Groups"

      String sGroup = GROUP_TAG + cbGroups.getSelectedItem();
      dlmRecipients.addElement(sGroup);
      cbGroups.setSelectedIndex(0);
      bRemove.setEnabled(true);
    }
    // delete the selected user or group from the delivery list box.
    else if (e.getSource() == bRemove) {
      int[] a = lRecipients.getSelectedIndices();
      // Remove from the highest index down so earlier removals don't shift the rest. For example,
      // with [1, 3] selected, removing 1 first would move item 3 to index 2.
      for (int i = a.length - 1; i >= 0; --i) {
        dlmRecipients.removeElementAt(a[i]);
      }
      bRemove.setEnabled( ! dlmRecipients.isEmpty());
    }
    // send message to server for delivery to one or more users:user-groups.
    else if (e.getSource() == bSend) {
      try {
        String sRecipient;
        String sName;
        String sMessage;
        sMessage = taMessage.getText();
        System.out.println("To: ");

        // unloads the recipient list box.
        while ( ! dlmRecipients.isEmpty()) {
          sRecipient = (String)dlmRecipients.remove(0);
          // The tag added when the recipient was picked decides whether the name goes to a user or
          // a group.
          if (sRecipient.startsWith(USER_TAG)) {
            sName = sRecipient.substring(USER_TAG.length());
            System.out.println("user = " + sName);
            MessageResponse response =
             _messageClient.sendMessageToUser(sName, sMessage);
            String[] responses = response.getResponses();
            System.out.println("dump response...");
            for( int i = 0; i < responses.length; i++ )
              System.out.println( responses[i] );
            System.out.println("...done.");
          }
          else if (sRecipient.startsWith(GROUP_TAG)) {
            sName = sRecipient.substring(GROUP_TAG.length());
            System.out.println("group = " + sName);
            MessageResponse response =
                _messageClient.sendMessageToGroup(sName, sMessage);
            String[] responses = response.getResponses();
            System.out.println("dump response...");
            for( int i = 0; i < responses.length; i++ )
              System.out.println( responses[i] );
            System.out.println("...done.");
          }
          else
            System.out.println("Unknown recipient : " + sRecipient);
        }
        bRemove.setEnabled(false);
        System.out.println("-----");
        System.out.println("Message: ");
        System.out.println(sMessage);
        System.out.println("---------- DONE ----------");
        // Reached only if every send finished without throwing.
        taMessage.setText("");
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  // see the doc in the header.

  Vector getListFromAdminServer(int userTypeReceiving) throws Exception {
    URL url = getCodeBase();

    // The request always uses http, whatever protocol the code base has.
    url = new URL("http://" + url.getHost() + ":" + url.getPort()
                  + ADMIN_SERVER_SERVLET_URL);
    URLConnection urlCon = null;

    // try three times to send the request to the AdminServer.
    for (int i = 3; i > 0; --i) {
      try {
        urlCon = url.openConnection();
        urlCon.setUseCaches(false);
        urlCon.setDoOutput(true);
        urlCon.setDoInput(true);

        ObjectOutputStream oos = new ObjectOutputStream(urlCon.
            getOutputStream());

        LoginContext lc = LoginContext.getDefaultLoginContext();
        // The AdminServer reads the OAT first and then the int, so this order must stay.
        oos.writeObject(lc.getOAT());

        oos.writeInt(userTypeReceiving);
        // Closing flushes the serialized request before the reply is read.
        oos.close();
        break;
      }
      catch (IOException e) {
        if (i <= 1) {
          System.out.println("Failed to connect!!!");
          // After the third failure the caller gets null instead of a list.
          return null;
        }
      }
    }

    ObjectInputStream ois = new ObjectInputStream(urlCon.getInputStream());
    // Anything other than a Vector here throws ClassCastException.
    return (Vector) ois.readObject();
  }
}
