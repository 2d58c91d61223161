package netscape.security;

/**
 * Stand-in for the Netscape browser's security API. The applet's host
 * (a JNLP with all-permissions) grants the privilege, so enabling it
 * does nothing here.
 */
public class PrivilegeManager {
  public static void enablePrivilege(String privilege) {
  }
}
