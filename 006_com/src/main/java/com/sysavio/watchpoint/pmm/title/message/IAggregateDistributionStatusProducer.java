package com.sysavio.watchpoint.pmm.title.message;

import com.sysavio.workflow.core.service.Service;

/**
 * Tells the sites' aggregate distribution status handler that a master title's site titles
 * changed, so that it recomputes the title's aggregate distribution status.
 */
public interface IAggregateDistributionStatusProducer extends Service {

    void sendAggregateDistributionStatusEventMessage(Long masterTitleId);
}
