/*
 * Keeps a ThreadLocal slot for a per-thread servlet request behind a lazily created singleton.
 */
package com.ericsson.neptune.http;

import javax.servlet.http.HttpServletRequest;

public class ThreadLocalRequestStore
{

    private static ThreadLocal<HttpServletRequest> store;

    
    static private ThreadLocalRequestStore instance = null;
    
    private ThreadLocalRequestStore() {
        
        // The static store is assigned only here, so getInstance must run before getStore returns
        // non-null.
        store = new ThreadLocal<HttpServletRequest>();
    }
    
    static synchronized public ThreadLocalRequestStore getInstance() {
        
        if(instance == null) instance = new ThreadLocalRequestStore();
        
        return instance;
    }
    
    /**
     * @return the store
     */
    public ThreadLocal<HttpServletRequest> getStore()
    {
        return store;
    }
}
