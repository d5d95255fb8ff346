/*
 * Starts provider deletion as a background task: deleteProvider takes the epgDeleteProviderData
 * bean from the Spring context, gives it the provider and submits it to the injected executor. The
 * context arrives through ApplicationContextAware, so deleteProvider only works after the
 * container has called setApplicationContext.
 */
package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.entity.Provider;

import java.util.concurrent.Executor;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EPGDeleteProviderService implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    private Executor executor;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Required
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void deleteProvider(Provider provider) {
        EPGDeleteProviderData deleteProviderTask = (EPGDeleteProviderData) applicationContext
                .getBean("epgDeleteProviderData");
        deleteProviderTask.setProvider(provider);
        // Whether the deletion has finished when this returns depends on the configured Executor.
        executor.execute(deleteProviderTask);
    }

}
