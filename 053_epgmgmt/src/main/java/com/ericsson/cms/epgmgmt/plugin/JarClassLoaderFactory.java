package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A factory use to create a JarClassLoader
 *
 */
public class JarClassLoaderFactory implements LifeCycle {

  /**
   * logging for current class
   */
  private final Logger logger = LoggerFactory.getLogger(JarClassLoaderFactory.class);

  /**
   * compiled pattern of the jar files to exclude
   */
  private Pattern excludeFilesPatternCompiler;

  private ConfigPropertiesService systemConfig;

  /** cluster node prifix, for building temporary directory of each cluster node**/
  private String nodePrefix = null;

  /**
   * create the plugin work folder
   */
  @Override
  public void start() {
    // Failure is only logged here; JarClassLoader throws later if the folder is still missing.
    verifyWorkFolder();
  }

  @Override
  public void stop() {

  }

  /**
   * create the working folder for jar files
   *
   */
  private void verifyWorkFolder() {
    File workfolder = new File(getFolder());
    if (!workfolder.exists()) {
      if (!workfolder.mkdirs()) {
        String msg = "Cannot accces the plugin work folder on [" + getFolder() + "]";
        logger.info(msg);
      }
    }
  }

  public void setNodePrefix(String nodePrefix) {
    this.nodePrefix = nodePrefix;
  }

  public void setFileExcludePattern(String fileExcludePattern) {
    // A null pattern throws here. The compiled pattern is matched with find(), so it can hit
    // anywhere in a jar name.
    this.excludeFilesPatternCompiler = Pattern.compile(fileExcludePattern);
  }

  /**
   * create a new jar class loader
   *
   * @param file the file
   * @return JarClassLoader the Plug-in classloader
   * @throws IOException
   */
  public JarClassLoader create(File file) throws IOException {
    // Plugins get this library's loader as parent, so the shared logging and java. classes come
    // from it.
    return new JarClassLoader(file, PluginFactory.class.getClassLoader(), getFolder(), excludeFilesPatternCompiler);
  }

  /**
   * Return cluster node prefix based temporary lib folder
   *
   * @return libfolder, root path of the plugin folder
   */
  private String getFolder() {
    // Each cluster node gets its own subfolder for extracted jars. For example, /opt/lib with
    // prefix n1 gives /opt/lib/n1, and so does /opt/lib/.
    return StringUtils.isNotBlank(nodePrefix)
        ? systemConfig.getPluginLibFolder() + createSeparator(systemConfig.getPluginLibFolder()) + nodePrefix
        : systemConfig.getPluginLibFolder();

  }

  private String createSeparator(String pluginLibFolder) {
    return pluginLibFolder.endsWith("/") ? "" : "/";
  }

  @Autowired
  public void setSystemConfig(ConfigPropertiesService systemConfig) {
    this.systemConfig = systemConfig;
  }
}
