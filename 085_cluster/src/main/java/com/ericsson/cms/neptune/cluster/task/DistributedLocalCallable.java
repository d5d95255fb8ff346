/*
 * Serializable marker task that SchedulerUtils.submitTask always sends to the local cluster
 * member.
 */
package com.ericsson.cms.neptune.cluster.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface DistributedLocalCallable<V> extends Callable<V>, Serializable {
}
