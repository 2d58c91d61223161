/*
 * Servlet that shows and sets the SOCKS proxy system properties through an HTML form, and keeps
 * them in a properties file under the server root. At init it loads that file, tests the proxy
 * with a TCP connect, and installs the host and port only if the connect succeeds. GET renders the
 * current values. POST either installs checked values or removes them, then rewrites the file and
 * renders the form. All state lives in the JVM-wide system properties, so a change here is seen by
 * every later reader of socksProxyHost and socksProxyPort in the process.
 */
package Demos.MessageDemo.SocksConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SocksConfig extends HttpServlet {


public void
init(ServletConfig cfg) throws ServletException{
    super.init(cfg);
    // Runs before any request is served; any failure in initializeSocks is only printed, so the
    // servlet still starts.
    initializeSocks();
    }


 void
initializeSocks() {
    String socksPropertiesFile=null;
    FileInputStream fis=null;
    try	{
	Properties sysProperties	=System.getProperties();
	socksPropertiesFile=getSocksPropertiesFileName();
	// If server.root is unset, concatenation yields a path starting with the text null, this open
	// throws, and the exception is printed.
	fis=new FileInputStream(socksPropertiesFile);

	Properties p=new Properties();
	p.load(fis);

	String socksProxyHost=(String)p.get("socksProxyHost");
	String socksProxyPort=(String)p.get("socksProxyPort");
	// An unreachable proxy leaves any existing system properties untouched.
	if(!isProxyReachable(socksProxyHost,socksProxyPort)) return;
	sysProperties.put("socksProxyHost",socksProxyHost);
	sysProperties.put("socksProxyPort",socksProxyPort);
	System.setProperties(sysProperties);
	}
    catch (Exception e) {
        e.printStackTrace();
        }

    }

 String
getSocksPropertiesFileName() {
    String socksPropertiesFile="";
    Hashtable pt=System.getProperties();
    String serverRoot = (String)pt.get("server.root");
    String fileSeparator = (String)pt.get("file.separator");
    // Example: server.root /srv and separator / give
    // /srv/properties/server/servlet/socks.properties.
    socksPropertiesFile=serverRoot+fileSeparator+
    	"properties"+fileSeparator+
    	"server"+fileSeparator+
    	"servlet"+fileSeparator+
    	"socks.properties";
    return(socksPropertiesFile);
    }

boolean
isProxyReachable(String socksProxyHost,String socksProxyPort) {
    try {
	// Reachability means a full TCP connect succeeds; a non-numeric port or unknown host throws
	// and yields false.
	Socket s = new Socket(InetAddress.getByName(socksProxyHost),
	    Integer.parseInt(socksProxyPort));
	s.close();
	return true;
	}
    catch (Exception e) {
	System.out.println(getClass().getName()+
	     " couldn't reach socks proxy "+socksProxyHost+
	     " at port "+socksProxyPort+".");
	return false;
	}
    }

public void
doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException{
    // Only a missing host marks SOCKS as disabled; a missing port just shows as empty.
    boolean enabled=true;
    String socksProxyHost, socksProxyPort;
    String comment="";
    Hashtable sysProperties	=System.getProperties();

     socksProxyHost	=(String)sysProperties.get("socksProxyHost");
     if(socksProxyHost==null)
     	{socksProxyHost	="";enabled=false;}
 
     socksProxyPort=(String)sysProperties.get("socksProxyPort");
     if(socksProxyPort==null)
     	socksProxyPort	="";
     
     comment="Socks is "+(enabled?"":"not")+" currently enabled.";
     showSocksInfo(req,resp,socksProxyHost,socksProxyPort,comment);
     return;
    }

public void
doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
    String[] enableSocks=null;

    String socksProxyHost="";
    String socksProxyPort="";
    String comment=null;
    
    // Enable is the name of the Set button, so pressing Disable submits no Enable parameter and
    // takes the disable branch.
    enableSocks = req.getParameterValues("Enable");
    Properties sysProperties	=System.getProperties();

    if (enableSocks == null) {
	/* no Enable parameter means disable */
	sysProperties.remove("socksProxyHost");
	sysProperties.remove("socksProxyPort");
	comment="Socks is not currently enabled.";
	}
    else {
	socksProxyHost=req.getParameterValues("socksProxyHost")[0];
	socksProxyPort=req.getParameterValues("socksProxyPort")[0];

	// Values are probed before being stored, so only a proxy that accepted a connection is
	// installed.
	if(isProxyReachable(socksProxyHost,socksProxyPort)) {
   	    sysProperties.put("socksProxyHost",socksProxyHost);
   	    sysProperties.put("socksProxyPort",socksProxyPort);
   	    comment="Socks is currently enabled.";
	    }
	else {
	    comment="Socks be not enabled because "+
	    	"could not reach socks proxy "+socksProxyHost+
	    	" at port "+socksProxyPort+".";
	    // A failed probe also clears any earlier settings, so a bad entry leaves SOCKS off.
	    sysProperties.remove("socksProxyHost");
	    sysProperties.remove("socksProxyPort");
	    }
    }
    System.setProperties(sysProperties);
    // The file is rewritten on every POST, including disable, so the next init starts from this
    // state.
    writeSocksPropertiesFile();

    // Re-read so the form shows what is actually stored; both are null after a disable or failed
    // probe.
    socksProxyHost=(String)sysProperties.get("socksProxyHost");
    socksProxyPort=(String)sysProperties.get("socksProxyPort");

    showSocksInfo(req,resp,socksProxyHost,socksProxyPort,comment);
    }

void
writeSocksPropertiesFile() {
    	try {
	    Hashtable pt=System.getProperties();

	    Properties p=null;
	    FileOutputStream fos=null;

	    p=new Properties();
	    String socksProxyHost=(String)pt.get("socksProxyHost");
	    String socksProxyPort=(String)pt.get("socksProxyPort");
	    // With SOCKS off the file holds only its header comment, so the next init reads a null
	    // host, the probe fails and nothing is set.
	    if(socksProxyHost!=null) {
		p.put("socksProxyHost",socksProxyHost);
		p.put("socksProxyPort",socksProxyPort);
		}

	    fos = new FileOutputStream(getSocksPropertiesFileName());
	    p.save(fos,"Socks Configuration Parameters");
	    }
	catch (Exception e) {
	    e.printStackTrace();
	    }
    }

/* escapes text for use in HTML content and quoted attribute values */
static String
escapeHtml(String s) {
    // Null passes through unchanged; for example a<b becomes a&lt;b.
    if(s==null) return s;
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<s.length();i++) {
	char c=s.charAt(i);
	switch(c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
    return sb.toString();
    }

void 
showSocksInfo(HttpServletRequest req,HttpServletResponse resp,
    String socksProxyHost,String socksProxyPort,String comment)
	    throws ServletException, IOException{


    Hashtable sysProperties = System.getProperties();


    resp.setContentType("text/html");
    PrintWriter out = resp.getWriter();
    out.println("<html>");
    out.println("<head>");
    out.println("<title>");
    out.println("WebSphere Application Server Socks Configuration");
    out.println("</title>");
    out.println("</head>");
    out.println("<body>");
	// The comment can contain host and port taken from the request, so it is escaped like the
	// field values.
	out.println("<b>"+escapeHtml(comment)+"</b>");
	out.println("<hr>");
	  // The form posts back to this servlet, reaching doPost.
	  out.println("<form action=/servlet/local.SocksConfig.SocksConfig method=POST>");
	out.println("<table>");

	// Null after a disable; blanked so the inputs render empty.
	if(socksProxyHost==null) socksProxyHost="";
	if(socksProxyPort==null) socksProxyPort="";

	out.println("<tr><td>Socks Proxy Host</td><td><input type=text name=socksProxyHost value=\""+
	    escapeHtml(socksProxyHost)+"\"></td></tr>");

	out.println("<tr><td>Socks Proxy Port</td><td><input type=text name=socksProxyPort value=\""+
	    escapeHtml(socksProxyPort)+"\"></td></tr>");

	out.println("</table>");
	  // Only the clicked submit button's name is sent, which is how doPost tells Set from Disable.
	  out.println("<input type=submit name=Enable value=Set>");
	  out.println("<input type=submit name=Disable value=Disable>");
	out.println("</form>");
    out.println("</body>");
    out.println("</html>");
    out.close();
    }

}
