/*
 * Eagerly created singleton that hands out the manager through the IHazelCastService interface.
 */
package com.ericsson.cms.prepack.workflow.service;

import com.ericsson.cms.prepack.cache.service.HazelCastManager;
import com.ericsson.cms.prepack.cache.service.IHazelCastManager;

public class HazelCastService implements IHazelCastService {
    private static final HazelCastService service = new HazelCastService();
    
    /**
     * The private constructor keeps the static instance the only one.
     */
    private HazelCastService() {
        // Nothing to do here.
    }
    
    public static IHazelCastService getService() {
       return service;
    }
    
    /**
     * Asks HazelCastManager.getInstance() on every call rather than holding a reference, and drops
     * the interface's checked exception.
     */
    public IHazelCastManager getHazelCastManager() {
        return HazelCastManager.getInstance();
    }
}
