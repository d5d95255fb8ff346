/*
 * Debounces per-title distribution status events through RabbitMQ and turns each settled one into
 * a distribution status update. sendAggregateDistributionStatusEvent publishes "titleId millis" to
 * an exchange. Only the cluster master consumes the status queue; it keeps the newest unacked
 * event per title in masterTitleEventMap and acks the one it replaces. A single-thread scheduler
 * re-arms itself every interval and forwards each event at least one interval old to the trigger
 * queue, which each node running this bean consumes by calling
 * ITitleManager.updateDistributionStatus. Publishes and acks that fail put the title into
 * failedTitleIds, and the next scheduled check republishes it after recovering the connection.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.rabbitmq.service.MessageQueueService;
import com.ericsson.cms.neptune.rabbitmq.service.ServiceNotReadyException;
import com.ericsson.cms.sites.distribution.AggregateDistributionEvent;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * This class is used to handle the master title update event and trigger the update of the aggregate distribution status.
 *
 */

@Singleton(name = "AggregateDistributionStatusHandler")
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@Startup
public class AggregateDistributionStatusHandler implements IAggregateDistributionStatusHandler, MembershipListener {
    public static final Logger logger = Logger.getLogger(AggregateDistributionStatusHandler.class);
    /**
     * Settings group that getInterval reads the refresh interval from.
     */
    private static final String SITE_NEPTUNE_SETTING_GROUP_PATH = "com.ericsson.cms.sites.ui";
    /**
     * Key whose value is the check interval in whole seconds.
     */
    private static final String AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL = "site.aggregate.distributionstatus.interval";
    /**
     * Interval in seconds used when the key is absent.
     */
    private static final Integer DEFAULT_INTERVAL = 30;
    /**
     * Injected by the container; only the trigger consumer uses it, to run the actual update.
     */
    @EJB
    private ITitleManager titleManager;
    private MessageQueueService messageQueueService;

    /**
     * One thread, so checks never overlap; each run schedules the next, so this is a
     * self-repeating chain rather than a fixed-rate task.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private IConfigurationService configurationService;
    private Channel updateEventConsumerChannel;
    private Channel updateTriggerConsumerChannel;
    /**
     * Newest pending event per master title, written by the status-queue consumer thread and
     * drained by the scheduler thread; each stored delivery tag stays unacked until the event is
     * forwarded or replaced.
     */
    Map<Long, AggregateDistributionEvent> masterTitleEventMap = new ConcurrentHashMap<>();
    private IClusterService hzcs;
    /**
     * Titles whose publish or ack failed, retried on each scheduled check; created lazily as a
     * concurrent set.
     */
    private Set<Long> failedTitleIds;
    private String membershipListenerId;
    /**
     * Channel that already carries the status-queue consumer, compared with the current
     * update-event channel so the consumer is registered once per channel.
     */
    private Channel statusQueueConsumerChannel;

    /**
     * Order: the first check is armed, then the consumers start, then the cluster listener is
     * registered and its id kept so shutdown can remove it.
     */
    @PostConstruct
    public void start() throws IOException {
        scheduleNextCheck();
        startConsume();
        this.membershipListenerId = this.getHzcs().getInstance().getCluster().addMembershipListener(this);
    }

    /**
     * Cancels scheduled checks before closing channels; statusQueueConsumerChannel is only ever
     * set to the update-event channel, so it gets no separate close.
     */
    @PreDestroy
    public void shutdown() {
        scheduler.shutdownNow();
        if (this.membershipListenerId != null) {
            this.getHzcs().getInstance().getCluster().removeMembershipListener(this.membershipListenerId);
        }
        this.closeChannel(this.updateEventConsumerChannel);
        this.closeChannel(this.updateTriggerConsumerChannel);
    }

    /**
     * Only an open channel is closed, and a close failure is logged rather than thrown, so
     * shutdown still reaches the second channel.
     */
    private void closeChannel(Channel channel) {
        if (channel != null && channel.isOpen()) {
            try {
                channel.close();
            } catch (Exception e) {
                logger.warn("fail to close the channel", e);
            }
        }
    }

    @Override
    public void sendAggregateDistributionStatusEvent(Long masterTitleId) {
        // Body is "<titleId> <epoch millis>", e.g. "42 5000", which getMessagePart later splits on
        // the single space; with an empty routing key, delivery depends on the exchange's
        // bindings.
        try {
            this.getMessageQueueService().publish(
                    "cms.exchange.aggregate.distribution.status",
                    "",
                    masterTitleId + " "
                            + System.currentTimeMillis());
        } catch (ServiceNotReadyException e) {
            logger.error(
                    "fail to publish the message for master title Id: "
                            + masterTitleId);
            // Kept for the next scheduled check, which republishes it with a fresh timestamp.
            this.getFailedTitleIds().add(masterTitleId);
        }
    }

    /**
     * Runs on the status-queue consumer thread. put replaces any pending event for the same title
     * and the replaced delivery is acked at once, so per title only the newest message stays
     * unacked, and a newer event restarts the wait from its own timestamp.
     */
    void receiveDistributionStatus(String message, Long deliveryTag) {
        logger.debug("recieved the distribution status event message " + message);
        Long masterTitleId = this.getMasterTitleId(message);
        AggregateDistributionEvent previousEvent = masterTitleEventMap.put(masterTitleId, new AggregateDistributionEvent(
                masterTitleId, this.getLastUpdateTime(message), deliveryTag));
        if (previousEvent != null) {
            try {
                this.getMessageQueueService().ack(
                        previousEvent.getDeliveryTag(),
                        this.getUpdateEventConsumerChannel());
            } catch (ServiceNotReadyException e) {
                logger.error(
                        "fail to ack the message for master title id "
                                + masterTitleId);
                // The newer event is already stored; the title is also queued for a republish.
                this.getFailedTitleIds().add(masterTitleId);
            }
        }
    }

    /**
     * Scheduler task; rescheduling first keeps the chain alive even if the rest of this run
     * throws.
     */
    void sendDistributionStatusTriggerEvent() {
        this.scheduleNextCheck();
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, AggregateDistributionEvent> entry : masterTitleEventMap.entrySet()) {
            // Removing during iteration is allowed because the map is a ConcurrentHashMap. The
            // conditional remove leaves a newer event from the consumer thread in place.
            if (this.shouldDoUpdate(now, entry.getValue())
                    && masterTitleEventMap.remove(entry.getKey(), entry.getValue())) {
                try {
                    // The empty exchange is AMQP's default exchange, which routes by queue name;
                    // the original status message is acked only after this publish returns.
                    this.getMessageQueueService().publish("", "cms.queue.aggregate.distribution.status.trigger", entry.getValue().getTitleId().toString());
                    logger.debug("send to task queue cms.queue.aggregate.distribution.status.trigger the message is " + entry.getValue().getTitleId().toString());
                    this.getMessageQueueService().ack(entry.getValue().getDeliveryTag(), this.getUpdateEventConsumerChannel());
                } catch (ServiceNotReadyException e) {
                    // The entry is already removed from the map, so this title comes back only
                    // through the failed-id republish.
                    this.getFailedTitleIds().add(entry.getKey());
                }
            }
        }
    }

    /**
     * Synchronized because startup, scheduled retries and cluster membership events all call it.
     * It registers the status-queue consumer only on the master and only when the current
     * update-event channel is not the one already consuming, e.g. after that channel closed and
     * its getter opened a new one.
     */
    private synchronized void consumeDistributionEventInMasterNode() {
        if(this.isMaster() && this.statusQueueConsumerChannel != this.getUpdateEventConsumerChannel()){
            logger.info("current node is master, will consume the distribution status queue");
            this.getMessageQueueService().consume(
                    "cms.queue.aggregate.distribution.status",
                    false,
                    new AggregateStatusUpdateEventConsumer(),
                    this.getUpdateEventConsumerChannel());
            this.statusQueueConsumerChannel = this.getUpdateEventConsumerChannel();
        }
    }

    /**
     * Hands each status-queue delivery and its tag to receiveDistributionStatus; the other
     * callbacks only log.
     */
    private class AggregateStatusUpdateEventConsumer implements Consumer {

        @Override
        public void handleConsumeOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateEventConsumer handleConsumeOk for consumerTag: " + consumerTag);
        }

        @Override
        public void handleCancelOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateEventConsumer handleCancelOk for consumerTag: " + consumerTag);

        }

        @Override
        public void handleCancel(String consumerTag) throws IOException {
            logger.debug("AggregateStatusUpdateEventConsumer handleCancel for consumerTag: " + consumerTag);
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope env, AMQP.BasicProperties props, byte[] body) throws IOException {
            logger.debug("AggregateStatusUpdateEventConsumer handleDelivery for consumerTag: " + consumerTag);
            // The delivery tag travels with the event so it can be acked when the event is
            // forwarded or replaced.
            receiveDistributionStatus(new String(body, "UTF-8"), env.getDeliveryTag());
        }

        @Override
        public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
            logger.debug("AggregateStatusUpdateEventConsumer handleShutdownSignal for consumerTag : " + consumerTag);
        }

        @Override
        public void handleRecoverOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateEventConsumer handleRecoverOk for consumerTag : " + consumerTag);
        }
    }

    /**
     * Runs the update for each title id arriving on the trigger queue.
     */
    private class AggregateStatusUpdateTriggerConsumer implements Consumer {

        @Override
        public void handleConsumeOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleConsumeOk for consumerTag: " + consumerTag);
        }

        @Override
        public void handleCancelOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleCancelOk for consumerTag: " + consumerTag);
        }

        @Override
        public void handleCancel(String consumerTag) throws IOException {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleCancel for consumerTag: " + consumerTag);
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope env, AMQP.BasicProperties props, byte[] body) throws IOException {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleDelivery for consumerTag: " + consumerTag);
            // Body is just the title id as decimal text, as published by
            // sendDistributionStatusTriggerEvent.
            Long titleId = Long.valueOf(new String(body, "UTF-8"));
            try{
                logger.info("start to do update aggregate distribution status for title : " + titleId );
                titleManager.updateDistributionStatus(titleId);
            } catch (Exception e){
                logger.error("fail to update the distribution status for master title" + titleId, e);
            }finally {
                // Acked in finally, so a failed update is logged and the message is not left
                // unacked.
                getMessageQueueService().ack(env.getDeliveryTag(), getUpdateTriggerConsumerChannel());
            }
        }

        @Override
        public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleShutdownSignal for consumerTag: " + consumerTag);
        }

        @Override
        public void handleRecoverOk(String consumerTag) {
            logger.debug("AggregateStatusUpdateTriggerConsumer handleRecoverOk for consumerTag: " + consumerTag);
        }
    }

    /**
     * Interval is in seconds, event time in epoch millis. With the default 30 and an event stamped
     * 5000, a check at 34000 keeps it (29000 < 30000) and the next check, at 64000, forwards it
     * (59000 >= 30000).
     */
    private boolean shouldDoUpdate(Long now, AggregateDistributionEvent distributionEvent) {
        if (now - distributionEvent.getEventTimeStamp() >= this.getInterval() * 1000) {
            return true;
        }
        return false;
    }

    private Long getMasterTitleId(String message) {
        return this.getMessagePart(message, 0);
    }

    private Long getLastUpdateTime(String message) {
        return this.getMessagePart(message, 1);
    }

    /**
     * Example: "42 5000" yields 42 at position 0 and 5000 at position 1.
     */
    private Long getMessagePart(String message, int position) {
        return Long.valueOf(message.split(" ")[position]);
    }

    private boolean isMaster(){
        return this.getHzcs().isMaster();
    }

    /**
     * Called from start and from each run, so every interval both re-arms the check and retries
     * failed titles; the interval is re-read each time, so a changed setting applies from the next
     * schedule.
     */
    private void scheduleNextCheck() {
        scheduler.schedule(() -> this.sendDistributionStatusTriggerEvent(),
                this.getInterval(), TimeUnit.SECONDS);
        this.retryFailedMasterTitleId();
    }

    private void retryFailedMasterTitleId() {
        // Nothing failed, so the connection is left alone.
        if (this.getFailedTitleIds().isEmpty()) {
            return;
        }
        try {
            logger.info("going to recovery connection.. ");
            // Recovery and consumer re-registration come before the republish loop, so the retried
            // titles are sent on the recovered connection.
            this.getMessageQueueService().recoveryConnection();
            logger.info("recover successfully ");
            this.startConsume();
            // Removing while iterating is allowed on a concurrent key set; each id is removed
            // before resending, so a send that fails again puts it back for the next check.
            for (Long masterTitleId : this.getFailedTitleIds()) {
                this.getFailedTitleIds().remove(masterTitleId);
                this.sendAggregateDistributionStatusEvent(masterTitleId);
            }
        } catch (IllegalStateException e) {
            logger.error("fail to reconnect MQ", e);
        } catch (ServiceNotReadyException e) {
            logger.error("fail to publish message ", e);
        }
    }

    /**
     * The status-queue consumer is master-only, while the trigger queue is consumed here on every
     * node, each on its own channel.
     */
    private void startConsume(){
        this.consumeDistributionEventInMasterNode();
        this.getMessageQueueService().consume(
                "cms.queue.aggregate.distribution.status.trigger",
                false,
                new AggregateStatusUpdateTriggerConsumer(),
                this.getUpdateTriggerConsumerChannel());
    }

    /**
     * Returns the cached channel, replacing it when missing or closed; a replacement is what lets
     * consumeDistributionEventInMasterNode register on the new channel.
     */
    private Channel getUpdateEventConsumerChannel(){
        if (this.updateEventConsumerChannel == null || !this.updateEventConsumerChannel.isOpen()){
            this.updateEventConsumerChannel = this.getMessageQueueService()
                    .getChannel(true);
        }
        return updateEventConsumerChannel;
    }

    /**
     * Same lazy reopen for the trigger channel, used both to consume and to ack trigger messages.
     */
    private Channel getUpdateTriggerConsumerChannel(){
        if (this.updateTriggerConsumerChannel == null || !this.updateTriggerConsumerChannel.isOpen()){
            this.updateTriggerConsumerChannel = this.getMessageQueueService()
                    .getChannel(true);
        }
        return updateTriggerConsumerChannel;
    }

    /**
     * Looked up once by name and cached.
     */
    private IConfigurationService getConfigurationService(){
        if (this.configurationService == null){
            this.configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        }
        return this.configurationService;
    }

    /**
     * Read from configuration on every call; a missing key gives 30 and a present value is parsed
     * as a whole number.
     */
    private Integer getInterval(){
        Map<String, String>  siteSettings = this.getConfigurationService().getProperties(SITE_NEPTUNE_SETTING_GROUP_PATH);
        if(!siteSettings.containsKey(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL)){
            return DEFAULT_INTERVAL;
        }
        return Integer.valueOf(siteSettings.get(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL));
    }

    /**
     * Cluster service fetched once and cached; it supplies both master status and the membership
     * registration.
     */
    private IClusterService getHzcs(){
        if (this.hzcs == null){
            this.hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return this.hzcs;
    }

    private Set<Long> getFailedTitleIds(){
        if (this.failedTitleIds == null){
            this.failedTitleIds = ConcurrentHashMap.newKeySet();
        }
        return this.failedTitleIds;
    }

    @Override
    public void memberAdded(MembershipEvent membershipEvent) {

    }

    @Override
    public void memberRemoved(MembershipEvent membershipEvent) {
        // After a member leaves, this node may now be master, so it tries to take over the status
        // queue; the call does nothing if it is not master or already consumes on the current
        // channel.
        this.consumeDistributionEventInMasterNode();
    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {

    }

    /**
     * Message queue service fetched once and cached for all publishes, acks, consumes and
     * channels.
     */
    private MessageQueueService getMessageQueueService(){
        if (this.messageQueueService == null){
            this.messageQueueService = MessageQueueService.getInstance(true);
        }
        return this.messageQueueService;
    }
}
