/*
 * Base class for workflow message handlers that read, search and save titles. The title manager
 * and title search service are fetched from EjbServicesProvider on first use and then cached in
 * static fields shared by every instance and subclass. getTitleForUpdate returns only a title that
 * exists and is active. saveTitle stores a title with an action source built from the message's
 * origin and key.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractMessageDispatcher extends AbstractMessageHandler {
	/**
	 * Passed to the base handler in the constructor, so base-class logging goes through this
	 * class's logger.
	 */
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(AbstractMessageDispatcher.class));

	private static ITitleManager titleManagerService;
	private static ITitleSearchService titleSearchservice;

	private static final String COMPONENT_NAME = "WatchPoint";
	private static final String ENTITY_NAME = "Workflow";

	public AbstractMessageDispatcher() {
		setLogger(LOGGER);
	}

	/**
	 * Lookup failures, a null result and an inactive title each end in a RuntimeException, so
	 * callers never receive null or a deleted title.
	 */
	public Title getTitleForUpdate(long titleId) {
		Title title = null;
		try {
			title = getTitleManager().getForUpdate(titleId);
		} catch (RuntimeException e) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
		}
		if (title == null) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.");
		}
		if (!title.getIsActive()) {
			throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
		}
		return title;
	}

	public List<Long> getTitles(ExpNode node) {
		return getTitleSearchService().getTitleIds(node);
	}

	public void saveTitle(Title title, WorkflowMessage message) throws Exception {
		getTitleManager().save(title, getActionSource(message));
	}

	/**
	 * The source id is the origin, then "|", then the message key; for example, origin "P1" and
	 * key "K9" give "P1|K9". A missing or blank origin throws instead of producing an id with no
	 * process part.
	 */
	public ITitleActionSource getActionSource(WorkflowMessage message) {
		IMessageKey origin = message.getOrigin();
		String processId = origin != null ? origin.toString() : null;
		if (processId == null || processId.trim().length() == 0) {
			throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
		}
		String sourceId = processId + "|" + message.getKey().toString();
		return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
	}

	/**
	 * Looked up once and reused; the field is static, so all dispatchers share the same manager.
	 */
	protected static ITitleManager getTitleManager() {
		if (titleManagerService == null) {
			titleManagerService = EjbServicesProvider.getTitleManager();
		}
		return titleManagerService;
	}

	/**
	 * Same lazy, shared caching as getTitleManager, for the search service.
	 */
	protected static ITitleSearchService getTitleSearchService() {
		if (titleSearchservice == null) {
			titleSearchservice = EjbServicesProvider.getTitleSearchService();
			return titleSearchservice;
		} else {
			return titleSearchservice;
		}
	}

}
