package com.ms.security;

/**
 * Stand-in for the Microsoft browser's permission names. The browser is a
 * host, not rebuilt: see PolicyEngine.
 */
public class PermissionID {
  public static final PermissionID NETIO = new PermissionID();
}
