package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;

import java.util.List;

/**
 * A false result means the mail was not sent, whether for lack of recipients or because sending
 * failed.
 */
public interface IMailService {

	/**
	 * send E-mail to target mail server
	 * 
	 * @param to
	 *            the recipients' E-mail addresses
	 * @param subject
	 *            E-mail subject
	 * @param email
	 *            E-mail body
	 * @return true if the mail was sent
	 */
	boolean sendEmail(String[] to, String subject, String email);

	/**
	 * 
	 * @param emailAddress
	 *            the recipient's emailAddress address
	 * @param level
	 *            serverity of exception
	 * @param message
	 *            exception message
	 * @param component
	 *            plugin where the exception occuring
	 * @return true if the mail was sent
	 */
	boolean sendAlertMail(String emailAddress, EmailAlertLevelEnum level,
			List<String> message, PluginLogComponent component);

}
