package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.hibernate.Session;

/**
 * Contexts in the PMM database (PMM_CONTEXT), in the given session.
 */
public class ContextHDAO extends HibernateDAO<Context, Long> implements IContextDAO {

    public ContextHDAO(Session session) {
        super(Context.class, session);
    }
}
