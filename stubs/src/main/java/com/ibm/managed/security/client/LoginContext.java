package com.ibm.managed.security.client;

import com.ibm.managed.security.OAT;

/**
 * Stand-in for the managed sign-in: nobody signs in here. The default
 * login context is the user named by the system property managed.user,
 * else the OS user.
 */
public class LoginContext {
  private final OAT _oat;

  LoginContext(String name) {
    _oat = new OAT(name);
  }

  public static LoginContext getDefaultLoginContext() {
    return new LoginContext(System.getProperty("managed.user",
        System.getProperty("user.name")));
  }

  public OAT getOAT() {
    return _oat;
  }
}
