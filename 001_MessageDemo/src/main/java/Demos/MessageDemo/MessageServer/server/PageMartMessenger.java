/*
 * Sends a page by posting an encoded form to a paging web service over a raw socket and judging
 * success from the reply text. sendPage builds the form body, wraps it in hand-written HTTP
 * headers, sends it, reads the whole reply and looks for a fixed confirmation phrase. The PIN
 * given at construction goes into the form twice.
 */
package Demos.MessageDemo.MessageServer.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLEncoder;

public class PageMartMessenger implements PagerMessenger {
    
    String _pin;

    PageMartMessenger(String pin) {
        _pin = pin;
    }

    public boolean sendPage(String message) {
        // Host and port come from the pagemart.host and pagemart.port system properties, with
        // built-in defaults when unset.
        String host = System.getProperty("pagemart.host", "www2.pagemart.com");
        int port = Integer.getInteger("pagemart.port", 80);
        try {
            String content = "pin="+_pin +
                 "&PAGELAUNCHERID=2" +
                 "&failmsg=" +
                 "&pin1=xxxxxxx" +
                 "&message1=" + URLEncoder.encode(message) +
                 "&pin2=" + _pin;

            StringBuffer post = new StringBuffer("");
            post.append("POST /cgi-bin/rbox/pglpage-cgi HTTP/1.1\n");
            post.append("Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/msword, application/vnd.ms-powerpoint, */*\n");
            post.append("Accept-Language: en-us\n");
            post.append("Content-Type: application/x-www-form-urlencoded\n");
            post.append("Accept-Encoding: identity\n");
            post.append("User-Agent: Mozilla/4.0 (compatible; MSIE 4.01; Windows NT)\n");
            post.append("Host: "+host+":"+port+"\n");
            // Content-Length counts the body's characters; the URL-encoded message part is ASCII.
            post.append("Content-Length: "+ content.length() +"\n");
            // Connection: close makes the server end the stream after replying, which is what ends
            // the readLine loop below.
            post.append("Connection: close\n");
            post.append("\n");
            post.append(content);

            try (Socket socket =new Socket(host, port)) {
                socket.getOutputStream().write(post.toString().getBytes());
                InputStreamReader isr = new InputStreamReader(socket.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer answer = new StringBuffer("");
                String line = null;
                while((line=br.readLine()) != null) {
                    answer.append(line);
                }
                // Didn't get immediate "thank you very much" response.
                if (answer.toString().indexOf(
                    "Your complete message was just transmitted to") < 0) 
                {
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
