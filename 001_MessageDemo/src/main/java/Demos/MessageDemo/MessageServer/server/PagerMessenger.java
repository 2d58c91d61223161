package Demos.MessageDemo.MessageServer.server;

/**
 * An interface for a pager messaging service interface.
 */
public interface PagerMessenger {

    boolean sendPage(String message);


}
