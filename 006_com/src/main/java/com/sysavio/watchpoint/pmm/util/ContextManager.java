/*
 * Provides a lazily created singleton that loads a Context entity by id through a DAO bound to the
 * current Hibernate session.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.ContextHDAO;
import com.sysavio.watchpoint.pmm.dao.IContextDAO;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * ContextManager provides access to Context-related APIs.
 */
public class ContextManager implements IContextManager {
    private static IContextManager instance;
    private static final Logger logger = Logger.getLogger(ContextManager.class);

    public synchronized static IContextManager getInstance() {
        if (instance == null){
            instance = new ContextManager();
        }
        return instance;
    }

    /**
     * If the lookup throws, the error is logged and rethrown as a RuntimeException. A
     * lookup that returns null without throwing yields null.
     */
    @Override
    @Transactional
    public Context getContext(long contextId) {
        Session session = null;
        // This default is always replaced: either findByKey's result is returned or the catch
        // throws, so a caller never gets this empty Context.
        Context context = new Context();
        try {
            // Takes the current session from the shared context instead of opening a new one, and
            // a new DAO wraps it on every call.
            session = HibernateContext.getContext().getCurrentSession();
            IContextDAO contextDAO = new ContextHDAO(session);
            context = contextDAO.findByKey(contextId);
        } catch(Exception e) {
            // Only the message is logged here; the full cause travels in the wrapped exception.
            logger.error("Error while getting context(id: " + contextId + "): " + e.getMessage());            
            throw new RuntimeException("Error while getting context(id: " + contextId + ")", e);
        }
        return context;
    }
}
