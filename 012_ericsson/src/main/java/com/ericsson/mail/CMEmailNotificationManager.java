/*
 * Finds every timer in the bean's injected timer service whose info equals the contract-manager
 * timer name, cancels each one, and reports whether any matched. The timeout callback for this
 * bean's timers only writes a debug line.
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
public class CMEmailNotificationManager implements ICMEmailNotificationManager {

	private static final String CONTRACT_MANAGER_TIMER = "Contract Manager Expiry Notification Timer";
	private static final Log log = LogFactory
			.getLog(CMEmailNotificationManager.class);

	@Resource
	TimerService timerService;

	@Override
	public boolean deleteRegisteredEJBTimer() {
		Collection<?> timers = timerService.getTimers();
		Iterator<?> it = timers.iterator();
		boolean registered = false;
		while (it.hasNext()) {
			Timer timer = (Timer) it.next();
			// Timers are matched by their info string, so several matching timers are each
			// cancelled.
			if (timer.getInfo().equals(CONTRACT_MANAGER_TIMER)) {
				log.info(CONTRACT_MANAGER_TIMER
						+ " actively registered with the EJBTimerService. Will cancel the same!");
				// This is set before cancelling, so the method still returns true when a matching
				// timer's cancel throws and the error is only logged.
				registered = true;
				try {
					timer.cancel();
				} catch (Exception e) {
					log.error("Could not cancel the EJBTimerService: "
							+ CONTRACT_MANAGER_TIMER + " due to the following reasons: "
							+ e.getLocalizedMessage());
				}
			}
		}
		return registered;
	}

	@Timeout
	public void timeout(Timer timer) {
		log.debug("time out");
	}
}
