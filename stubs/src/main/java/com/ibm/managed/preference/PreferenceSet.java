package com.ibm.managed.preference;

import java.util.Properties;

/**
 * Stand-in: a working copy of a PreferenceContext's values. save() hands
 * them back to the context, whose flush() writes them.
 */
public class PreferenceSet {
  private PreferenceContext _context;
  private final Properties _values = new Properties();

  public void load(PreferenceContext context) {
    _context = context;
    _values.clear();
    _values.putAll(context._values);
  }

  public Object get(String key) throws NoPreferenceException {
    Object value = _values.get(key);
    if (value == null)
      throw new NoPreferenceException(key);
    return value;
  }

  public void put(String key, Object value) {
    _values.put(key, String.valueOf(value));
  }

  public void save() {
    _context._values.clear();
    _context._values.putAll(_values);
  }
}
