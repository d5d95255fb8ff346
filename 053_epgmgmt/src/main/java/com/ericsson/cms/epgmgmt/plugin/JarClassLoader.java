package com.ericsson.cms.epgmgmt.plugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class loader used to load jar files.
 */
public class JarClassLoader extends URLClassLoader {

  /**
   * current loader's logging
   */
  private static Logger logger = LoggerFactory.getLogger(JarClassLoader.class);

  /**
   * plug-in temporary file prefix
   */
  private static final String PLUGIN_TMP_JAR_FILE_PREFIX = "epg_";

  /**
   * plug-in working folder
   */
  private String libFolder;

  /**
   * excluded patterns which should be ignored when load jar files.
   */
  private Pattern excludeFilesPattern = null;

  /**
   * Entries whose lowercased name starts with one of these prefixes get their size added to the
   * temp file name.
   */
  private static String[] EPG_INNER_JARS = new String[] { "cms_epgmgmt" };

  /**
   * package name which should be loaded by parent loader. Like: Log, runtime library various Class.
   */
  private List<String> parentFirstPackageNames = Lists.newArrayList("java.", "org.slf4j.", "org.apache.log4j.");

  /**
   * plug-in path
   */
  private String pluginFilePath;

  /**
   * Absolute paths of the jar files added to the class path.
   */
  private Set<String> jarFileLocalNames = Sets.newHashSet();

  /**
   * construct a new JarClassLoader
   *
   * @param pluginFile the jar file
   * @param parent the parent class loader
   * @param libFolder the plug-in file system temporary directory
   *
   * @param excludeFilesPattern the exclude jar files
   * @throws IOException any IO error
   */
  public JarClassLoader(File pluginFile, ClassLoader parent, String libFolder, Pattern excludeFilesPattern)
      throws IOException {
    super(new URL[] { createURL(pluginFile) }, parent);
    this.libFolder = libFolder;
    this.excludeFilesPattern = excludeFilesPattern;
    // Nested jars are extracted into the work folder, so it must exist first; if it cannot be
    // created, an IllegalArgumentException is thrown.
    verifyWorkFolder();
    String fileName = pluginFile.getName();
    if (isNotExcludedJar(fileName)) {
      addJarResource(pluginFile);
    }
    pluginFilePath = pluginFile.getAbsolutePath();
  }

  private static URL createURL(File file) throws IOException {
      URL url = file.toURI().toURL();
      URLConnection uc = url.openConnection();
      uc.setUseCaches(false);
      return url;
  }

  /**
   * verify and create the work folder
   *
   */
  private void verifyWorkFolder() {
    File workfolder = new File(libFolder);
    if (!workfolder.exists()) {
      if (!workfolder.mkdirs()) {
        String msg = "Cannot accces the plugin work folder on [" + libFolder + "]";
        throw new IllegalArgumentException(msg);
      }
    }
  }

  /**
   * add the jar file and its nested jar files into the URL list
   *
   * @param file the jar file
   *
   * @throws IOException
   */
  private synchronized void addJarResource(File file) throws IOException {
    // Follows nested .jar entries at any depth, extracting each one and adding it to the class
    // path. Every absolute path is recorded so validateCachedLocalJarFiles can check it later.
    JarFile jarFile = new JarFile(file);
    try {
      super.addURL(createURL(file));
      jarFileLocalNames.add(file.getAbsolutePath());
      for (Enumeration<JarEntry> jarEntries = jarFile.entries(); jarEntries.hasMoreElements();) {
        JarEntry jarEntry = jarEntries.nextElement();
        if (jarEntry.isDirectory()) {
          continue;
        }

        final String fileName = jarEntry.getName();
        if (!isNotExcludedJar(fileName)) {
          continue;
        }
        File tempJarFile = jarEntryAsFile(jarFile, jarEntry);
        addJarResource(tempJarFile);
      }
    } finally {
      jarFile.close();
    }
  }

  /**
   * Determine whether the jar that corresponds to the given file name will not be excluded by the excluded jar file
   * pattern
   *
   * @param fileName the current jar file's name
   * @return if the jar file can be loaded
   */
  private boolean isNotExcludedJar(final String fileName) {
    // The .jar test ignores case. The exclude pattern uses find(), so a match anywhere in the
    // name, directory part included, excludes the entry.
    boolean isJar = (fileName != null) && fileName.toLowerCase().endsWith(".jar");
    return isJar && (excludeFilesPattern == null || !excludeFilesPattern.matcher(fileName).find());
  }

  /**
   * Generate temporary files, and mark delete on exit
   *
   * @param jarFile the jar file
   * @param jarEntry the jar entry
   * @return File the current jar entry's temporary file
   * @throws IOException any IO error
   */
  private File jarEntryAsFile(JarFile jarFile, JarEntry jarEntry) throws IOException {
    // We need to create a temporary file, since Class-path entry may contain
    // jar files
    String jarFileName = createUniqueFileName(jarEntry);
    String tempFileName = getPluginWorkTmpFolder() + File.separator + PLUGIN_TMP_JAR_FILE_PREFIX + jarFileName;
    File existingFile = new File(tempFileName);
    // if the temp file exists and cannot be deleted, reuse it
    if (existingFile.exists() && !existingFile.delete()) {
      // A file that cannot be deleted is reused as is, even if its content is older than the
      // entry.
      return existingFile;
    }
    return createTempJarFile(jarFile, jarEntry, tempFileName);

  }

  /**
   * by using the entry size as the uniqueness for inner epg file .built-in
   */
  private String createUniqueFileName(JarEntry jarEntry) {
    boolean isBuiltinJar = false;
    for (String name : EPG_INNER_JARS) {
      if (jarEntry.getName().toLowerCase().startsWith(name)) {
        isBuiltinJar = true;
        break;
      }
    }
    // For example, entry cms_epgmgmt-core.jar of size 1234 becomes 1234_cms_epgmgmt-core.jar, so a
    // built-in jar of a different size gets a different file.
    return isBuiltinJar ? jarEntry.getSize() + "_" + jarEntry.getName() : jarEntry.getName();
  }

  private File createTempJarFile(JarFile jarFile, JarEntry jarEntry, String fileName) throws IOException {
    File file;
    InputStream input = null;
    OutputStream output = null;
    try {
      file = new File(fileName);
      file.getParentFile().mkdirs();
      // Extracted copies are removed only when the JVM exits normally.
      file.deleteOnExit();
      input = jarFile.getInputStream(jarEntry);
      output = new FileOutputStream(file);
      byte[] buffer = new byte[4096];
      int l;
      while ((l = input.read(buffer)) != -1) {
        output.write(buffer, 0, l);
      }
    } finally {
      IOUtils.closeQuietly(input);
      IOUtils.closeQuietly(output);
    }
    return file;
  }

  /**
   * try to find the class from our current Class and then if not able to find, then revert back to the Parent
   */
  @Override
  public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {

    // Classes under java., org.slf4j. and org.apache.log4j. always come from the parent, so the
    // plugin and the host share those types. Other classes are looked up in the plugin jars first,
    // then in the parent.
    Class<?> clazz = null;

    if (isParentFirstPackageNames(name)) {
      clazz = getParent().loadClass(name);
    } else {
      try {
        // Checking for an already defined class first avoids a LinkageError from defining the same
        // name twice in this loader.
        clazz = this.findLoadedClass(name);
      } catch (Exception e) {
        logger.debug("fail to load class from current cloassloader[ " + e.getMessage() + "]");
      }
    }

    if (clazz == null) {
      // first try to use the URLClassLoader findClass
      try {
        clazz = findClass(name);
        if (logger.isDebugEnabled()) {
          logger.debug("Found class '{}' in plugin classpath", name);
        }
      } catch (ClassNotFoundException cnfe) {
        // if that fails, we ask our real parent class loader to load the
        // class (we give up)
        clazz = getParent().loadClass(name);
        if (logger.isDebugEnabled() && clazz != null) {
          logger.debug("Found class '{}' in parent classpath", name);
        }
      }
    }
    return clazz;
  }

  /**
   * Verify the correctness of the temporary files.
   * 1. if the local file is exists
   * 2. if the local file is readable.
   *
   * @throws IOException
   */
  public void validateCachedLocalJarFiles() throws IOException {

    // Any missing or unreadable file causes the whole plugin jar to be extracted again, not just
    // the bad files.
    if (jarFileLocalNames.isEmpty()) {
      // no file need to verify
      return;
    }
    boolean containInvalidFiles = false;

    logger.debug("Check the temporay jar files for current Plugin:[" + pluginFilePath + "],cached  "
        + jarFileLocalNames.size() + "Files ");

    for (String fileName : jarFileLocalNames) {
      File jarFile = new File(fileName);
      if (!jarFile.exists()) {
        containInvalidFiles = true;
        logger.info("Plugin Temporary file [" + fileName + "] is missed, re-gernate it late");
      }
      if (!jarFile.canRead()) {
        containInvalidFiles = true;
        logger.warn("Cannot read the 3pp Temporary file [" + fileName + "],Corrected or no permisson. ");
      }
    }

    // Re-generate the temporary files from the plugin file
    if (containInvalidFiles && pluginFilePath != null) {
      logger.info("A few temporary files are missing, re-generating them for current Pluign : " + pluginFilePath);
      // Each existing temp file is deleted and rewritten, or reused if it cannot be deleted.
      addJarResource(new File(pluginFilePath));
    }
  }

  /**
   * Determine whether the specified class should be loaded from parent or not.
   * If the name is matching the pattern of the parent first names, then lookup from the parent,
   * for example: "java.**","org.slf4j.**","org.apache.log4j.**"
   *
   * @param name the class name. Like "java.lang.String"
   * @return true if the class should be loaded from parent.
   */
  private boolean isParentFirstPackageNames(String name) {
    for (String prefix : parentFirstPackageNames) {
      if (name.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * we will check resources firstly(search from the jar file), then delegate to the parent class loader
   *
   * @see java.lang.ClassLoader#getResource(java.lang.String)
   */
  @Override
  public URL getResource(String name) {
    // Resources are also looked up in the plugin jars first, unlike the default parent-first
    // order.
    URL url = findResource(name);
    if (url == null) {
      // if not found , then delegate it to the parent loader
      logger.trace("Couldn't find resource '{}' in plugin classpath. Delegating to parent", name);
      url = super.getResource(name);
    }
    return url;
  }

  /**
   * get work folder for the current jar class loader, creating it if it does not exist
   *
   * @return the temporary work folder for jar files to be carried
   */
  private String getPluginWorkTmpFolder() {
    File file = new File(this.libFolder);
    if (!file.exists()) {
      file.mkdirs();
    }
    return this.libFolder;
  }

  /**
   * @see java.lang.ClassLoader#getResourceAsStream(java.lang.String)
   */
  @Override
  public InputStream getResourceAsStream(String name) {
    if (name == null)
      return null;
    // Class files skip the uncached stream and use the default lookup.
    if (name.endsWith(".class"))
      return super.getResourceAsStream(name);
    try {
      URL url = getResource(name);
      if (url == null)
        return null;
      URLConnection conn = url.openConnection();
      // disable cache for plugin folder, so code can be update with new code
      conn.setUseCaches(false);
      return conn.getInputStream();
    } catch (Exception e) {
      logger.warn("error happen getting resource stream", e);
    }
    // On an I/O error, falls back to the default lookup.
    return super.getResourceAsStream(name);
  }

}
