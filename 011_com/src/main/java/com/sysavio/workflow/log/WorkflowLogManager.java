package com.sysavio.workflow.log;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.log.entities.WorkflowMessageLog;
import com.sysavio.workflow.log.entities.WorkflowNodeLog;
import com.sysavio.workflow.log.hibernate.WorkflowMessageLogHDAO;
import com.sysavio.workflow.log.hibernate.WorkflowNodeLogHDAO;
import com.sysavio.workflow.log.loggers.IWorkflowLogger;
import com.sysavio.workflow.log.mgmt.EventQueue;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.log.NodeLog;

/**
 * Workflow Log Manager implementation using Colleague events, coming from the Colleague Mediator. 
 */
public class WorkflowLogManager implements IColleague, Service {
    /**
     * Logger instance.
     */
    private static final Logger logger = Logger.getLogger(WorkflowLogManager.class);
    
    private boolean initialized = false;
    
    /**
     * One drainer, with its own daemon thread, per key in the logger resource bundle.
     */
    private Collection<LogQueueDrainer> drainers = new ArrayList<LogQueueDrainer>();
    private SessionFactory factory;

    /**
     * This class doesn't support non-argument constructor.
     */
    private WorkflowLogManager() {
        
    }

    /**
     * Constructor.
     * 
     * @param factory session factory instance.
     */
    public WorkflowLogManager(SessionFactory factory) {
    	this();
		this.factory = factory;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getServiceName() {
        return "Logger";
    }
    
	@Override
	public void start() {
		// A second start is ignored, so drainers and MBeans are not created twice.
		if (initialized) {
			logger.info("Workflow Log Manager already initialized. Ignoring the initialize() call.");
			return;
		}
		logger.info("Initializing the Workflow Log Manager...");
		
		configure();
		
		// Registration comes after configure(), so events received from the mediator always find
		// the drainers in place.
		DefaultMediator.getInstance().register(this);
		
		initialized = true;
	}
	
	@Override
	public void stop() {
		logger.info("Destroying the Workflow Log Manager...");
		// Unregistering first stops new events from reaching drainers that are about to stop.
		DefaultMediator.getInstance().unregister(this);

		for (LogQueueDrainer drainer : drainers) {
			drainer.stop();
		}
		drainers.clear();

		// The bundle keys are re-read to rebuild the same MBean names that were used in addLogger.
		ResourceBundle bundle = ResourceBundle.getBundle(this.getClass().getPackage().getName() + ".logger");
		Enumeration<String> e = bundle.getKeys();
		while (e.hasMoreElements()) {
			unregisterMBean(JMX_PREFIX + e.nextElement());
		}
		
		initialized = false;
	}


	
    /**
     * @return instance of {@link SessionFactory}.
     */
    protected SessionFactory getSessionFactory() {
        return factory;
    }
    
    protected Session getSession() {
    	return getSessionFactory().openSession();
    }

    /**
     * {@inheritDoc}
     */
    public String getColleagueName() {
        return this.getClass().getName();
    }

    /**
     * {@inheritDoc}
     */
    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.LOW;
    }

	@Override
	public void receive(WorkflowEvent event) {
		logger.debug("Adding to the drainer: " + event);
		for (LogQueueDrainer drainer : drainers)
			drainer.drainEvent(event);
		logger.debug("Added...");
	}
	
	/**
	 * Each bundle key names a queue, and its value is a comma-separated list of logger class
	 * names. Each class needs a public constructor taking a SessionFactory. A class that fails to
	 * load leaves a null slot in the array, and the warning says that its events will not be
	 * saved.
	 */
	private void configure() {
		ResourceBundle bundle = ResourceBundle.getBundle(this.getClass().getPackage().getName() + ".logger");
		Enumeration<String> e = bundle.getKeys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			logger.debug("Key " + key);
			String[] classNames = bundle.getString(key).split(",");
			IWorkflowLogger[] loggers = new IWorkflowLogger[classNames.length];
			int i = 0;
			for (String className : classNames) {
				try {
					logger.debug("Class name " + className);
					Class<?> clazz = this.getClass().getClassLoader().loadClass(className.trim());
					Constructor<?> constructor = clazz.getConstructor(SessionFactory.class);
					// The index only advances on success, so nulls from failed classes end up at
					// the tail of the array.
					loggers[i++] = (IWorkflowLogger)constructor.newInstance(getSessionFactory());
				} catch (Throwable t) {
					logger.warn("Failed to create logger " + className + ", events will not be saved", t);
				}
			}
			addLogger(key, loggers);
		}
	}

	/**
	 * The full MBean name is this prefix followed by the bundle key, for example the key "db"
	 * gives "...name=db".
	 */
	private static final String JMX_PREFIX = "com.sysavio.watchpoint:type=Queue,name=";
	private void addLogger(String name, IWorkflowLogger...loggers) {
		LogQueueDrainer drainer = new LogQueueDrainer(loggers);
		drainers.add(drainer);
		registerMBean(new EventQueue(drainer), JMX_PREFIX + name);
		Thread t = new Thread(drainer, name);
		// Daemon threads do not keep the JVM alive when it shuts down.
		t.setDaemon(true);
		t.start();
	}

	private void registerMBean(IQueueMonitor monitor, String name) {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			StandardMBean mbean = new StandardMBean(monitor, IQueueMonitor.class);
			// Registration errors, such as a duplicate or malformed name, are swallowed, and the
			// drainer runs without a monitor.
			server.registerMBean(mbean, new ObjectName(name));
		} catch (Exception e) {
		}
	}
	
	private void unregisterMBean(String name) {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			server.unregisterMBean(new ObjectName(name));
		} catch (Exception e) {
		}
	}

    /**
	 * Returns the list of <tt>NodeLog</tt> instances that provide information about tasks (nodes) assigned to any of the
	 * tokens in the <tt>tokens</tt> argument, limited to nodes without a super state and ordered by date.
	 * 
	 * @param tokens tokens for which the history of task (node) executions should be returned.
	 * @param numRecords number of records to return.
	 * @param startingRecordNum starting offset of the result list of tasks.
	 * @return list of <tt>NodeLog</tt> instances containing task (node) execution information.
	 */
	public List<NodeLog> getHistoryTasks(List<CustomToken> tokens, int numRecords, int startingRecordNum) {
		if (tokens.isEmpty()) {
			return new ArrayList<NodeLog>();
		}
		Session session = getSession();
		
		List<NodeLog> jbpmNodeLogs;
		
		try {
			// The list is fully loaded before the session closes. Callers get detached NodeLog
			// objects.
			jbpmNodeLogs = session.createQuery(buildHistoryTasksQuery(tokens, false)).setMaxResults(numRecords)
				.setFirstResult(startingRecordNum).list();
		} finally {
			session.close();
		}
		
		return jbpmNodeLogs;
	}
	
	/**
	 * Returns the count of history tasks for given list of tokens.
	 * 
	 * @param tokens tokens for which the history of task (node) executions should be returned.
	 * @return count of number of history tasks.
	 */
	public int getHistoryTasksCount(List<CustomToken> tokens) {
		if (tokens.isEmpty()) {
			return 0;
		}
		Session session = getSession();
		try {
			// count(*) comes back as Long. The cast assumes the query always returns exactly one
			// row.
			return ((Long)session.createQuery(buildHistoryTasksQuery(tokens, true)).uniqueResult()).intValue();
		} finally {
			session.close();
		}
	}
	
	/**
	 * Builds and returns the history task query (or query for the count of history tasks) based on given tokens.
	 * 
	 * @param tokens tokens for which the history of task (node) executions should be returned.
	 * @param count determine if this is a count query rather than a paged rows query.
	 * @return the HQL query string.
	 */
	private String buildHistoryTasksQuery(List<CustomToken> tokens, boolean count) {
		// Token IDs are joined inline into "in (...)", for example IDs 4 and 7 give "in (4, 7)".
		// An empty token list gives "in ()".
		StringBuffer query;
		if (count) {
			query = new StringBuffer("select count(*) ");
		} else {
			query = new StringBuffer("select n ");
		}
		query.append("from NodeLog n where n.token in (");
		for (int i = 0; i < tokens.size(); i++) {
			query.append(tokens.get(i).getId());
			if (i != tokens.size() - 1) {
				query.append(", ");
			}
		}
		// Only top-level nodes are listed, because logs of nodes inside a super state are
		// excluded.
		query.append(") and n.node.superState is null order by date");
		return query.toString();
	}
	
	/**
	 * Returns the list of messages logged for the task represented by jBPM NodeLog instance (history task).
	 * 
	 * @param historyTaskMessagesKey jBPM NodeLog id for which to return the set of log messages.
	 * @param numRecords number of records to return.
	 * @param startingRecordNum starting offset of the result list.
	 * @param sortColumn sort column.
	 * @param sortOrder sort order.
	 * @return list of messages logged for the task represented by jBPM NodeLog instance (history task).
	 */
	public List<WorkflowMessageLog> getHistoryTaskMessages(long historyTaskMessagesKey, int numRecords,
			int startingRecordNum, String sortColumn, SortingOrder sortOrder) {
		// The session opened here is handed to the DAO and is not closed in this method.
		IWorkflowMessageLogDAO messageLogDAO = new WorkflowMessageLogHDAO(getSession());
		return messageLogDAO.findByJBPMNodeLogID(historyTaskMessagesKey, numRecords,
				startingRecordNum, sortColumn, sortOrder);
	}
	
	/**
	 * Returns the count of messages logged for the task represented by jBPM NodeLog instance (history task).
	 * 
	 * @param historyTaskMessagesKey jBPM NodeLog id for which to return the set of log messages.
	 * @return count of messages logged for the task represented by jBPM NodeLog instance (history task).
	 */
	public int getHistoryTaskMessagesCount(long historyTaskMessagesKey) {
		IWorkflowMessageLogDAO messageLogDAO = new WorkflowMessageLogHDAO(getSession());
		return messageLogDAO.countByJBPMNodeLogID(historyTaskMessagesKey);
	}
	
	/**
	 * Returns the list of messages logged for the task represented by <tt>WorkflowNodeLog</tt> instance (current task).
	 * 
	 * @param currentTaskMessagesKey workflow node log id for which to return the set of log messages.
	 * @param numRecords number of records to return.
	 * @param startingRecordNum starting offset of the result list.
	 * @param sortColumn sort column.
	 * @param sortOrder sort order.
	 * @return list of messages logged for the task represented by <tt>WorkflowNodeLog</tt> instance (current task).
	 */
	public List<WorkflowMessageLog> getCurrentTaskMessages(long currentTaskMessagesKey, int numRecords,
			int startingRecordNum, String sortColumn, SortingOrder sortOrder) {
		IWorkflowMessageLogDAO messageLogDAO = new WorkflowMessageLogHDAO(getSession());
		return messageLogDAO.findByWorkflowNodeLogID(currentTaskMessagesKey, numRecords,
				startingRecordNum, sortColumn, sortOrder);
	}
	
	/**
	 * Returns the count of messages logged for the task represented by <tt>WorkflowNodeLog</tt> instance (current task).
	 * 
	 * @param currentTaskMessagesKey workflow node log id for which to return the set of log messages.
	 * @return count of messages logged for the task represented by <tt>WorkflowNodeLog</tt> instance (current task).
	 */
	public int getCurrentTaskMessagesCount(long currentTaskMessagesKey) {
		IWorkflowMessageLogDAO messageLogDAO = new WorkflowMessageLogHDAO(getSession());
		return messageLogDAO.countByWorkflowNodeLogID(currentTaskMessagesKey);
	}
	
	/**
	 * Given token and node instances, return the id of the current {@link WorkflowNodeLog} associated with them.
	 * 
	 * @param token execution token instance.
	 * @param node node instance. 
	 * @return id of the current {@link WorkflowNodeLog} associated with them; -1 if none is found.
	 */
	public long getCurrentTaskMessagesKey(Token token, Node node) {
		IWorkflowNodeLogDAO wfsNodeLogDAO = new WorkflowNodeLogHDAO(getSession());
		WorkflowNodeLog workflowNodeLog = wfsNodeLogDAO.findCurrentByTokenAndNode(token, node);
		// -1 means that no current node log exists for this token and node.
		return (workflowNodeLog != null ? workflowNodeLog.getId() : -1);
	}
	
	/**
	 * Returns iteration number of history (jBPM) task represented by given task ID.
	 * 
	 * @param historyTaskID identifier of jBPM NodeLog instance representing history task.
	 * @return iteration number of history (jBPM) task represented by given task ID; -1 on error.
	 */
	public int getHistoryTaskIteration(long historyTaskID) {
		Session session = getSession();
		try {
			// The iteration number is the count of logs for the same node in the same process
			// instance whose ID is at most this one. For example, the third visit to a node has
			// rank 3.
			String queryString = "select count(*) from NodeLog n where n.node.id = "
					+ "(select n1.node.id from NodeLog n1 where n1.id = " + historyTaskID + ") and "
					+ "n.token.processInstance = (select n2.token.processInstance from NodeLog n2 where n2.id = " + historyTaskID + ") "
					+ "and n.id <= " + historyTaskID;
			Query query = session.createQuery(queryString);
			return ((Long)query.uniqueResult()).intValue();
		} catch (Exception e) {
			logger.error("Exception while trying to get iteration number of history task | historyTaskID: " + historyTaskID, e);
			return -1;
		} finally {
			session.close();
		}
	}

	/**
	 * Returns total number of iterations for history (jBPM) task represented by given task ID.
	 * 
	 * @param historyTaskID identifier of jBPM NodeLog instance representing history task.
	 * @return total number of iterations for history (jBPM) task represented by given task ID; -1 on error.
	 */
	public int getHistoryTaskNumIterations(long historyTaskID) {
		Session session = getSession();
		try {
			// The total number of iterations counts WorkflowNodeLog rows for the node and process
			// instance of the given jBPM node log.
			String queryString = "select count(wnl) from WorkflowNodeLog wnl, "
					+ "NodeLog nl where wnl.node = nl.node and wnl.token.processInstance = nl.token.processInstance "
					+ "and nl.id = " + historyTaskID;
			Query query = session.createQuery(queryString);
			return ((Long)query.uniqueResult()).intValue();
		} catch (Exception e) {
			logger.error("Exception while trying to get total # iterations of history task | historyTaskID: " + historyTaskID, e);
			return -1;
		} finally {
			session.close();
		}
	}

	/**
	 * Returns iteration number of current task represented by given task ID.
	 * 
	 * @param currentTaskMessagesKey identifier of <tt>WorkflowNodeLog</tt> instance representing current task.
	 * @return iteration number of current task represented by given task ID; -1 on error.
	 */
	public int getCurrentTaskIteration(long currentTaskMessagesKey) {
		Session session = getSession();
		try {
			// This uses the same ranking as getHistoryTaskIteration, applied to WorkflowNodeLog
			// IDs.
			String queryString = "select count(*) from WorkflowNodeLog wnl where wnl.node.id = "
					+ "(select wnl1.node.id from WorkflowNodeLog wnl1 where wnl1.id = " + currentTaskMessagesKey + ") and "
					+ "wnl.token.processInstance = (select wnl2.token.processInstance from WorkflowNodeLog wnl2 where wnl2.id = "
					+ currentTaskMessagesKey + ") and wnl.id <= " + currentTaskMessagesKey;
			Query query = session.createQuery(queryString);
			return ((Long)query.uniqueResult()).intValue();
		} catch (Exception e) {
			logger.error("Exception while trying to get iteration number of current task | currentTaskMessagesKey: " + currentTaskMessagesKey, e);
			return -1;
		} finally {
			session.close();
		}
	}
}
