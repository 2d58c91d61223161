package com.ms.security;

/**
 * Stand-in for the Microsoft browser's security API. The applet's host
 * (a JNLP with all-permissions) grants the permission, so asserting it
 * does nothing here.
 */
public class PolicyEngine {
  public static void assertPermission(PermissionID permission) {
  }
}
