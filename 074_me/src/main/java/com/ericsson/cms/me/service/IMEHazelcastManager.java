/*
 * Exposes the Hazelcast topic that carries provider-changed messages, and lets callers add or drop
 * listeners on it.
 */
package com.ericsson.cms.me.service;

import com.ericsson.cms.me.entity.MEProviderChangedMessage;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;

public interface IMEHazelcastManager {

    ITopic<MEProviderChangedMessage> getMEProviderChangedTopic();

    void addMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> mListener);

    void dropMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> mListener);
}
