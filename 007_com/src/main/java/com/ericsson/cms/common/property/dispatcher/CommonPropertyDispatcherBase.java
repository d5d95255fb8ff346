/*
 * Shared base for the common-property dispatchers: it names the parameters read from requests and
 * written to responses, and the ProcessType choices a dispatcher's configuration can select, while
 * DispatcherBase.send calls each subclass's performOperation.
 */
package com.ericsson.cms.common.property.dispatcher;

import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public abstract class CommonPropertyDispatcherBase extends DispatcherBase {
	protected static final String NAME = "name";
	protected static final String VALUE = "value";
	protected static final String TITLE_ID = "titleId";
	protected static final String PROCESS_TYPE = "processType";
	protected static final String PROCESS_TYPE_GET = "GET";
	protected static final String PROCESS_TYPE_REMOVE = "REMOVE";
	protected static final String RESULT = "result";
	protected static final String REMOVE_SUCCESS = "remove_success";

	/**
	 * GetOrRemoveCommonPropertyDispatcher parses its configured processType with valueOf, so the
	 * configured text must equal GET or REMOVE exactly, case included.
	 */
	protected static enum ProcessType {
		GET,
		REMOVE
	}

	public CommonPropertyDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected abstract WorkflowMessage performOperation(WorkflowMessage request);

}
