package com.ibm.managed.preference;

import com.ibm.managed.ras.LocalizedException;

/**
 * Stand-in: thrown by PreferenceSet.get for a key that was never set.
 */
public class NoPreferenceException extends LocalizedException {
  public NoPreferenceException(String key) {
    super("No preference " + key);
  }
}
