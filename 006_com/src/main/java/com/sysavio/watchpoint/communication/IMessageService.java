package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.message.IMessage;

/**
 * A service that takes a message (a workflow message's XML) and answers it, e.g. with an ACK or a
 * NACK.
 */
public interface IMessageService {

    void start();

    void stop();

    /**
     * @return the answer to the message
     */
    IMessage receive(IMessage message);
}
