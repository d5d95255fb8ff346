/*
 * Serializable task whose key picks its member: the key owner, or the member at that socket
 * address.
 */
package com.ericsson.cms.neptune.cluster.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface DistributedCallable<T> extends Callable<T>, Serializable {

    Object getKey();
}
