package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Access to the contexts of containers (partners, sites).
 */
public interface IContextManager {

    Context getContext(long contextId);
}
