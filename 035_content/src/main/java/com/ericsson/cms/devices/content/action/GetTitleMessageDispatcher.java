/*
 * Writes a title as an XML document to a file named in the request. It requires titleId and
 * outputFilePath, loads the title, and builds its ECMF document through the title manager. It then
 * saves that document to the given path and returns a plain ack with no extra values. The work
 * runs in the transactional generateResponse, which delegates to a static body with this
 * dispatcher.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

import org.w3c.dom.Document;

public class GetTitleMessageDispatcher extends ContentMessageDispatcher {
	private static final String TITLE_ID = "titleId";
	private static final String FILE_PATH = "outputFilePath";

	public GetTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		return generateResponseBody(this, request);
	}

	private static final WorkflowMessage generateResponseBody(GetTitleMessageDispatcher dispatcher, WorkflowMessage request) {
		Util.validateRequired(request, new String[] { TITLE_ID, FILE_PATH });
		long titleId = Util.getLongValue(request, TITLE_ID);
		String outputFilePath = Util.getStringValueTrimmed(request, FILE_PATH);

		// The title lookup, document build and save all go through inherited dispatcher methods,
		// in that order, since each needs the previous result.
		Title title = dispatcher.getTitle(titleId);
		Document document = dispatcher.getTitleManager().getECMFDocument(title);
		dispatcher.saveXMLDocument(document, new File(outputFilePath));
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		return response;
	}
}
