package com.ibm.managed.resource;

import com.ibm.managed.ras.LocalizedException;

/**
 * Stand-in: a failure of the managed directory or preference store.
 */
public class ResourceException extends LocalizedException {
  public ResourceException(String message) {
    super(message);
  }
}
