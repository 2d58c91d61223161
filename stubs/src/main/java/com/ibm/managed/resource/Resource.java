package com.ibm.managed.resource;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * Stand-in for a user (type 0) or a group (type 1) of the managed
 * directory. A group's "Children" attribute holds its members.
 */
public class Resource implements Principal, Serializable {
  private final String _name;
  private final int _type;
  private final Hashtable<String, ResourceAttribute> _attributes =
      new Hashtable<String, ResourceAttribute>();

  Resource(String name, int type) {
    _name = name;
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public int getResourceType() {
    return _type;
  }

  public Hashtable<String, ResourceAttribute> getResourceAttributes() {
    return _attributes;
  }

  public String toString() {
    return _name;
  }
}
