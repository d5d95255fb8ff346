package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Handles a request to delete a title identified by the "titleId" parameter.
 */
public class DeleteTitleMessageDispatcher extends ContentMessageDispatcher
{

	/**
	 * Title id parameter name
	 */
	private static final String TITLE_ID = "titleId";

	/**
	 * <p>
	 * Constructs an instance of DeleteTitleMessageDispatcher
	 * </p>
	 * 
	 * @param conf
	 *            The dispatcher configuration.
	 * @param destination
	 *            The communication destination.
	 */
	public DeleteTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * <p>
	 * Generates workflow message response for the message provided.
	 * </p>
	 * 
	 * @param request
	 *            The workflow message.
	 * 
	 * @return The workflow message response.
	 */
	@Override
	@Transactional 
	protected WorkflowMessage generateResponse(WorkflowMessage request)
	{
		// Rejects the request before any lookup when titleId is absent.
		Util.validateRequired(request, new String[]
		{ TITLE_ID });

		// Get title Id
		Long titleId = Util.getLongValue(request, TITLE_ID);

		// Delete title using id
		ITitleManager service = this.getTitleManager();
		// Checked before deleting, so a missing title fails here rather than inside delete. Its
		// exception is not wrapped, and send turns it into a nack.
		service.verifyTitleExists(titleId);
		try
		{
			// Any delete failure is rethrown as a RuntimeException, so send replies with a nack
			// instead of an ack.
			service.delete(titleId);
		}
		catch (Exception e)
		{
			String msg = "Failed to delete title[" + titleId + "], error: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}

		// Generate response
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		return response;
	}

}
