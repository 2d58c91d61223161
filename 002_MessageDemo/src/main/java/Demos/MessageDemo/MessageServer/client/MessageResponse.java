package Demos.MessageDemo.MessageServer.client;

/**
 * This class contains the server response to a client sending it a message.
 */
public class MessageResponse {
  boolean _success;
  String[] _response;

  /**
   * Creates a response from an array of strings sent back by the server.
   * The array is copied.
   */
  MessageResponse(boolean success, String [] response) {
    _success = success;
    _response = new String[response.length];
    System.arraycopy(response, 0, _response, 0, response.length);
  }

  /**
   * Creates a response from a single string. It is converted to String[]
   * and passed to the other constructor.
   */
  MessageResponse(boolean success, String response) {
    this(success, convertStringToStringArray(response));
  }

  public boolean isSuccessful() {
    return _success;
  }

  public String[] getResponses() {
    return _response;
  }

  static String[] convertStringToStringArray(String message) {
    String response[] = new String[1];
    response[0] = message;
    return response;
  }
}
