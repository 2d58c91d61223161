package com.ibm.managed.preference;

import com.ibm.managed.ras.LocalizedException;

/**
 * Stand-in: thrown when the preference store can't be written.
 */
public class PersistenceException extends LocalizedException {
  public PersistenceException(String message) {
    super(message);
  }
}
