package com.ibm.managed.resource;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in: the values of one attribute of a Resource.
 */
public class ResourceAttribute extends Vector<Object> {
  public Enumeration<Object> getAll() {
    return elements();
  }
}
