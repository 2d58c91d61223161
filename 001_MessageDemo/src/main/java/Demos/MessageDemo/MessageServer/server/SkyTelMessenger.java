/*
 * Sends a page by requesting a paging service URL with a GET and checking the reply page for a
 * confirmation phrase. The pager type code and PIN given at construction go into the query with
 * the encoded message, and sendPage returns true only when that phrase appears.
 */
package Demos.MessageDemo.MessageServer.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An object to encapsulate paging services
 * provided by a particular pager service company, 
 * in this case, Destineer Messaging service.
 */
public class SkyTelMessenger implements PagerMessenger {

    /**
     * Type codes a caller may pass as the type; the value is written into the query as a plain
     * number.
     */
    public static final int SKYWORD_PAGER         = 1;
    public static final int SKYTEL_2_WAY_PAGER    = 2;
    public static final int SKYWORD_PLUS_PAGER    = 4;
   
    int _type;

    String _pin;

    SkyTelMessenger(int type, String pin) {
        _type = type;
        _pin = pin;
    }

    public boolean sendPage(String message) {
        try {            

            String protocol = "http";
            // Host and port come from the skytel.host and skytel.port system properties, with
            // defaults when unset.
            String host = System.getProperty("skytel.host", "204.71.160.11");
            int port = Integer.getInteger("skytel.port", 80);
            // For PIN 123, type 2 and message hi there, the query ends in to=123,2&msg=hi+there,
            // since URL encoding turns the space into a plus.
            String query =
                "/destineer/ss_paging.cgi?cmd=send&to="+
                 _pin+","+
                _type+"&msg="+
                URLEncoder.encode(message);

            URL url = new URL(protocol, host, port, query);
            try (InputStream is = url.openStream()) {
                //read the page
                StringBuffer sb = new StringBuffer("");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                String NEW_LINE = System.getProperty("line.separator");
                while((line=br.readLine()) != null) {
                    sb.append(line+NEW_LINE);
                }            
                // Didn't get immediate "thank you very much" response.
                if (sb.toString().indexOf(
                    "The Destineer Messaging Center Has Received Your Message.") < 0) 
                {
                    // A reply without the phrase gives false here, and any exception, such as a
                    // failed connection, gives false in the catch.
                    return false;
                } 
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }        
}
