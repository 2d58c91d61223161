/*
 * Takes a message request as object-stream input, expands its recipient into directory resources
 * and delivers the message to each by that user's stored preferences. init resolves the admin
 * domain once. service reads the request and calls getRecipientList, which walks group membership
 * through getAllMemberUsersRecursive, then calls sendMessageToUser for each recipient.
 * sendMessageToUser loads preferences through getUserPreferenceSet and dispatches to the pager,
 * email or fax method, or recurses to a backup user. Each outcome, delivered or not, comes back as
 * one status string, and the strings return together as a String array after a status code.
 */
package Demos.MessageDemo.MessageServer.server;

import Demos.MessageDemo.MessageServer.MessageConstants;

import com.ibm.managed.preference.ExtendedPreferenceContext;
import com.ibm.managed.preference.NoPreferenceException;
import com.ibm.managed.preference.PersistenceException;
import com.ibm.managed.preference.PreferenceContext;
import com.ibm.managed.preference.PreferenceSet;
import com.ibm.managed.resource.Domain;
import com.ibm.managed.resource.DomainFactory;
import com.ibm.managed.resource.Resource;
import com.ibm.managed.resource.ResourceException;
import com.ibm.managed.security.client.LoginContext;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A "message now" server, which serves requests to send messages 
 * immediately to specified recipient users or to all users in specified 
 * groups.  As part of the
 * "message now" process, this messaging server (running as a servlet)
 * looks up the recipients' preferences, in order to know how to 
 * best deliver the message to the recipient.
 * Currently, this server only supports paging as a means of delvering
 * the message.
 */
public class MessageServer extends HttpServlet {
    protected LoginContext _adminLC;
    protected Domain _adminDomain;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            _adminLC = LoginContext.getDefaultLoginContext();
            _adminDomain = DomainFactory.getDomain(_adminLC);
        }
        catch (ResourceException re) {
            // A failed lookup is only traced; the servlet still starts with both fields left null.
            re.printStackTrace();
        }
    }
    
    @Override
    public void service(HttpServletRequest in, HttpServletResponse out)
        throws ServletException, IOException
    {
        // get the object streams
        ObjectInputStream input =
            new ObjectInputStream(in.getInputStream());
        // Only String objects pass the filter; the leading int is a primitive read and is not
        // checked by it, and any other class makes readObject throw into the catch.
        input.setObjectInputFilter(
            ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
        ObjectOutputStream output =
            new ObjectOutputStream(out.getOutputStream());
        try {

            // Request layout, in order: recipient type as an int, recipient name, then message
            // text; the client must write them in this order.
            int type = input.readInt();
            String recipientName = (String) input.readObject();
            String message = (String) input.readObject();
            System.out.println("type = "+type+"; recipientName = "+recipientName+"; message = "+message);
            
            // An unknown type yields an empty list, so the reply is the success code with an empty
            // array.
            Vector recipientList = getRecipientList(type, recipientName);
            System.out.println("got recipientList = "+recipientList.toString());
            
            Vector responses = new Vector();
            // Each element is cast to Resource; a user reached twice, for example through two
            // subgroups, appears twice and is messaged twice.
            for (Enumeration e = recipientList.elements();
                 e.hasMoreElements(); )
            {
                System.out.println("getting next object...");
            Object o = e.nextElement();
            System.out.println("class type = "+o.getClass().getName());
                // A fresh backups Vector per recipient keeps backup-chain tracking separate for
                // each recipient.
                responses.addElement(
                    sendMessageToUser(((Resource) o).getName(), message, new Vector())
                );
            }
            System.out.println("done sending messages");
            System.out.println("responses = "+responses.toString());
            // One status string per recipient, kept in recipient order.
            String [] a = new String [responses.size()];
            for (int i=0; i<a.length; i++) {
                a[i] = (String) responses.elementAt(i);
            }

            // Classify the response.
            // If successful, return String array
            output.writeInt(MessageConstants.SERVER_RESPONSE_SUCCESS);
            output.writeObject(a);
            output.close();
            return;
        } 
        catch (Exception e) {
            // An exception reply carries the exception code followed by the exception text as a
            // String in place of the array.
            output.writeInt(MessageConstants.SERVER_RESPONSE_EXCEPTION);
            output.writeObject(e.toString());
            e.printStackTrace();
        }
        finally {
            output.close();
        }
    }

    /**
     * Return a Vector of Resources.
     */
    Vector getRecipientList(int type, String recipientName) throws ResourceException {
        Vector v = new Vector();
        switch (type) {
            case MessageConstants.RECIPIENT_USER:
                // A single user becomes a one-element list; a getUser failure propagates as
                // ResourceException to service.
                v.addElement(_adminDomain.getUser(recipientName));
            break;
            case MessageConstants.RECIPIENT_USER_GROUP:
                // Members come back already flattened through nested groups.
                Enumeration e = getAllMemberUsers(recipientName);
                while (e.hasMoreElements()) {
                    v.addElement(e.nextElement());
                }
            break;
            default:
                // Something is wrong.  Return empty recipient list.
                System.out.println(getClass().getName()+".getRecipientList() found unknown type: "+type);
        }
        return v;
    }

    Enumeration getAllMemberUsers(String name) throws ResourceException {
        // The walk starts with an empty path of groups.
        return getAllMemberUsersRecursive(name, new Vector());
    }

    /**
     * groups holds the groups that hold this one, so that a group met
     * again inside itself adds no users.
     */
    Enumeration getAllMemberUsersRecursive(String name, Vector groups) throws ResourceException {
        Vector v = new Vector();
        // A group already on the current path adds nothing; if A contains B and B contains A,
        // expanding A enters B, meets A again and returns empty there.
        if (groups.contains(name)) {
            return v.elements();
        }
        groups.addElement(name);
        
        // Lookup the immediate children
        Resource r = null;
        // Reads the group's Children attribute and visits each child in the order the attribute
        // returns.
        for (Enumeration e = _adminDomain.get(1, name).getResourceAttributes().get(
                    "Children").getAll();
                    e.hasMoreElements(); ) {
            r = (Resource) e.nextElement();
            // Type 0 children are added as they are, type 1 children are expanded with the same
            // path, and any other type is skipped.
            switch (r.getResourceType()) {
                case 0:
                    // Simply add the resource
                    v.addElement(r);
                break;
                case 1:
                    // Find all users in the group, and add them in this case
                    Enumeration ex = getAllMemberUsersRecursive(r.getName(), groups);
                    while (ex.hasMoreElements()) {
                        v.addElement(ex.nextElement());
                    }
                break;
            }
        }
        // Removing the name on the way out limits the check to the current path, so a group
        // reached through two separate branches is expanded each time.
        groups.removeElement(name);
        return v.elements();
    }

    /**
     * Note on preference persistence:
     * The preference context is not supplied to MessageServer from the
     * client, and is thus arrived at by hard-coding the context name.
     */
    PreferenceSet getUserPreferenceSet(String name, String contextName)
            throws ResourceException
    {
        PreferenceContext pc = ExtendedPreferenceContext.getInitialContextForResource(
                _adminDomain.getUser(name),
                contextName,
                0);
        // The context is refreshed before the set loads from it; the loaded set is what each send
        // method reads.
        pc.refresh();
        PreferenceSet ps = new PreferenceSet();
        ps.load(pc);
        return ps;
    }
    
    /**
     * backups holds the users that passed this message on to their
     * backup user, so that backups that lead back end there.
     */
    String sendMessageToUser(String recipientName, String message, Vector backups) 
        throws IOException, PersistenceException, ClassNotFoundException, ResourceException 
    {
        PreferenceSet ps = getUserPreferenceSet(
                recipientName, MessageConstants.PREFERENCE_CONTEXT);
        String immediateContact = null;
        try {
            immediateContact = (String) ps.get(MessageConstants.IMMEDIATE_CONTACT);
        }
        catch (NoPreferenceException npe) {
            // There is no preferred notification method
            immediateContact = MessageConstants.NOTIFY_NONE;
        }
        // Exact string matches pick the channel; a value matching none of the four constants falls
        // to the final branch.
        if (immediateContact.equals(MessageConstants.NOTIFY_PAGER)) {
            return sendPageToUser(recipientName, message, ps);
        }
        else if (immediateContact.equals(MessageConstants.NOTIFY_EMAIL)) {
            return sendEmailToUser(recipientName, message, ps);
        }
        else if (immediateContact.equals(MessageConstants.NOTIFY_FAX)) {
            return sendFaxToUser(recipientName, message, ps);
        }
        else if (immediateContact.equals(MessageConstants.NOTIFY_BACKUP)) {
            // Look up the preferences of the backup user specified.
            String backupUserId = null;
            try {
                backupUserId = (String) ps.get(MessageConstants.BACKUP_USERID);
            }
            catch (NoPreferenceException npe) {
                // There is no backup user
                return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notifcation specified as backup, "
                    +"but no backup user given.";
            }
            // The current user is recorded before the check, so a user naming itself as backup
            // stops at once; with A backing up to B and B to A, A's call recurses on B, and B's
            // call finds A listed and returns the already-tried text.
            backups.addElement(recipientName);
            if (backups.contains(backupUserId)) {
                return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notification specified as backup, but "
                    +"backup user "+backupUserId+" was already tried.";
            }
            // Each hop prefixes the forwarded text, so a message from A through B to C arrives at
            // C as For B: For A: followed by the original.
            return sendMessageToUser(backupUserId,
                "For "+recipientName+": "+message, backups);
        }
        else {
            return "User "+recipientName+":  "
                    +"Message not sent because "
                    +recipientName+" has not specified a notification method.  "
                    +"Cannot deliver message.";
        }
    }

    String sendPageToUser(
        String recipientName, String message, PreferenceSet ps) 
    {
        String pagerType = null;
        try {
            pagerType = (String) ps.get(MessageConstants.PAGER_TYPE);
        }
        catch (NoPreferenceException npe) {
            // There is no pager type
            pagerType = "None";
        }
        // A missing pager type and a stored value of None both get the same not-defined reply.
        if (pagerType.equals("None")) {
            return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notification specified as pager, but "
                    +"pager type not defined.";
        }
        String pin = null;
        try {
            pin = (String) ps.get(MessageConstants.PAGER_PIN);
        }
        catch (NoPreferenceException npe) {
            return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notification specified as pager, but"
                    +" required PIN is not defined.";
        }

        // The factory picks the messenger from the stored type and PIN; a null messenger and a
        // false send both give the failure text.
        PagerMessenger pager = PagerMessengerFactory.getPagerMessenger(pagerType, pin);
        // An unsupported pager type yields no messenger
        if (pager != null && pager.sendPage(message)) {
            return "User "+recipientName+":  "
                    +"Sent message to pager.";
        }
        else {
            return "User "+recipientName+":  "
                    +"Failed to send page.";
        }
    }

    String sendEmailToUser(
        String recipientName, String message, PreferenceSet ps) 
    {
        String address = null;
        try {
            address = (String) ps.get(MessageConstants.EMAIL_ADDRESS);
        }
        catch (NoPreferenceException npe) {
            return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notification specified as email, but"
                    +" email address not defined.";
        }
        // The reply names the stored address; a missing address gives the not-sent reply instead.
        return "User "+recipientName+":  "
            +"To send as email to "+address;
    }
    
    String sendFaxToUser(
        String recipientName, String message, PreferenceSet ps) 
    {
        String faxNumber = null;
        try {
            faxNumber = (String) ps.get(MessageConstants.EXTERNAL_FAX);
        }
        catch (NoPreferenceException npe) {
            return "User "+recipientName+":  "
                    +"Message not sent because "
                    +"notification specified as fax, but "
                    +"external fax number not defined.";
        }
        // The reply names the stored fax number; a missing number gives the not-sent reply
        // instead.
        return "User "+recipientName+":  "
            +"To send as fax to "+faxNumber;
    }

}
