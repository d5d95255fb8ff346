/*
 * Keeps one Quartz Scheduler built from a fixed PostgreSQL properties resource on the classpath.
 * getInstance lazily creates the factory, whose constructor loads the scheduler, and getScheduler
 * returns that same instance on each call. Nothing here calls start() on the scheduler.
 */
package com.ericsson.cms.scheduler;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A singleton factory class which creates {@link Scheduler} instance
 * 
 */
public class QuartzSchedulerFactory {

    private static final Logger logger = Logger.getLogger(QuartzSchedulerFactory.class);

    private static final String POSTGRES_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/pg.job.quartz.properties";

    private static QuartzSchedulerFactory factory = null;

    private Scheduler scheduler;

    // singleton pattern
    private QuartzSchedulerFactory() {
        if (scheduler == null) {
            initScheduler();
        }
    }

    public static QuartzSchedulerFactory getInstance() {
        if (factory == null) {
            factory = new QuartzSchedulerFactory();
        }
        return factory;
    }

    private void initScheduler() {
        String propertiesFile = POSTGRES_JOB_PROPERTIES_FILENAME;
        logger.info(String.format("db type is PostgreSQL, configure file is %s", propertiesFile));

        try {
            // StdSchedulerFactory reads the named properties resource. A missing file or bad
            // configuration raises SchedulerException, which is rethrown unchecked, so getInstance
            // fails and factory stays null and a later call tries again.
            final SchedulerFactory sf = new StdSchedulerFactory(propertiesFile);
            scheduler = sf.getScheduler();
        } catch (final org.quartz.SchedulerException e) {
            throw new QuartzSchedulerException("Error while getting/starting com.ericsson.cms.scheduler", e);
        }
    }

    /**
     * Get the shared {@link Scheduler} instance by this factory.
     * 
     * @return
     */
    public Scheduler getScheduler() {
        // Assigned once, in the constructor.
        return scheduler;
    }
}
