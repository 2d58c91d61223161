package com.ibm.managed.ras;

/**
 * Stand-in for the managed server's base exception (see README.md).
 */
public class LocalizedException extends Exception {
  public LocalizedException(String message) {
    super(message);
  }
}
