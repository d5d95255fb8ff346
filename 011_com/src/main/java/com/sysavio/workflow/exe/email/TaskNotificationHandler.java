/*
 * Sends an email about the manual task waiting at the current node to the resource stored for the
 * current token. execute first checks that the resource uses an email connection and finds the
 * open task instance for this node. It then builds a message from a resource bundle and a JNDI
 * mail session, with a link that carries the process and task ids. Errors while building or
 * sending the mail are logged, not thrown.
 */
package com.sysavio.workflow.exe.email;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.exe.ActionException;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.util.ApplicationProperties;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.jbpm.taskmgmt.exe.TaskMgmtInstance;

public class TaskNotificationHandler implements ActionHandler {

	private static final long serialVersionUID = 808303070540099586L;
	private static final Logger logger = Logger.getLogger(TaskNotificationHandler.class);
	private static final String MAIL_SERVICE_KEY = "mail.service.jndi.name";
	/**
	 * The bundle's base name is this package's name plus ".mail", so the bundle sits beside this
	 * class. It supplies the JNDI session name, the subject, the body and the link pattern.
	 */
	private static final String BUNDLE_NAME = TaskNotificationHandler.class.getPackage().getName() + ".mail";

	@Override
	public void execute(ExecutionContext ec) throws Exception {
		Resource resource = getResource(ec);
		// Only EMAIL connection types pass, because the connection string is used as the recipient
		// address below.
		if (resource.getResourceType().getConnectionType() != ResourceConnectionType.EMAIL)
			throw new ActionException("Resource [" + resource.getId() + "] does not have an email address");
		
		WorkflowProcess process = (WorkflowProcess) ec.getProcessInstance();
		String id = String.valueOf(process.getId());
		// This is resolved before the try block, so a missing open task fails the action instead
		// of only being logged.
		String taskId = String.valueOf(getCurrentTaskInstanceId(ec));
		logger.info("[" + id + "] got resource [" + resource.getId() + "] " + resource.getName() + " (" + resource.getConnectionString() + ")");
		
		try {
	        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	        
	        InitialContext context = new InitialContext();
	        Session session = (Session) context.lookup(bundle.getString(MAIL_SERVICE_KEY));
	        Message message = new MimeMessage(session);
	        message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(resource.getConnectionString()));
	        message.setSubject(bundle.getString("mail.subject"));
	        
	        // The application base URL property goes in front of the bundle's link pattern.
	        // MessageFormat fills argument 0 with the process id and argument 1 with the task id,
	        // so process 42 and task 7 put 42 in place of {0} and 7 in place of {1}.
	        String pattern = ApplicationProperties.getInstance().getProperty("cms.application.url") + bundle.getString("mail.task.url");
	        String url = MessageFormat.format(pattern, id, taskId);
	        message.setText(bundle.getString("mail.body") + System.getProperty("line.separator") + url);
	        Transport.send(message);
	        
	        logger.debug("Sent email to " + resource.getConnectionString());
        }
        catch (Exception e) {
        	// Any failure from the session lookup through Transport.send ends here, and the action
        	// still completes normally.
        	logger.error("Failed to send email to " + resource.getConnectionString(), e);
        }
	}
	
	/**
	 * Gathers the unfinished tasks of every token in the process. It returns the id of the first
	 * task whose task node equals the node being executed, and throws ActionException when none
	 * matches.
	 */
	private Long getCurrentTaskInstanceId(ExecutionContext ec) {
		Long taskId = null;
		WorkflowProcess process = (WorkflowProcess) ec.getProcessInstance();
		TaskMgmtInstance tmi = process.getTaskMgmtInstance();
		Collection<TaskInstance> tasks = new ArrayList<>();
		for (CustomToken token : process.findAllTokens()) {
			tasks.addAll(tmi.getUnfinishedTasks(token));
		}
		for (TaskInstance task : tasks) {
			// hasEnded is checked on top of the unfinished-task filter above.
			if (task.getTask().getTaskNode().equals(ec.getNode()) && !task.hasEnded()) {
				taskId = task.getId();
				break;
			}
		}
		if (taskId == null) {
			throw new ActionException(process + " does not have a valid manual task");
		}
		return taskId;
	}
	
	/**
	 * Reads the resource from a transient process variable keyed by token id, so token 15 reads
	 * "_resource_15". If it is absent, ActionException is thrown.
	 */
	protected Resource getResource(ExecutionContext context) {
		ContextInstance c = context.getProcessInstance().getContextInstance();
		Resource resource = (Resource)c.getTransientVariable("_resource_" + context.getToken().getId());
		if (resource == null) {
			throw new ActionException(context.getToken() + ", resource unavailable");
		}
		return resource;
	}	
}
