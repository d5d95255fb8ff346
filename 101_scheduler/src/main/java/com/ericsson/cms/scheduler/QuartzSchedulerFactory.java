/*
 * Lazily builds one shared holder for a Quartz Scheduler configured from a PostgreSQL job
 * properties file. getInstance creates the holder on first use, its constructor runs
 * initScheduler, and getScheduler returns that stored Scheduler. Quartz setup errors surface as
 * QuartzSchedulerException.
 */
package com.ericsson.cms.scheduler;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzSchedulerFactory {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(QuartzSchedulerFactory.class));

    // Quartz configuration file, loaded from the classpath
    private static final String POSTGRES_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/pg.job.quartz.properties";

    /**
     * Null until the first getInstance call, after which every call returns this same object.
     */
    private static QuartzSchedulerFactory factory = null;
    private Scheduler scheduler;

    private QuartzSchedulerFactory() {
        // A freshly constructed object always has a null scheduler, so initScheduler runs once per
        // construction.
        if (this.scheduler == null) {
            this.initScheduler();
        }
    }

    public static QuartzSchedulerFactory getInstance() {
        if (factory == null) {
            factory = new QuartzSchedulerFactory();
        }
        return factory;
    }

    /**
     * init scheduler by specific properties file
     */
    private void initScheduler() {

        logger.info(String.format("db type is %s, configure file is %s",
                "PostgreSQL", POSTGRES_JOB_PROPERTIES_FILENAME));
        try {
            SchedulerFactory sf;

            sf = new StdSchedulerFactory(POSTGRES_JOB_PROPERTIES_FILENAME);
            // Only obtains the scheduler; nothing here starts it.
            this.scheduler = sf.getScheduler();

        } catch (org.quartz.SchedulerException e) {
            throw new QuartzSchedulerException("Error while getting/starting com.ericsson.cms.scheduler", e);
        }

    }

    public Scheduler getScheduler() {
        return scheduler;
    }


}
