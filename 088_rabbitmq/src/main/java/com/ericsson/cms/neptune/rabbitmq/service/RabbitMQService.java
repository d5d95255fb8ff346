/*
 * Manages one RabbitMQ connection and hands out a separate channel to each thread on it. The
 * constructor configures the ConnectionFactory from the property loader, with the client's
 * automatic recovery turned off. start connects to the configured node addresses, builds a
 * ThreadLocalChannelFactory, runs each IRabbitMQDeclarer found through ServiceLoader on one
 * channel, and attaches logging listeners. stop clears the connection and the factory, and
 * getChannel then throws AlreadyClosedException until start or recoverConnection runs again.
 * recoverConnection rebuilds the connection under a lock and skips the rebuild if another thread
 * has already restored it.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import com.ericsson.cms.neptune.rabbitmq.factory.IChannelFactory;
import com.ericsson.cms.neptune.rabbitmq.factory.ThreadLocalChannelFactory;
import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;
import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.BlockedListener;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;

public class RabbitMQService implements IRabbitMQService {

    private final static Logger LOGGER = Logger.getLogger(RabbitMQService.class);

    /**
     * Only recoverConnection takes this lock, so concurrent recovery attempts run one at a time.
     * start and stop themselves are not locked.
     */
    private Lock startLock = new ReentrantLock();

    private IChannelFactory channelFactory;

    private Connection connection;

    /**
     * This is read only when start builds the channel factory, so a policy added later takes
     * effect from the next start or recovery.
     */
    private ChannelConfiguationPolicy channelConfiguationPolicy;

    private MQPropertyLoader mqPropertyLoader;

    private ConnectionFactory connectionFactory;

    /**
     * Static, so every instance shares the declarers. The list is filled on the first start that
     * finds it empty.
     */
    private static List<IRabbitMQDeclarer> rabbitMQDeclarers = new ArrayList<IRabbitMQDeclarer>();

    /**
     * Volatile so that a start or stop on one thread is seen by other threads. start returns at
     * once while this is true.
     */
    volatile boolean started = false;

    public RabbitMQService(MQPropertyLoader porpertyLoader) {
        this(porpertyLoader, new ConnectionFactory());
    }

    public RabbitMQService(MQPropertyLoader porpertyLoader, ConnectionFactory connectionFactory) {
        this.mqPropertyLoader = porpertyLoader;
        this.connectionFactory = connectionFactory;
        initConnectionFactory();
    }

    @Override
    @PostConstruct
    public void start() {
        start(false);
    }

    private void start(boolean isRecovery) {
        if (this.started) {
            return;
        }
        List<Address> addresses = null;
        try {
            addresses = mqPropertyLoader.getNodeAddresses();
        } catch (UnknownHostException ue) {
            String errorMessage = "Failed to get node addresses for RabbitMQ Service";
            LOGGER.error(errorMessage, ue);
            throw new IllegalStateException(errorMessage, ue);
        }
        try {
            connection = connectionFactory.newConnection(addresses);
            channelFactory = new ThreadLocalChannelFactory(connection, channelConfiguationPolicy);
            bindQueueDeclarersForConnection(isRecovery);
            addShutdownListener();
            addBlockedListener();
        } catch (IOException | TimeoutException ex) {
            throw new IllegalStateException("Cannot connect to  RabbitMQ service", ex);
        } catch (RuntimeException ex) {
            // A failure after the connection has opened, such as a declarer error, closes the
            // connection and resets the fields before rethrowing.
            stop();
            throw ex;
        }
        // This is set only after every step has succeeded, so a failed start can be retried.
        started = true;
    }

    private void bindQueueDeclarersForConnection(boolean isRecovery) {
        // Opens the calling thread's channel on the new connection. Every declarer uses this same
        // channel.
        Channel channel = getChannel();
        
        try {
            // The lookup runs only when the list is empty, so with no providers it repeats on
            // every start.
            if (rabbitMQDeclarers.isEmpty()) {
                Iterable<IRabbitMQDeclarer> sl = ServiceLoader.load(IRabbitMQDeclarer.class);
                sl.forEach(rabbitMQDeclarers::add);
            }
        } catch (Exception e) {
            String errorMessage = "Failed to load RabbitMQ Declarers.";
            LOGGER.warn(errorMessage, e);
            throw new IllegalStateException(errorMessage);
        }

        try {
            for (IRabbitMQDeclarer declarer : rabbitMQDeclarers) {
                declarer.declare(channel);
            }
            // getChannel returns the same thread-local channel used above. On a normal start it is
            // closed and removed from the thread. During recovery it stays open so
            // validateCurrentThreadOwnedChannel can check it.
            if(!isRecovery) {
                releaseChannel(getChannel());
            }
        } catch (Exception e) {
            String errorMessage = "Cannot bind MQ declarer for current connection";
            LOGGER.warn(errorMessage, e);
            throw new IllegalStateException(errorMessage);
        }
    }

    @Override
    @PreDestroy
    public void stop() {
        // Errors on close are only logged, and the fields below are reset in any case, so stopping
        // a broken connection still leaves the service startable.
        if (connection != null && connection.isOpen()) {
            try {
                connection.close();
            } catch (Exception e) {
                LOGGER.info("Cannot close RabbitMQ connection :" + e.getMessage());
            }
        }
        started = false;
        connection = null;
        channelFactory = null;
    }

    @Override
    public void recoverConnection() {
        try {
            startLock.lock();
            LOGGER.debug("Got lock to resetup connection:");
            // The calling thread's channel is dropped first because it belongs to the failed
            // connection. This happens even when the rebuild below is skipped.
            cleanCurrentThreadOwnedChannel();
            // Another thread may have reconnected while this one waited for the lock. In that case
            // the open connection is kept.
            if (isAliveConnection()) {
                LOGGER.debug("The connection has gone back normal now, skip the reset up");
                return;
            }
            stop();
            start(true);
            validateCurrentThreadOwnedChannel();
            LOGGER.info("Reconnected to RabbitMQ, ready to work");
        } finally {
            startLock.unlock();
        }
    }

    private void validateCurrentThreadOwnedChannel() {
        if (!getChannel().isOpen()) {
            started = false;
            throw new IllegalStateException("Failed to setup channel to RabbitMQ");
        }
    }

    private void cleanCurrentThreadOwnedChannel() {
        try {
            // Goes to the factory directly instead of getChannel, so a closed channel does not
            // raise AlreadyClosedException here. Any failure is logged at debug level and ignored,
            // so recovery can go on.
            Channel c = (channelFactory != null) ? channelFactory.getChannel() : null;
            if (c != null) {
                releaseChannel(c);
            }
        } catch (ShutdownSignalException e) {
            LOGGER.debug("Channel is closed", e);
        } catch (Exception e) {
            LOGGER.debug("Faled to close current thread owned channel", e);
        }
    }

    private boolean isAliveConnection() {
        try {
            if (connection == null || !connection.isOpen()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOGGER.debug("got error when check the status of connection. Illegal Connection status. ",
                e);
        }
        return false;
    }

    public void initConnectionFactory() {
        try { 
            connectionFactory.setUsername(this.mqPropertyLoader.getUserName());
            connectionFactory.setPassword(this.mqPropertyLoader.getPassword());
            connectionFactory.setConnectionTimeout(this.mqPropertyLoader.getConnectionTimeOut());
            // The client's own recovery is off. Reconnection happens only through
            // recoverConnection, which also runs the declarers again.
            connectionFactory.setAutomaticRecoveryEnabled(false);
            connectionFactory.setTopologyRecoveryEnabled(
                this.mqPropertyLoader.isTopologyRecoveyEnabled());
            if (this.mqPropertyLoader.isSSLEnabled()) {
                connectionFactory.useSslProtocol(this.mqPropertyLoader.createSSLContext());
            }
        } catch (Exception e) {
            throw new IllegalStateException("ConnectionFactory initialize failed", e);
        }
    }

    private void addShutdownListener() {
        connection.addShutdownListener(new ShutdownListener() {
            // Captures the connection at registration time, so the log names the connection that
            // shut down even after this.connection has been replaced or cleared.
            Connection conn = connection;
            @Override
            public void shutdownCompleted(ShutdownSignalException cause) {
                LOGGER.info("RabbitMQ Connection[" + conn + "] is shutdown, reason:"
                    + cause.getReason());
            }

        });
    }

    private void addBlockedListener() {
        // log when the broker blocks or unblocks this connection
        connection.addBlockedListener(new BlockedListener() {

            @Override
            public void handleBlocked(String reason) throws IOException {
                LOGGER.error("RabbitMQ Connection is blocked. The reason is " + reason);
            }

            @Override
            public void handleUnblocked() throws IOException {
                LOGGER.warn("RabbitMQ Connection is unblocked..");
            }

        });
    }

    @Override
    public Channel getChannel() {
        Channel channel = null;
        try {
            // The factory creates each thread's channel lazily. An IOException here is only
            // logged. A missing or closed channel then ends in AlreadyClosedException, the same
            // type that MessageSender rethrows.
            channel = (this.channelFactory != null) ? this.channelFactory.getChannel() : null;
        } catch (IOException e) {
            LOGGER.warn("Fail to get Channel due to " + e.getMessage(), e);
        }
        if (channel == null || !channel.isOpen()) {
            throw new AlreadyClosedException(new ShutdownSignalException(false, false, null, null),
                new IllegalStateException("Cannot find channel, connection is closed."));
        }
        return channel;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void addChannelConfigurationPolicy(ChannelConfiguationPolicy policy) {
        this.channelConfiguationPolicy = policy;
    }

    @Override
    public IMQConfiguration getConfiguration() {
        return this.mqPropertyLoader;
    }
    
    @Override
    public boolean releaseChannel(Channel channel) throws IOException {
        // The channel is removed from the thread-local slot only when it is the calling thread's
        // current channel, and then it is closed. Errors are logged, not thrown, and false is
        // returned on every path.
        try {
            if(channelFactory != null) {
                channelFactory.removeChannel(channel);
            }
            if(channel != null) {
                channel.close();
            }
        }catch(Exception e) {
            LOGGER.error("Errors while close current channel.", e);
        }
        return false;
    }

}
