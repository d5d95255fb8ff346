package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * The SendTitleIngestedEventToRulesEngine class is used to send a title
 * ingested event to the rules engine.
 * 
 */
public class SendTitleIngestedEventToRulesEngine extends CMDispatcher
{
	private static String TITLE_ID = "titleId";

	/**
	 * Constructor.
	 * 
	 * @param conf
	 */
	public SendTitleIngestedEventToRulesEngine(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);

	}


	/**
	 * This method will send the title ingested event with the titleId
	 * for the title.  If no exceptions are encountered, an ack message
	 * will be returned.
	 */
	@Transactional
	public WorkflowMessage handleWorkflowMessage(final WorkflowMessage message) throws Exception
	{
		// The incoming message should include a titleId.
		Util.validateRequired(message, new String[]
		{
			TITLE_ID
		});

		// Reading into a primitive long means a missing value would have been rejected by the
		// required check above.
		long titleId = Util.getLongValue(message, TITLE_ID);

		// Existence is verified first so that the event is never sent for an unknown title.
		try
		{
			ServiceRegistry registry = ServiceRegistry.getDefault();
			ITitleManager manager = registry.lookup(ITitleManager.class);

			manager.verifyTitleExists(titleId);
		}
		catch (TitlePersistenceException e)
		{
			String msg = e.getLocalizedMessage();

			// A persistence failure maps to ERR-003, while other runtime errors map to ERR-001, so
			// the caller can tell the two apart.
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		catch (RuntimeException re)
		{
			String msg = re.getLocalizedMessage();

			throw new MessageHandlerException("ERR-001", msg, re);
		}


		try
		{
			// This runs only after the title has been verified; its runtime failures are reported
			// as ERR-001.
			RulesEngineFacade.sendIngestedEvent(titleId);
		}
		catch (RuntimeException re)
		{
			String msg = re.getLocalizedMessage();

			throw new MessageHandlerException("ERR-001", msg, re);
		}


		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		// An empty ack echoing the request's UID and key means the event was sent.
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		return response;
	}
}
