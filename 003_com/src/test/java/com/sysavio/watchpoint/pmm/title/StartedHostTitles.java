package com.sysavio.watchpoint.pmm.title;

import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.util.ContainerCacheActivator;

import stubs.jboss.HostNaming;

/**
 * The title services on the started host (JBossHost) as the workflow platform starts them once its licence check has
 * passed, which the unlicensed start never reaches: TitleActivator, which loads the metadata manager Spring context (the
 * title database the Sites and CIS beans use) and registers the title services, then the container cache activator
 * that follows it in activator.xml (the partner manager writes a new partner to that cache).
 */
public final class StartedHostTitles {

    private StartedHostTitles() {
    }

    public static TitleActivator start() {
        // the partner manager the activator creates looks the content class service up in JNDI, where the host binds none
        HostNaming.bind("cms/ContentClassService/local", new ContentClassServiceHibernate());
        TitleActivator titles = new TitleActivator();
        titles.start();
        new ContainerCacheActivator().start();
        return titles;
    }
}
