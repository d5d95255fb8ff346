package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.message.IMessage;

import java.util.List;

/**
 * A message to deliver, where it comes from and where it goes (an empty list lets the adaptor use
 * the configured destinations).
 */
public interface IAdaptorRequest {

	IMessage getMessage();

	ISource getSource();

	List<IDestination> getDestinations();
}
