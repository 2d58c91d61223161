package com.ibm.managed.security;

import java.io.Serializable;

/**
 * Stand-in for the managed server's sign-in token: it names the user.
 */
public class OAT implements Serializable {
  private final String _name;

  public OAT(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
