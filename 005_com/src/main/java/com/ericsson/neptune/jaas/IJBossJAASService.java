/*
 * Declares lifecycle calls and JAAS cache flushing, for one principal or for the whole cache.
 */
package com.ericsson.neptune.jaas;

public interface IJBossJAASService
{
    public void flushCache(String principalName);
    public void flushCache();
    public void notifyFlushCache();
    public void start() throws Exception;
    public void stop();
}
