/*
 * Each page is only printed to standard output and never delivered to a pager, whereas the real
 * SkyTel and PageMart gateways transmit it. Connections are served one at a time on the loopback
 * address, and each reply closes the connection.
 */
package pagergateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SkyTel (Destineer) and PageMart paging gateways, which
 * can't be reached from here: a device service, not rebuilt. It takes
 * SkyTelMessenger's GET and PageMartMessenger's POST on the loopback
 * address, prints each page it takes, and answers with the sentence that
 * messenger looks for when the request carries a PIN and a message. It
 * closes the connection after each answer.
 * <p>
 * Usage: java pagergateway.PagerGateway [PORT]   (default 8081)
 */
public class PagerGateway implements Runnable {
  final ServerSocket _server;

  public PagerGateway(int port) throws IOException {
    _server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return _server.getLocalPort();
  }

  public static void main(String[] args) throws IOException {
    PagerGateway gateway =
        new PagerGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    System.out.println("Pager gateway stand-in on port " + gateway.getPort());
    gateway.run();
  }

  public void run() {
    while (!_server.isClosed()) {
      try (Socket s = _server.accept()) {
        answer(s);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  void answer(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(
        s.getInputStream(), StandardCharsets.ISO_8859_1));
    String[] request = String.valueOf(in.readLine()).split(" ");
    int length = 0;
    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
      if (line.toLowerCase().startsWith("content-length:"))
        length = Integer.parseInt(line.substring(15).trim());
    }
    char[] body = new char[length];
    for (int n = 0, r; n < length && (r = in.read(body, n, length - n)) > 0; )
      n += r;
    String path = request.length > 1 ? request[1] : "";
    String status = "200 OK";
    String reply;
    if (request[0].equals("GET")
        && path.startsWith("/destineer/ss_paging.cgi?")) {
      Map<String, String> form = parse(path.substring(path.indexOf('?') + 1));
      String[] to = form.getOrDefault("to", "").split(",", 2);
      reply = page(to[0], "SkyTel pager type " + (to.length > 1 ? to[1] : ""),
          form.get("msg"),
          "The Destineer Messaging Center Has Received Your Message.");
    }
    else if (request[0].equals("POST")
        && path.equals("/cgi-bin/rbox/pglpage-cgi")) {
      Map<String, String> form = parse(new String(body));
      reply = page(form.get("pin"), "PageMart pager", form.get("message1"),
          "Your complete message was just transmitted to " + form.get("pin"));
    }
    else {
      status = "404 Not Found";
      reply = "No such page.";
    }
    s.getOutputStream().write(("HTTP/1.0 " + status + "\r\n"
        + "Content-Type: text/html\r\nConnection: close\r\n\r\n"
        + "<html><body>" + reply + "</body></html>\r\n")
        .getBytes(StandardCharsets.ISO_8859_1));
  }

  static String page(String pin, String type, String message, String taken) {
    if (pin == null || pin.isEmpty() || message == null)
      return "No page sent: a PIN and a message are needed.";
    System.out.println("Page to PIN " + pin + " (" + type + "): " + message);
    return taken;
  }

  static Map<String, String> parse(String form) {
    Map<String, String> values = new HashMap<>();
    for (String pair : form.split("&")) {
      String[] kv = pair.split("=", 2);
      values.put(kv[0], kv.length > 1
          ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return values;
  }
}
