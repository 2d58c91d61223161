package Demos.MessageDemo.MessageNow;

import static org.junit.Assert.assertEquals;

import Demos.MessageDemo.TestServer;

import com.ibm.managed.security.client.LoginContext;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.junit.Test;

public class AdminServerTest {

    /**
     * Asks the way MessageNow.getListFromAdminServer does.
     */
    static String list(int type) throws Exception {
        URLConnection urlCon = new URL("http://127.0.0.1:" + TestServer.start()
            + MessageNow.ADMIN_SERVER_SERVLET_URL).openConnection();
        urlCon.setDoOutput(true);
        ObjectOutputStream oos = new ObjectOutputStream(urlCon.getOutputStream());
        oos.writeObject(LoginContext.getDefaultLoginContext().getOAT());
        oos.writeInt(type);
        oos.close();
        return ((Vector) new ObjectInputStream(urlCon.getInputStream())
            .readObject()).toString();
    }

    @Test
    public void listsAllUsersAndAllGroups() throws Exception {
        assertEquals("[alice, bob, carol, dave]", list(AdminServer.ALL_USERS));
        assertEquals("[staff, managers]", list(AdminServer.ALL_USER_GROUPS));
    }
}
