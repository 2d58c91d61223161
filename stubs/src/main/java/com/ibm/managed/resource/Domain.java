package com.ibm.managed.resource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the managed directory: its users and groups, read by
 * DomainFactory from a properties file with the lines
 * users=NAME,... groups=NAME,... and group.NAME=MEMBER,...
 * where a member is a user or a group.
 */
public class Domain {
  private final Map<String, Resource> _users = new LinkedHashMap<>();
  private final Map<String, Resource> _groups = new LinkedHashMap<>();

  Domain(Properties p) throws ResourceException {
    for (String name : names(p, "users"))
      _users.put(name, new Resource(name, 0));
    for (String name : names(p, "groups"))
      _groups.put(name, new Resource(name, 1));
    for (Resource group : _groups.values()) {
      ResourceAttribute children = new ResourceAttribute();
      for (String name : names(p, "group." + group.getName())) {
        Resource member = _users.containsKey(name)
            ? _users.get(name) : get(1, name);
        children.addElement(member);
      }
      group.getResourceAttributes().put("Children", children);
    }
  }

  static String[] names(Properties p, String key) {
    String value = p.getProperty(key, "").trim();
    return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
  }

  public Resource getUser(String name) throws ResourceException {
    return get(0, name);
  }

  public Resource get(int type, String name) throws ResourceException {
    Resource r = type == 0 ? _users.get(name)
        : type == 1 ? _groups.get(name) : null;
    if (r == null)
      throw new ResourceException("No " + (type == 0 ? "user " : "group ")
          + name);
    return r;
  }

  /**
   * All users (type 0) or all groups (type 1). The project passes null
   * for the other arguments, and no filter is applied.
   */
  public Enumeration<Resource> list(int type, Object filter,
      Object attributes, Object controls) {
    return Collections.enumeration((type == 0 ? _users : _groups).values());
  }
}
