package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Reads the contexts (containers' property sets) of partners and sites.
 */
public interface IContextDAO {

    /** The context with the id, or null. */
    Context findByKey(Long id);
}
