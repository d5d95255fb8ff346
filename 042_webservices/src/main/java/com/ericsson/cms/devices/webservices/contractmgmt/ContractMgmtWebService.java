/*
 * Supplies the shared dispatcher base class with what it needs for contract and license messages:
 * a logger, set in the constructor, and the handler mapping file name and handler node name,
 * returned through the two overrides.
 */
package com.ericsson.cms.devices.webservices.contractmgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

/**
 * Dispatcher implementation for Contract and License Management services
 */
public class ContractMgmtWebService extends AbstractDispatcherService {
	private static final String CONTRACT_HANDLER_MAPPING_FILE = "ContractMgmtMessageHandlers.xml";
	private static final String CONTRACT_HANDLER_NODE_NAME = "ContractMgmtMessageHandler";

	private static final Logger logger = Logger
			.getLogger(ContractMgmtWebService.class);

	public ContractMgmtWebService() {
		setLogger(logger);
	}

	@Override
	protected String getHandlerMappingFileName() {
		return CONTRACT_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return CONTRACT_HANDLER_NODE_NAME;
	}

}
