/*
 * Local interface to cancel the expiry timer, returning whether any was found.
 */
package com.ericsson.mail;

import javax.ejb.Local;

@Local
public interface ICMEmailNotificationManager {

	boolean deleteRegisteredEJBTimer();
}
