package com.ericsson.cms.epgmgmt.web.filter;

import java.io.IOException;

import javax.persistence.EntityManagerFactory;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.orm.jpa.support.OpenEntityManagerInViewFilter;

import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;

/**
 * Holds the EPG module's entity manager open for a whole REST request, so that the resources can
 * marshal the lazy associations of the entities they return. The factory is the module context's
 * (the licence-aware loader's, reached through ApplicationContextUtil), not a root web context's;
 * while the module is not loaded (no licence) the request passes on as it is.
 */
public class EPGOpenEntityManagerInViewFilter extends OpenEntityManagerInViewFilter {

    private static final String ENTITY_MANAGER_FACTORY = "entityManagerFactory";

    @Override
    protected EntityManagerFactory lookupEntityManagerFactory() {
        return ApplicationContextUtil.getBean(ENTITY_MANAGER_FACTORY, EntityManagerFactory.class);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        try {
            lookupEntityManagerFactory(request);
        } catch (RuntimeException notLoaded) {
            logger.debug("EPG module context not loaded: " + notLoaded);
            filterChain.doFilter(request, response);
            return;
        }
        super.doFilterInternal(request, response, filterChain);
    }
}
