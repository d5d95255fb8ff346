/*
 * Before each method runs on an IDistributedCache, calls start on that cache so a disconnected
 * cache reconnects to the Hazelcast cluster. Methods of DistributedService, start among them, are
 * excluded from the pointcut, which keeps start from triggering the advice on itself.
 */
package com.ericsson.cms.prepack.cache;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DistributedCacheAspect {
	private static final Logger logger = Logger.getLogger(DistributedCache.class);
	
	public DistributedCacheAspect() {
	}

    @Pointcut(value = "(execution(* com.ericsson.cms.prepack.cache.IDistributedCache.*(..)) && !execution(* com.ericsson.cms.prepack.workflow.service.DistributedService.*(..)))", argNames = "")
    void CRUD_DISTRIBUTED_CACHE() {
            // No implementation
    }

    @Before(value = "CRUD_DISTRIBUTED_CACHE()")
    public void reconntectHzCluster(final JoinPoint thisJoinpPoint) {
    	IDistributedCache dc = null;
    	// getThis is the executing object; the type check guards the cast.
    	if (thisJoinpPoint.getThis() instanceof IDistributedCache) {
    		dc = (IDistributedCache) thisJoinpPoint.getThis();
    		if (logger.isDebugEnabled()) {
    			logger.debug(dc.getClass().getName() + " is attempting to reconnect to Hazelcast cluster service...");
    		}
    		dc.start();
    	}
    }
}
