package com.ericsson.cms.sites.monitoring.config;

import java.io.IOException;

public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * This wraps I/O failures from reading or parsing a configuration file.
   */
  public ConfigurationException(IOException e) {
    super(e);
  }
  
  /**
   * Constructs a new exception with the specified error messages. The cause is not initialized,
   * and may subsequently be initialized by a call to initCause(Throwable).
   * 
   * @param err
   * Error messages.
   */
  public ConfigurationException(String err) {
    super(err);
  }

}
