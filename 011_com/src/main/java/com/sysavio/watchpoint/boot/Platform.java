package com.sysavio.watchpoint.boot;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.Application;
import org.java.plugin.boot.Boot;
import org.java.plugin.boot.BootErrorHandler;
import org.java.plugin.util.ExtendedProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Starts and stops the plugin framework and the configured bundle activators.
 *
 */
public final class Platform
{
	/**
	 * Set only by startBaseSystem; null until start has run, so getPluginManager and stop depend
	 * on a prior start.
	 */
	private PluginManager pluginmanager;
	private static final Platform platform = new Platform();
	private static final String JPF_BOOT_FILE = "/jpf.properties";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PLUGINS_DIR = "workflow" + File.separator + "plugins";
	private static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";
	private static final Logger logger = Logger.getLogger(Platform.class);

	private Platform()
	{
	}

	public static Platform getPlatform()
	{
		return platform;
	}

	public PluginManager getPluginManager()
	{
		return pluginmanager;
	}

	/** Start the platform based on default activator configuration.
	 *
	 */
	public void start()
	{
		Document document = readDefaultConfiguration();
		List<Activator> activators = getActivators(document);
		start(activators);
	}

	/** Start the platform based on activator configuration specified in the file.
	 *
	 */
	public void start(final String configuration)
	{
		Document document = readConfiguration(new File(configuration));
		List<Activator> activators = getActivators(document);
		start(activators);
	}

	/** Stop the platform based on default activator configuration.
	 *
	 */
	public void stop()
	{
		Document document = readDefaultConfiguration();
		List<Activator> activators = getActivators(document);
		// Activators are stopped in the reverse of their start order, so later bundles shut down
		// before the ones they were started after.
		Collections.reverse(activators);
		stop(activators);
	}

	/** Stop the platform based on activator configuration specified in the file.
	 *
	 */
	public void stop(final String configuration)
	{
		Document document = readConfiguration(new File(configuration));
		List<Activator> activators = getActivators(document);
		// Same reversal as the default stop, so the order matches the file read by
		// start(configuration).
		Collections.reverse(activators);
		stop(activators);
	}

	private void start(final Collection<Activator> activators)
	{
		logger.info("Starting...");
		// The plugin framework is booted before any activator runs, because activators such as the
		// adaptor one look up the plugin manager.
		startBaseSystem();
		for (Activator activator : activators)
		{
			logger.debug("Class name " + activator.className);
			try
			{
				start(activator);
			}

			/*
			 * If any of the actions require for each activator does not
			 * function, immediately do not continue.
			 */
			catch (Exception e)
			{
				logger.warn("Activator for " + activator.bundle + " had problems, aborting...", e);
				// Activators already started are not stopped here; the failure propagates to the
				// caller of start.
				throw new RuntimeException("Activator for " + activator.bundle + " had problems, aborting...", e);
			}
		}
		logger.info("Started");
	}

	private void stop(final Collection<Activator> activators)
	{
		for (Activator activator : activators)
		{
			logger.debug("Class name " + activator.className);
			try
			{
				stop(activator);
			}
			catch (Exception e)
			{
				/*
				 * Log the failure and keep stopping the remaining activators.
				 */
				logger.warn("Activator for " + activator.bundle + " had problems", e);
			}
		}

		// Runs after every activator has been attempted, even if some failed; throws if start
		// never set pluginmanager.
		pluginmanager.shutdown();
		logger.info("Stopped");
	}

	private void startBaseSystem() {
		logger.debug("Initializing the Java Plugin Framework...");

		// Get and prepare the properties for the JPF
		ExtendedProperties properties = initializePluginProperties();

		// Tell JPF that we are running inside a shell
		String mode = "shell";
		properties.setProperty("jpf.boot.mode", mode);

		// Plugin Boot Error Handler
		BootErrorHandler errorHandler = new LogBootErrorHandler();

		// Make sure JPF has the application root URL
        try {
            // An applicationRoot given in jpf.properties or the system properties wins; otherwise
            // the current working directory is used.
            if (null == properties.getProperty("applicationRoot")) {
                String applicationRoot = new File(".").getCanonicalPath();
                properties.put("applicationRoot", applicationRoot);
            }
        } catch (IOException ioe) {
            String msg = "Failed to get the application root, cannot start plugins";
            logger.warn(msg, ioe);
        }

        try {
            // Initialize the Plugin Framework - boot is run at this point
            Application pluginApp = Boot.boot(properties, false, mode, errorHandler, new String[0]);
            pluginmanager = PluginManager.lookup(pluginApp);

        } catch (Exception ex) {
            // Logs through the boot handler first, then rethrows so the activator loop never runs
            // without a plugin manager.
            errorHandler.handleFatalError("Failed to initialize plugins", ex);
            throw new RuntimeException("Failed to initialize plugins", ex);
        }
        logger.info("Successfully initialized plugins");
	}

    /**
     * Loads the properties file for the JPF plugin framework (jpf.properties)
     * on top of the system properties. The
     * JPF_PLUGIN_REPOSITORY_PROPERTY is then set to the
     * "com.sysavio.cms.product.dir" system property and the plugins
     * directory name.
     *
     * @see #PRODUCT_DIR
     * @see #PLUGINS_DIR
     *
     */
	private ExtendedProperties initializePluginProperties() {

        // Initialize the boot properties from the file -- these properties
        // are used by the JPF to initialize.
	    ExtendedProperties properties = new ExtendedProperties(System.getProperties());
        try {
            InputStream strm = getClass().getResourceAsStream(JPF_BOOT_FILE);
            try {
                properties.load(strm);

                // Start the application against the requested plugins directory
                String dir = System.getProperty(PRODUCT_DIR);
                // Always overrides any repository setting from the file. If the product directory
                // property is unset, the path starts with the text null.
                properties.setProperty(JPF_PLUGIN_REPOSITORY_PROPERTY, dir + File.separator + PLUGINS_DIR);

            } finally {
                // getResourceAsStream returns null when jpf.properties is not on the classpath, so
                // load or close then fails with a NullPointerException rather than the IOException
                // handled below.
                strm.close();
            }
        } catch (IOException ioe) {
            String msg = "Failed to load the JPF boot configuration file: " +
                             JPF_BOOT_FILE + ".";
            throw new RuntimeException(msg, ioe);
        }

        return properties;
	}

	/** Start activated bundle.
	 *
	 * @param activator
	 * @throws Exception
	 */
	private void start(final Activator activator) throws Exception
	{
		// A new instance is created for each call, so stop runs on a different object than start;
		// activators must keep any state they need elsewhere.
		Object instance = getClass().getClassLoader().loadClass(activator.className).newInstance();
		Method method = instance.getClass().getMethod("start");
		method.invoke(instance);
	}

	/** Stop activated bundle.
	 *
	 * @param activator
	 * @throws Exception
	 */
	private void stop(final Activator activator) throws Exception
	{
		Object instance = getClass().getClassLoader().loadClass(activator.className).newInstance();
		Method method = instance.getClass().getMethod("stop");
		method.invoke(instance);
	}

	private List<Activator> getActivators(final Document document)
	{
		List<Activator> activators = new ArrayList<Activator>();

		try
		{
			// find bundle activators - package and name
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Matches activator elements at any depth, in document order, which is the start
			// order.
			NodeList nodes = (NodeList)xpath.evaluate("//activator", document,
												  XPathConstants.NODESET);

			for (int i = 0; i < nodes.getLength(); ++i)
			{
				Node node = nodes.item(i);
				// Both class and bundle attributes are required; a missing one gives a
				// NullPointerException, reported as a configuration read failure.
				String className = node.getAttributes().getNamedItem("class").getTextContent();
				String bundle = node.getAttributes().getNamedItem("bundle").getTextContent();
				Platform.Activator activator = new Activator(bundle, className);
				activators.add(activator);
			}

			return activators;

		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to read activator configuration", e);
		}
	}

	private Document readConfiguration(final File file)
	{
		Document document = null;

		try
		{
			// do not resolve external entities or DTDs
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			document = factory.newDocumentBuilder().parse(file);

		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to read activator configuration: " + file.getAbsolutePath(), e);
		}

		return document;
	}

	private Document readDefaultConfiguration()
	{
		Document document = null;

		try
		{
			// Loaded by resource path rather than from the file system, unlike readConfiguration.
			document = XMLDocumentUtility.loadFile("com/sysavio/watchpoint/boot/activator.xml");
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to read default activator configuration", e);
		}

		return document;
	}

	// --------------------------------------------------------------
	private class Activator
	{
		String bundle;
		String className;

		public Activator(final String bundle, final String className)
		{
			this.bundle = bundle;
			this.className = className;
		}
	}
}
