/*
 * Serializable marker task that SchedulerUtils.submitTask sends to the current cluster master.
 */
package com.ericsson.cms.neptune.cluster.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

public interface DistributedMasterCallable<V> extends Callable<V>, Serializable {
}
