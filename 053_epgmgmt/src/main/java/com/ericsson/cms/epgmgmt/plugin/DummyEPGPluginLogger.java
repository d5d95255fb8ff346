/*
 * Implements the plugin logger contract with empty bodies, so every log call and both source
 * setters are accepted and discarded with no effect, whatever the argument.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.epgmgr.plugin.IEPGPluginLogger;

/**
 * Dummy logger for EPG plugins, basically, it will do nothing.
 *
 */
public class DummyEPGPluginLogger implements IEPGPluginLogger {

  @Override
  public void logInformation(String description) {

  }


  public void logWarning(String description) {

  }


  public void logError(String description) {

  }


  public void logCritical(String description) {

  }

  @Override
  public void setSourceId(long sourceId) {

  }

  @Override
  public void setSourceType(String sourceType) {

  }

}
