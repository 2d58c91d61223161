/*
 * Turns a pager type string and PIN into a PagerMessenger, matching against the entries of
 * SUPPORTED_PAGERS by position; three entries share SkyTelMessenger with different type constants.
 */
package Demos.MessageDemo.MessageServer.server;

import Demos.MessageDemo.MessageServer.MessageConstants;

/**
 * Return a pager messenger matching the given
 * pager type, if known.
 */
public class PagerMessengerFactory {

    /**
     * A private constructor leaves the static method as the only entry point.
     */
    private PagerMessengerFactory() {}
    
    public static PagerMessenger getPagerMessenger(String pagerType, String pin) {
        PagerMessenger pm = null;
        // Calling equals on the constant means a null pagerType matches nothing, rather than
        // throwing.
        if (MessageConstants.SUPPORTED_PAGERS[0].equals(pagerType)) {
            pm = new SkyTelMessenger(SkyTelMessenger.SKYWORD_PAGER, pin);
        }
        else if (MessageConstants.SUPPORTED_PAGERS[1].equals(pagerType)) {
            pm = new SkyTelMessenger(SkyTelMessenger.SKYTEL_2_WAY_PAGER, pin);
        }
        else if (MessageConstants.SUPPORTED_PAGERS[2].equals(pagerType)) {
            pm = new SkyTelMessenger(SkyTelMessenger.SKYWORD_PLUS_PAGER, pin);
        }
        else if (MessageConstants.SUPPORTED_PAGERS[3].equals(pagerType)) {
            pm = new PageMartMessenger(pin);
        }
        // Null when no supported type matched.
        return pm;
    }

}
