package Demos.MessageDemo.MessageServer.client;

import Demos.MessageDemo.MessageServer.MessageConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is the server wrapper. It is an easy to use front-end
 * for the MessageServer servlet. The client makes a URL connection
 * to the servlet at MessageConstants.MESSAGE_SERVER_SERVLET_URL on the
 * given host and port.
 * <p>
 * The clients should first create an instance of this class:<br>
 * <pre>
 *    MessageClient messageClient;
 *    messageClient = new MessageClient(hostName, portNumber);
 *    MessageResponse response =
 *       messageClient.sendMessageToUser(userName, message);
 *    if ( ! response.isSuccessful() ) {
 *       // reason is in response.getResponses()[0];
 *    }
 * </pre>
 *
 */
public class MessageClient {
  String _serverHostName;
  int _serverPort;

  /**
   * Connect to the server, expressed in URL format:<br>
   * <br>
   *     http://&lt;hostName&gt;:&lt;portNumber&gt;
   */
  public MessageClient(String hostName, int portNumber) {
    // Stored as given; the URL is built from them on each send.
    _serverHostName = hostName;
    _serverPort = portNumber;
  }

  /**
   * Send an instant message to the MessageServer.
   * See the doc of sendMessageToServer below for more info.
   */
  public MessageResponse sendMessageToUser(String userName, String message) {
    return sendMessageToServer(
        MessageConstants.RECIPIENT_USER, userName, message);
  }

  /**
   * Send an instant message to the MessageServer.
   * See the doc of sendMessageToServer below for more info.
   */
  public MessageResponse sendMessageToGroup(String groupName, String message) {
    return sendMessageToServer(
        MessageConstants.RECIPIENT_USER_GROUP, groupName, message);
  }

  /**
   * Give the servlet an integer specifying the type of the recipient,
   * a string identifying the recipient, and then a message.
   *
   * @param recipientType is one of RECIPIENT_USER etc. See MessageConstants
   * for the constant values.
   */
  MessageResponse sendMessageToServer(int recipientType,
      String recipientName, String message) {
    try {
      URL url = new URL("http://" + _serverHostName + ":" + _serverPort +
           MessageConstants.MESSAGE_SERVER_SERVLET_URL);
      URLConnection urlCon = null;

      // try three times to connect
      for (int i = 3; i > 0; --i) {
        try {
          urlCon = url.openConnection();
          urlCon.setUseCaches(false);
          urlCon.setDoOutput(true);
          urlCon.setDoInput(true);

          ObjectOutputStream oos = new ObjectOutputStream(
              urlCon.getOutputStream());
          // The servlet reads the type, then the name, then the message, so this order must stay.
          oos.writeInt(recipientType);
          oos.writeObject(recipientName);
          oos.writeObject(message);
          oos.close();
          break;
        }
        catch (IOException e) {
          // The third failure returns an unsuccessful response rather than throwing.
          if (i <= 1)
            return new MessageResponse(false, "Failed to connect!!!");
        }
      }

      ObjectInputStream ois = new ObjectInputStream(
          urlCon.getInputStream());
      // The code comes first and decides the payload type: an array of strings on success, a
      // single string on exception. Any other code is reported as unknown without reading further.
      int code = ois.readInt();
      switch (code) {
        case MessageConstants.SERVER_RESPONSE_SUCCESS:
          return new MessageResponse(true, (String[])ois.readObject() );
        case MessageConstants.SERVER_RESPONSE_EXCEPTION:
          return new MessageResponse(false, (String)ois.readObject() );
        default:
          return new MessageResponse(false,
              "Unknown response from servlet = " + code);
      }
    }
    catch (Exception e) {
      // Failures here, including a bad cast, reach the caller as an unsuccessful response rather
      // than an exception.
      return new MessageResponse(false,"Exception: " + e.toString() );
    }
  }

}
