/*
 * Accepts EPG files together with properties directly and returns a boolean, or throws
 * EPGPluginException.
 */
package com.ericsson.epgmgr.plugin;

import java.io.File;
import java.util.List;

/**
 * 让其他的Format直接复用，而不用走FTP消息
 */
public interface IInsidePluginReceiver {
	boolean deliverEPGData(List<File> epgFiles, List<PluginProperty> insideProperties) throws EPGPluginException;
}
