/*
 * Answers object-stream requests over HTTP with listings from the admin domain. init resolves the
 * default login context and the domain once, into fields that each request reads. service reads a
 * token and an int selector and lists the matching resources. It copies them into a Vector through
 * convertEnumerationToVector and writes that back, or writes null if anything throws.
 */
package Demos.MessageDemo.MessageNow;

import com.ibm.managed.resource.Domain;
import com.ibm.managed.resource.DomainFactory;
import com.ibm.managed.resource.ResourceException;
import com.ibm.managed.security.OAT;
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
 * A simple server to service requests for a "message now" program.
 * This server provides servlet specific processing services for 
 * the MessageNow client application.
 * Currently, this AdminServer is only able to assist in looking up all
 * users and all user groups in the Admin domain.
 */
public class AdminServer extends HttpServlet {
    protected LoginContext _adminLC;
    protected Domain _adminDomain;

    /**
     * Selectors the client sends after the token; each equals the first argument its case passes
     * to list.
     */
    public static final int ALL_USERS = 0;
    public static final int ALL_USER_GROUPS = 1;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            _adminLC = LoginContext.getDefaultLoginContext();
            _adminDomain = DomainFactory.getDomain(_adminLC);
        }
        catch (ResourceException re) {
            // Only the trace is printed, so the servlet still starts, with both fields left null.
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
        // Only the token class and String pass the filter; any other class in the stream makes
        // readObject throw into the catch below.
        input.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "com.ibm.managed.security.OAT;java.lang.String;!*"));
        ObjectOutputStream output =
            new ObjectOutputStream(out.getOutputStream());
        try {
            // get the token
            OAT oat = (OAT) input.readObject();
            // Values other than 0 and 1 match no case, so no object is written before the stream
            // closes.
            int lookup = input.readInt();
            switch (lookup) {
                case ALL_USERS:
                    output.writeObject(convertEnumerationToVector(
                                    _adminDomain.list(0, null, null, null)));
                break;               
                case ALL_USER_GROUPS:
                    output.writeObject(convertEnumerationToVector(
                                    _adminDomain.list(1, null, null, null)));
                break;               
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            output.writeObject(null);
        }
        finally {
            output.close();
        }
    }
    
    /**
     * Copies the enumeration in order into a new Vector; an empty enumeration yields an empty
     * Vector.
     */
    static Vector convertEnumerationToVector(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        return v;    
    }

}
