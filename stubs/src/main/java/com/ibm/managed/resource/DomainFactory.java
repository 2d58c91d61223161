package com.ibm.managed.resource;

import com.ibm.managed.security.client.LoginContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in: reads the managed directory from the file named by the system
 * property managed.domain, else from the domain.properties shipped in the
 * stubs jar.
 */
public class DomainFactory {
  public static Domain getDomain(LoginContext lc) throws ResourceException {
    String file = System.getProperty("managed.domain");
    Properties p = new Properties();
    try (InputStream in = file == null
        ? DomainFactory.class.getResourceAsStream("/domain.properties")
        : new FileInputStream(file)) {
      p.load(in);
    }
    catch (IOException e) {
      throw new ResourceException("Can't read the domain: " + e);
    }
    return new Domain(p);
  }
}
