package com.sysavio.watchpoint.pmm.schedule.notify;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

/**
 * When a cluster member leaves, the notifier is started again, so that the node that became
 * master takes over making the notifications (start does that only on the master, once).
 */
public class ClusterNodeNotificationsManager implements MembershipListener {

    private static final Logger logger = Logger.getLogger(ClusterNodeNotificationsManager.class);

    private final IScheduleNotifier notifier;

    public ClusterNodeNotificationsManager(IScheduleNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void memberAdded(MembershipEvent event) {
        // the master stays the master
    }

    @Override
    public void memberRemoved(MembershipEvent event) {
        logger.info("Cluster member " + event.getMember() + " left: checking whether this node makes the notifications now");
        notifier.start();
    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent event) {
        // nothing depends on member attributes
    }
}
