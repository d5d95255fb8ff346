/*
 * Tracks whether an external alert system is up by polling it on a background thread and caching
 * the result as a ComponentHealthStatus. initialize points the ORB at the application properties
 * and schedules HealthStatusPoller on a single-thread executor. Each run asks a CORBAManager for
 * its context XML, copies it into a DOM document, and reports ERROR unless every Object element
 * has status up. The cached status is read and written under the instance lock, and shutdown
 * cancels the schedule so that initialize can be called again.
 */
package com.sysavio.workflow.monitor;

import com.evtario.sysmonui.corba.CORBAManager;
import com.evtario.util.OrbManager;
import com.sysavio.workflow.core.health.ComponentHealthStatus;
import com.sysavio.workflow.core.health.IHealthAware;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.StringWriter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertSystemHealthManager implements IHealthAware 
{
	private static final Logger logger = Logger.getLogger
		(AlertSystemHealthManager.class);
	
	/**
	 * Matches Object elements at any depth of the context document; each one is expected to hold
	 * Name and Status children.
	 */
	private static final String OBJECT_XPATH_EXPRESSION = "//Object";

	private static final String OK_STATUS_VALUE = "up";

	private static final String NAME_ELEMENT = "Name"; //xml element for parsing
	
	private static final String STATUS_ELEMENT = "Status"; //xml element for parsing
	
	/**
	 * In seconds; used when the poll-frequency property is missing or is not a whole number.
	 */
	private static final long DEFAULT_POLL_FREQUENCY = 120; //poll every two minutes.
	
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance ();

	private static final DocumentBuilderFactory DOC_BUILDER_FACTORY = DocumentBuilderFactory.newInstance ();

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static AlertSystemHealthManager instance = new AlertSystemHealthManager ();

	private boolean initialized = false;

	/**
	 * Starts as ERROR, so the status stays ERROR until the first poll finishes, and for good if
	 * initialize is never called.
	 */
	private ComponentHealthStatus healthStatus = ComponentHealthStatus.ERROR;

	private ScheduledExecutorService service = null;

	private ScheduledFuture<?> future = null;

   /**
    * @return the single AlertSystemHealthManager instance.
	 */
	public static AlertSystemHealthManager getInstance()
	{
		return instance;
	}

   /**
    * Private constructor to prevent direct instantiation of this class.  The
    * this is a singleton reference and should be obtained using the 
    * {@link #getInstance}
    */
   private AlertSystemHealthManager ()
   {
   }

   /**
    * This method need to be called when the application is first starting. 
    * It will cause the Alert System to be health status to be polled at the
    * specified interval.  Failure to call this method will cause the manager
    * to always report ERROR. 
    */
	public synchronized void initialize () {

		// A second call while the manager is running is ignored, so no second poll thread is
		// started.
		if (initialized) {
	    logger.warn ("The Alert System Health Manager has already been initialized, ignoring initialization request.");
	    return;
		}

		// The ORB finds the alert system's name service (NameService) in the application properties.
		try {
			// A failure here is only logged, and the poller is still scheduled.
			OrbManager.setProperties (ApplicationProperties.getInstance ());
		} catch (Exception ex) {
			logger.warn ("Failed to read the application properties for the ORB, using its defaults.");
		}
		service = Executors.newSingleThreadScheduledExecutor ();
		long pollFrequency = getPollFrequency ();
		logger.debug ("Starting Alert System Health Status Poll Thread with frequency: " + pollFrequency + " seconds.");
		// With an initial delay of 0 the first poll runs at once and then repeats every
		// pollFrequency seconds, for example every 120 s with the default. Runs never overlap on
		// this single thread.
		future = service.scheduleAtFixedRate (new HealthStatusPoller (), 0, pollFrequency, TimeUnit.SECONDS);
		initialized = true;
		logger.info ("Successfully initialized the AlertSystem Health Manager.");
	}

   /**
    * Runs on the executor thread. A run that throws would stop all later runs, so the schedule
    * relies on getHealthStatusFromCorbaManager catching its exceptions.
    */
   private class HealthStatusPoller implements Runnable
   {
      public void run ()
      {
	 pollHealthStatus ();
      }
   }

   /**
    * This method needs to be called immediately when the application is
    * stopping.  Failure to call this method before the application is
    * about to stop will cause resource leaks to occur, as the poll thread
    * will not me stopped.
    */
   public synchronized void shutdown ()
   {
      if (!initialized)
      {
	 logger.warn ("The Alert System Health Manager has not been initialized, ignoring shutdown request.");
	 return;
      }
      if (future != null)
      {
	 // Passing true interrupts a poll that is in progress.
	 future.cancel (true);
	 future = null;
      }
      service.shutdownNow ();
      try
      {
	 // Waits at most 30 seconds. A timeout or an interruption is only logged, and shutdown still
	 // clears its state so that initialize can run again.
	 boolean isShutdown = service.awaitTermination (30, TimeUnit.SECONDS);
	 if (!isShutdown)
	    logger.warn ("The AlertSystem Health Poll Thread did not terminate after wait period (30 seconds), shutting down anyway.");
      }
      catch (InterruptedException ex)
      {
	 logger.warn ("Interrupted when waiting for the Alert System Health Poll thread to terminate.", ex);
      }

      service = null;
      initialized = false;
      logger.info ("Successfully shutdown the AlertSystem Health Manager.");
   }

   @Override
   public synchronized ComponentHealthStatus getHealthStatus ()
   {
      return healthStatus;
   }

   /**
    * Synchronized like getHealthStatus, so callers on other threads see a value written by the
    * poll thread.
    */
   protected synchronized void setHealthStatus (final ComponentHealthStatus healthStatus)
   {
      this.healthStatus = healthStatus;
   }

   private long getPollFrequency ()
   {
      long pollFrequency = 0;

      try
      {
	 ApplicationProperties properties = ApplicationProperties.getInstance ();
	 // A missing property makes parseLong throw, which falls back to the default. The value must
	 // be positive, because scheduleAtFixedRate rejects a period of zero or less.
	 String frequencyValue = properties.getProperty ("AlertSystemHealthManager.HealthStatusPollFrequency");

	 pollFrequency = Long.parseLong (frequencyValue);
      }
      catch (Exception ex)
      {
	 logger.warn ("Failed to read the Poll Frequency for the Alert System Health Manager, using default value: " + DEFAULT_POLL_FREQUENCY + " seconds.");
	 pollFrequency = DEFAULT_POLL_FREQUENCY;
      }

      return pollFrequency;
   }

   private String createXMLString (final Source source)
      throws TransformerException
   {
      Transformer transformer = TRANSFORMER_FACTORY.newTransformer ();
      StringWriter writer = new StringWriter (1024 /* initial buffer size */);

      transformer.transform (source, new StreamResult (writer));
      transformer.transform (source, new DOMResult ());

      return writer.toString ();
   }

   /**
    * An identity transformer copies the source into a new empty Document so that it can be queried
    * with XPath.
    */
   private Document createXMLDocument (final Source source)
      throws TransformerException, ParserConfigurationException
   {
      final Transformer transformer = TRANSFORMER_FACTORY.newTransformer ();
      final Document doc = DOC_BUILDER_FACTORY.newDocumentBuilder ().newDocument ();

      transformer.transform (source, new DOMResult (doc));

      return doc;
   }

   private ComponentHealthStatus getHealthStatusFromCorbaManager ()
   {
      // Starts as OK and can only move to ERROR, so one failing component is enough. Statuses "up"
      // and " up " give OK, while "up" and "down" give ERROR.
      ComponentHealthStatus componentHealthStatus = ComponentHealthStatus.OK;

      try
      {
	 CORBAManager corbaManager = new CORBAManager ();

	 Source contextXML = corbaManager.getContextXML ();

	 XPath xpath = XPathFactory.newInstance().newXPath();

	 Document contextDoc = createXMLDocument (contextXML);

	 NodeList nodes = (NodeList) xpath.evaluate (OBJECT_XPATH_EXPRESSION, contextDoc, XPathConstants.NODESET);

	 // An empty or missing node set means no components were reported, which also counts as ERROR.
	 if (nodes != null && nodes.getLength () > 0)
	 {
	    for (int index = 0; index < nodes.getLength (); index++)
	    {
	       final Element objectElement = (Element) nodes.item (index);

	       // Only the first Name and Status under each Object are read. If either is missing, the
	       // resulting NullPointerException is caught below and turned into ERROR.
	       final Element nameElement = (Element) objectElement.getElementsByTagName (NAME_ELEMENT).item(0);
	       final Element statusElement = (Element) objectElement.getElementsByTagName (STATUS_ELEMENT).item(0);

	       final String name = nameElement.getTextContent ();
	       final String status = statusElement.getTextContent ();

	       // The status is trimmed and compared case-sensitively, so "Up" counts as a failure.
	       if (status == null || !status.trim().equals (OK_STATUS_VALUE))
	       {
		  componentHealthStatus = ComponentHealthStatus.ERROR;
		  logger.error ("The Alert Component: " + name + " has status: " + status + ", the Alert System is down.");
	       }
	    }
	 }
	 else
	 {
	    componentHealthStatus = ComponentHealthStatus.ERROR;
	 }
      }
      catch (Exception ex)
      {
	 // Any failure to reach the alert system or to parse its reply reports ERROR instead of
	 // reaching the poll thread.
	 logger.error ("Failed to get Health Status of the Alert System.", ex);
	 componentHealthStatus = ComponentHealthStatus.ERROR;
      }

      return componentHealthStatus;
   }

   public void pollHealthStatus ()
   {
      final ComponentHealthStatus componentHealthStatus = getHealthStatusFromCorbaManager ();

      setHealthStatus (componentHealthStatus);
   }
}
