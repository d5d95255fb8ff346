/*
 * Cancels the container timers whose info equals a fixed label and reports whether any matched.
 * deleteRegisteredEJBTimer walks the timers from the injected TimerService and cancels every
 * match. A failed cancel is logged rather than rethrown, so the remaining timers are still
 * checked. The timeout callback only writes a debug line.
 */
package com.ericsson.mail;

import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class CMEmailNotificationManager implements ICMEmailNotificationManager
{	
    
    private static final String CONTRACT_MANAGER_TIMER = "Contract Manager Expiry Notification Timer";
    
	private static final Log log = LogFactory.getLog(CMEmailNotificationManager.class);
	
	@Resource
	TimerService timerService;
	
	@Override
	public boolean deleteRegisteredEJBTimer()
	{
		// The TimerService returns the timers registered for this bean, so only those are
		// compared.
		Collection<?> timers = timerService.getTimers();
		
		Iterator<?> it = timers.iterator();
		
		boolean registered = false;
		
		while (it.hasNext())
		{
			Timer timer = (Timer)it.next();
			
			if (timer.getInfo().equals(CONTRACT_MANAGER_TIMER))
			{
				log.info("Contract Manager Expiry Notification Timer actively registered with the EJBTimerService. Will cancel the same!");
				// Set before the cancel attempt, so the method returns true for a match even when
				// its cancel throws.
				registered = true;
				
			    try
                {
                	// Cancels the timer
                	timer.cancel();
                }
                catch (Exception e)
                {
                	log.error("Could not cancel the EJBTimerService: Contract Manager Expiry Notification Timer due to the following reasons: "+e.getLocalizedMessage());
                    e.printStackTrace();                                            
                }				
			}
			
		}
		
		return registered;
	}
	
	// Used as a callback when the timer is up.
	@Timeout
	public void timeout(Timer timer)
	{
		// Only logs; a timer firing triggers no mail or other work.
		log.debug("time out");
	}
}
