package com.sysavio.neptune.sso.auth.spring;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * Custom Spring ApplicationContextInitializer to override properties with values read from {@code neptune.properties}
 * file under configuration root directory.
 * <p>
 * <strong>NOTE</strong> always add such listener at the beginning of property resolvers to win the priority.
 */
public class ContextInitializer implements
        ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static Logger logger = Logger.getLogger(ContextInitializer.class);

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        try {
            // addFirst gives this file precedence over every property source already registered,
            // so its keys override any same-named system, environment or default values.
            applicationContext.getEnvironment().getPropertySources().addFirst(
                    new ResourcePropertySource(new FileSystemResource(new File(UserConfigurationFactory
                            .getNeptuneConfigurationDirectory(), "neptune.properties"))));
        } catch (IOException e) {
            // A missing or unreadable file is not fatal; the context starts with the sources it
            // already had.
            logger.warn("cannot access file[neptune.properties], will use default Internal user mode, error " + e.getLocalizedMessage());
        }
    }

}
