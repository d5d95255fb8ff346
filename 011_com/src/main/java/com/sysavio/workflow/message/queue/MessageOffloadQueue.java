package com.sysavio.workflow.message.queue;

import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.IMediator;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.queue.AbstractQueue;
import com.sysavio.workflow.core.queue.QueueException;
import com.sysavio.workflow.core.queue.QueueItem;
import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Special purpose queue which stores message on disk. 
 */
final class MessageOffloadQueue<T> extends AbstractQueue<WorkflowMessage> implements Service, IQueueMonitor, IColleague {
	/** Background thread for message remover */
	private ISchedulerService<Void> scheduler;

	/** Base directory for messages and rejected */
	private String dir;

	/** All queued filenames */
	private ConcurrentLinkedQueue<String> filenames;

	/** Statistics */
	private int total, max;

	/** Accumulated delay of removed items */
	private long totalDelay;

	/** Name of this message queue */
	private static final String NAME = "com.sysavio.workflow.mq";

	/** State */
	private State state;

	/** Name of the service whose STARTED event moved the state from ZERO to ONE */
	private String firstStarted;
	private enum State {
		ZERO, ONE, TWO
	};

	private static final Logger logger = Logger.getLogger(MessageOffloadQueue.class);

	/**
	 * C'tor
	 */
	public MessageOffloadQueue(String dir) {
		this.dir = dir;
		new File(getQueueDir()).mkdir();
		filenames = new ConcurrentLinkedQueue<String>();
		scheduler = new Scheduler<Void>("mq", 1, 1);
		state = State.ZERO;
	}

	/**
	 * Message queue directory
	 */
	String getQueueDir() {
		return dir + File.separator + "mq";
	}

	/**
	 * Default directory for rejected messages
	 */
	String getRejectedMessageDir() {
		return dir + File.separator + "rejected";
	}

	public void flush() {
		throw new UnsupportedOperationException();
	}

	public long getAverageDelay() {
		// Integer division, e.g. 2500 ms total over 2 items gives 1250.
		if (total > 0)
			return totalDelay/total;
		return 0;
	}

	public int getMaxSize() {
		return max;
	}

	public int getSize() {
		return filenames.size();
	}

	public int getTotal() {
		return total;
	}

	protected Collection<QueueItem<WorkflowMessage>> getItems() {
		throw new UnsupportedOperationException("Cannot get all queue items");
	}

	public void insert(QueueItem<WorkflowMessage> item) {
		super.insert(item);
		synchronized (this) {
			total++;
		}
	}

	/**
	 * Remove next item from queue
	 */
	public QueueItem<WorkflowMessage> remove() {
		logger.debug("Removing...");
		if (filenames.isEmpty()) {
			throw new QueueException("Queue is empty");
		}
		QueueItem<WorkflowMessage> item = null;
		File file = new File(filenames.peek());
		try {
			item = removalstrategy.remove();
		} catch (Throwable e) {
			logger.error("Failed to remove item", e);
			// A file that failed to load or execute is moved to the rejected directory; the delete
			// below then fails harmlessly because the file is gone.
			new File(getRejectedMessageDir()).mkdir();
			if (!file.renameTo(new File(getRejectedMessageDir() + File.separator + file.getName()))) {
				logger.error("Failed to move file to rejected directory: " + file);
			}
		} finally {
			if (item != null)
				totalDelay += item.getDelay();
			// The head name is dropped whether or not removal succeeded, so one bad file cannot
			// block the queue.
			filenames.remove();
			// If deletion fails the file stays on disk and the next directory scan queues it
			// again.
			if (!file.delete()) {
				logger.warn("Failed to delete file: " + file + ", file may possibly be processed again.");
			}
		}
		return item;
	}

	public String getServiceName() {
		return NAME;
	}

	public void start() {
		logger.debug("Starting");
		final IMediator mediator = DefaultMediator.getInstance();
		mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STARTING));
		scheduler.start();
		scheduler.schedule(new Callable<Void>() {
			public Void call() throws Exception {
				// Messages are pulled only while the process creation rate is below its maximum;
				// with no monitor the rate is 0 and the limit unbounded, so removal never pauses.
				while (true) {
					double rate = getCurrentRate();
					double threshold = getMaxRate();
					if (rate < threshold) {
						logger.debug("Average rate " + rate);
						if (filenames.isEmpty()) {
							fillQueue();
						}
						if (!filenames.isEmpty())
							remove();
					} else {
						Thread.sleep(1000);
					}
					// Sleeps when nothing was found so an empty directory is not rescanned in a
					// tight loop.
					if (filenames.isEmpty()) {
						Thread.sleep(1000);
						logger.debug("Woke up");
					}
				}
			}
		});
		mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STARTED));
	}

	public void stop() {
		IMediator mediator = DefaultMediator.getInstance();
		mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STOPPING));
		// Forgets queued names; files stay on disk and are rescanned after the next start.
		filenames.clear();
		scheduler.stop();
		logger.debug("Stopped");
		state = State.ZERO;
		mediator.sendAsync(new ServiceEvent(this, ServiceEvents.STOPPED));
	}

	public String getColleagueName() {
		return NAME;
	}

	public ColleaguePriority getColleaguePriority() {
		return ColleaguePriority.LOW;
	}

	/**
	 * ProcessManager signals services as part of its initialization. This method processes those initialization signals
	 * and starts itself once both the Process Manager and the Template Loader Service have started.
	 */
	public void receive(WorkflowEvent event) {
		if (event instanceof ServiceEvent) {
			ServiceEvent se = (ServiceEvent) event;
			String servicename = se.getService().getServiceName();
			// Compared by reference, so this matches only when the service returns the identical
			// string instance.
			if (servicename == "Process Manager" || servicename == "Template Loader Service") {
				if (se.getEvent() == ServiceEvents.STARTED && state != State.TWO
						&& (state == State.ZERO || !servicename.equals(firstStarted))) {
					// The first matching STARTED event moves ZERO to ONE, the second from the other
					// service to TWO; only then does the queue start. Later events are ignored.
					if (state == State.ZERO)
						firstStarted = servicename;
					if (transition() == State.TWO) {
						start();
					}
				}
			}
		}
	}

	/**
	 * state transitions: 0 -> 1, 1 -> 2
	 */
	private State transition() {
		// Any state other than ZERO goes to TWO, so TWO is sticky until stop resets to ZERO.
		state = (state == State.ZERO ? State.ONE : State.TWO);
		return state;
	}

	void addDelay(long delay) {
		totalDelay += delay;
	}

	QueueItem<WorkflowMessage> getFirst() {
		String name = filenames.peek();
		if (name == null)
			return null;
		return getQueueItem(name);
	}

	/**
	 * Current process creation rate, 0 if the monitor is not available
	 */
	private double getCurrentRate() {
		double rate = 0.0;
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.sysavio.watchpoint:type=ProcessMonitor,name=Cumulative");
			rate = (Double) server.getAttribute(name, "CreateRate");
		} catch (Exception e) {
			// monitor not available, keep the default
		}
		return rate;
	}

	/**
	 * Maximum process creation rate, unlimited if the monitor is not available
	 */
	private double getMaxRate() {
		double rate = Double.MAX_VALUE;
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.sysavio.watchpoint:type=ProcessMonitor,name=Cumulative");
			rate = (Double) server.getAttribute(name, "MaxCreateRate");
		} catch (Exception e) {
			// monitor not available, keep the default
		}
		return rate;
	}

	/**
	 * Reads a queued message file; the enter time is taken from the timestamp prefix of the filename.
	 */
	private QueueItem<WorkflowMessage> getQueueItem(String name) {
		File file = new File(name);
		QueueItem<WorkflowMessage> item = null;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			transformerFactory.newTransformer().transform(new StreamSource(file), new DOMResult(document));
			WorkflowMessage message = Unmarshaller.unmarshal(document);
			item = new QueueItem<WorkflowMessage>(message);
			// Names written by InsertStrategy look like "1700000000000-uuid.xml"; a name without
			// "-" gives index -1 and substring throws, which is not caught here.
			int index = file.getName().indexOf("-");
			String prefix = file.getName().substring(0, index);
			item.setEnter(new Date(Long.parseLong(prefix)));
		} catch (ParserConfigurationException e) {
			// Non recoverable internal error
			throw new Error("Something is terribly broken", e);
		} catch (MarshalException e) {
			throw new QueueException("Failed to parse message", e);
		} catch (TransformerException e) {
			throw new QueueException("Failed to parse message", e);
		} catch (NumberFormatException e) {
			// A non-numeric prefix falls back to the current time as the enter time.
			item.setEnter(new Date());
		}
		return item;
	}

	/**
	 * Scan message queue directory and populate small internal queue with absolute filenames.
	 */
	private void fillQueue() {
		File directory = new File(getQueueDir());
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File f, String name) {
				// Only names ending in "xml" are queued.
				return name.endsWith("xml");
			}
		});
		if (files == null || files.length == 0) {
			return;
		}
		
		// Use tree to sort files names
		Collection<String> names = new TreeSet<String>();
		for (int i=0; i<files.length; i++) {
			names.add(files[i].getAbsolutePath());
		}
		// Called only when the list is empty, so a file is never listed twice by one scan.
		filenames.addAll(names);
		// Keep track of how many items are on the queue
		int size = files.length;
		// Track the maximum size of files
		if (size > max)
			max = size;
		logger.debug("Number of files " + size);
	}
}
