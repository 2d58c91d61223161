package com.ibm.managed.preference;

import com.ibm.managed.resource.ResourceException;
import com.ibm.managed.security.client.LoginContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the managed preference server: one resource's preferences
 * under one context name, kept in the file
 * FOLDER/RESOURCE/CONTEXT/preferences.properties, where FOLDER is the system
 * property managed.preferences, else managed-preferences in the user's home.
 * The servlets and the applets share them through that file.
 */
public class PreferenceContext {
  private final File _file;
  final Properties _values = new Properties();

  PreferenceContext(String resourceName, String contextName)
      throws ResourceException {
    String folder = System.getProperty("managed.preferences",
        System.getProperty("user.home") + File.separator
        + "managed-preferences");
    _file = new File(folder, resourceName + contextName
        + "/preferences.properties");
    refresh();
  }

  /**
   * The signed-in user's preferences under the context name.
   */
  public static PreferenceContext getInitialContext(String contextName)
      throws ResourceException {
    return new PreferenceContext(
        LoginContext.getDefaultLoginContext().getOAT().getName(),
        contextName);
  }

  /**
   * Rereads the store.
   */
  public void refresh() throws ResourceException {
    _values.clear();
    if (!_file.exists())
      return;
    try (InputStream in = new FileInputStream(_file)) {
      _values.load(in);
    }
    catch (IOException e) {
      throw new ResourceException("Can't read " + _file + ": " + e);
    }
  }

  /**
   * Writes the values to the store.
   */
  public void flush() throws PersistenceException {
    _file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(_file)) {
      _values.store(out, "Preferences");
    }
    catch (IOException e) {
      throw new PersistenceException("Can't write " + _file + ": " + e);
    }
  }
}
