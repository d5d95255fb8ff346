/*
 * Sends plain and alert mails through a shared Spring mail sender. Before each send it reloads the
 * SMTP host, port and sender address from the configuration service into the sender and the
 * fromAddress field, then builds the message. Any failure, including missing settings, is logged
 * and returned as false. Alert mails are multipart UTF-8 messages. Their subject carries the level
 * and the first error line, and their body adds a timestamp, level and component before all error
 * lines.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * The implement class of {@code IMailService}.
 * 
 */
public class MailService implements IMailService {

	private static Logger logger = LoggerFactory.getLogger(MailService.class);
	public static final String STOP_TASK_SUBJECT = "Force stop";
	/**
	 * Written between error lines in the alert body; SEPARATE divides the header fields on its
	 * first line.
	 */
	private static final String SEPARATE_SYMBOL = "\n\r";
	private static final String SEPARATE = "  ";
	private String fromAddress;
	private JavaMailSenderImpl mailSender;
	private IConfigurationService configurationService;
	

	/**
	 * @see IMailService#sendEmail(String[], String, String)
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public boolean sendEmail(String[] to, String subject, String email) {
		// ArrayUtils.isEmpty is true for both null and a zero-length array, so no configuration is
		// read and no server is contacted.
		if (ArrayUtils.isEmpty(to)) {
			return false;
		}
		boolean flag = true;
		try {
			// Must run before getFromAddress, because this call is what fills fromAddress from the
			// configuration.
			setupMailSenderProperties();
			SimpleMailMessage message = new SimpleMailMessage();
			message.setFrom(getFromAddress());
			message.setTo(to);
			message.setSubject(subject);
			message.setText(email);
			mailSender.send(message);
			logger.info("Send Simple Message Successful to {}", Arrays.asList(to).toString());
		} catch (Exception e) {
			logger.error("Fail to send Simple Message to {} {}", Arrays.asList(to).toString(), e);
			flag = false;
		}
		return flag;
	}

	private void sendMimeMessage(String[] to, List<String> ccList, EmailAlertLevelEnum level, List<String> errorMsgs,
			PluginLogComponent component) throws MessagingException {
		MimeMessage mailMessage = mailSender.createMimeMessage();
		// The true flag makes a multipart message, and its text is encoded as UTF-8.
		MimeMessageHelper messageHelper = new MimeMessageHelper(mailMessage, true, "utf-8");
		messageHelper.setFrom(getFromAddress());
		messageHelper.setTo(to);
		// For error lines ["disk full", "retry failed"] the subject is "[" + level.toString() + "]
		// disk full". An empty list makes get(0) throw, and sendAlertMail turns that into false.
		messageHelper.setSubject("[" + level.toString() + "]" + SEPARATE + errorMsgs.get(0));
		// sendAlertMail, the only caller, always passes an empty list, so no Cc header is set on
		// that path.
		if (!ccList.isEmpty()) {
			messageHelper.setCc(ccList.toArray(new String[ccList.size()]));
		}
		// false sends the body as plain text, not HTML.
		messageHelper.setText(buildMailBody(level, errorMsgs, component), false);

		mailSender.send(mailMessage);
		logger.info("Send Mime Message Successfully to {}", Arrays.asList(to).toString());

	}

	private String buildMailBody(EmailAlertLevelEnum level, List<String> errorMsgs, PluginLogComponent component) {
		StringBuilder content = new StringBuilder();
		Date currentTime = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// The body reads "Time: <yyyy-MM-dd HH:mm:ss.SSS>  Serverity: <level>  Component:
		// <component>", then \n\r, then each error line separated by \n\r.
		content.append("Time: " + df.format(currentTime) + SEPARATE);
		content.append("Serverity: " + level + SEPARATE);
		content.append("Component: " + component + SEPARATE_SYMBOL);
		content.append(StringUtils.join(errorMsgs, SEPARATE_SYMBOL));
		return content.toString();
	}

	private void setupMailSenderProperties() {
		String smtpServer = configurationService.get(ConfigruationKeyEnum.SMTP_SERVER);
		// Assert.notNull throws IllegalArgumentException when no server is configured; both send
		// methods catch it and return false.
		Assert.notNull(smtpServer, "Cannot find Mail Server info in System Configuration items.");
		mailSender.setHost(smtpServer);
		String senderAddress = configurationService.get(ConfigruationKeyEnum.SMTP_FROM_ADDRESS);
		// The sender address is also the SMTP login name and, through setFromAddress, the From
		// header of the next message.
		mailSender.setUsername(senderAddress);
		setFromAddress(senderAddress);
		mailSender.setPort(configurationService.getInt(ConfigruationKeyEnum.SMTP_PORT));
	}

	/**
	 * @see IMailService#sendAlertMail(String, EmailAlertLevelEnum, List,
	 *      PluginLogComponent)
	 */
	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public boolean sendAlertMail(String emailAddress, EmailAlertLevelEnum level, List<String> errorMsgs,
			PluginLogComponent component) {
		// A null, empty or whitespace-only address returns false without reading any
		// configuration.
		if (StringUtils.isBlank(emailAddress)) {
			return false;
		}
		boolean flag = true;
		List<String> ccList = new ArrayList<String>();
		// This call is outside the try, so anything extractEmailAddress throws reaches the caller
		// instead of becoming false.
		String[] toEmailAddress = MailUtil.extractEmailAddress(emailAddress);
		try {
			setupMailSenderProperties();
			sendMimeMessage(toEmailAddress, ccList, level, errorMsgs, component);
			logger.info("Send Alert mail to {} successfully.", Arrays.asList(toEmailAddress).toString());
		} catch (Exception e) {
			logger.error("Fail to send Alert mail to {} {}", Arrays.asList(toEmailAddress).toString(), e);
			flag = false;
		}
		return flag;
	}

	/**
	 * @return the fromAddress
	 */
	public String getFromAddress() {
		return fromAddress;
	}

	/**
	 * @param fromAddress
	 *            the fromAddress to set
	 */
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * Set {@code JavaMailSenderImpl} bean.
	 * 
	 * @param mailSender
	 */
	@Autowired
	public void setMailSender(JavaMailSenderImpl mailSender) {
		this.mailSender = mailSender;
	}

	/**
	 * Set IConfigurationService bean.
	 * 
	 * @param configurationService
	 */
	@Autowired
	public void setConfigurationService(IConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

}
