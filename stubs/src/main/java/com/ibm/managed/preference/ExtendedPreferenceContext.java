package com.ibm.managed.preference;

import com.ibm.managed.resource.Resource;
import com.ibm.managed.resource.ResourceException;

/**
 * Stand-in: the preferences of any resource, for a server acting for
 * its users.
 */
public class ExtendedPreferenceContext extends PreferenceContext {
  ExtendedPreferenceContext(String resourceName, String contextName)
      throws ResourceException {
    super(resourceName, contextName);
  }

  /**
   * The resource's preferences under the context name. No flag is
   * defined here: the project passes 0.
   */
  public static PreferenceContext getInitialContextForResource(
      Resource resource, String contextName, int flags)
      throws ResourceException {
    return new ExtendedPreferenceContext(resource.getName(), contextName);
  }
}
