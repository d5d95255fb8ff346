package com.ericsson.cms.epgmgmt.lifecycle;

import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

/**
 * This is a lifecycle MBean for Plugin.
 */
@Service
@Local(LifecyleMBean.class)

@Depends(value = { "ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator"})
public class LifecycleMBeanImpl implements LifecyleMBean {
    /**
     * Default constructor.
     */
    public LifecycleMBeanImpl() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() throws Exception {
        // Do nothing

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // When stopping, TaskJobExecutor should shutdown gracefully.
        getTaskJobExecutor().gracefulShutdown();
    }

    // The executor is looked up from the application context on each call rather than injected, so
    // stop() depends on the context still holding a "jobExecutor" bean of this type at shutdown.
    private ITaskJobExecutor getTaskJobExecutor() {
        return ApplicationContextUtil.getBean("jobExecutor", ITaskJobExecutor.class);
    }
}
