package com.ericsson.cms.services;

import com.ericsson.cms.services.CIS.CISService;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/** The REST services under /services: the SCTE 130-4 CIS server of the distribution sites. */
public class ServicesApplication extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(CISService.class);
        return classes;
    }
}
