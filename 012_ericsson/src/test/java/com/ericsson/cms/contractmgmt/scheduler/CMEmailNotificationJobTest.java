/*
 * Builds one contract whose only deal expires inside the contract's reminder window, with one
 * contact who wants notices and one who does not, then runs the expiry-mail scheduler callback and
 * checks what the SMTP server received. setUp starts a mail server, binds a mail session built
 * from its real port, and binds three manager beans that are each given the test's entity manager,
 * so anything those beans read sees the rows flushed inside the still-open transaction. tearDown
 * undoes all of it and rolls the transaction back, so no rows survive the test.
 */
package com.ericsson.cms.contractmgmt.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.entitymanager.DealManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import stubs.jboss.HostNaming;
import stubs.jboss.TestUnit;

/**
 * The scheduler callback of the expiry e-mails reads the deals expiring within their
 * contract's reminder days (the 012 beans, PostgreSQL own schema) and mails the contract's notified
 * contacts through the mail session java:/Mail (GreenMail on a free port).
 */
public class CMEmailNotificationJobTest {

	private static final String SCHEMA = "contract_expiry_test";
	/**
	 * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000; the L suffix keeps the product long,
	 * so 60 * DAY = 5,184,000,000 does not overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private TestUnit unit;
	private EntityManagerFactory emf;
	private EntityManager em;
	/**
	 * Receives whatever the callback sends; the test reads its inbox rather than a mock.
	 */
	private GreenMail smtp;

	@Before
	public void setUp() throws Exception {
		// Started and stopped around each test here, unlike the per-class unit of the other job
		// tests.
		unit = TestUnit.start("ContractManagerRealm", SCHEMA);
		emf = unit.emf();
		em = emf.createEntityManager();
		// Opened here and rolled back in tearDown, so the persisted holder, contract, contacts and
		// deal are never committed.
		em.getTransaction().begin();

		// Port 0 lets the server take any free port; the real port is only known after start(), so
		// the session properties below must be built after this call.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Properties mail = new Properties();
		mail.setProperty("mail.smtp.host", "127.0.0.1");
		mail.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		mail.setProperty("mail.from", "cms@example.org");
		// Installed before any bind; tearDown clears it again so the next test starts with no
		// bindings.
		HostNaming.install();
		HostNaming.bind("java:/Mail", Session.getInstance(mail));
		// Each manager is built directly and handed the test's entity manager by reflection
		// instead of container injection.
		HostNaming.bind("cms/ContractManager/local", bean(new ContractManager()));
		HostNaming.bind("cms/DealManager/local", bean(new DealManager()));
		HostNaming.bind("cms/CopyrightHolderManager/local", bean(new CopyrightHolderManager()));
	}

	@After
	public void tearDown() throws Exception {
		// Mail server and naming go first, then the transaction is rolled back and the entity
		// manager closed, and the unit is stopped last because the entity manager belongs to its
		// factory.
		smtp.stop();
		HostNaming.clear();
		em.getTransaction().rollback();
		em.close();
		unit.stop();
	}

	@Test
	public void dealAboutToExpireIsMailedToTheContractsNotifiedContacts() throws Exception {
		// The same instant is used to build the dates and is passed to the callback, so the
		// two-day and five-day distances hold exactly.
		Date now = new Date();
		CopyrightHolder holder = new CopyrightHolder();
		holder.setName("Studio A");
		em.persist(holder);
		ContractType type = new ContractType("Output deal");
		em.persist(type);
		Contract contract = new Contract();
		contract.setName("Library");
		contract.setCopyrightHolder(holder);
		contract.setContractType(type);
		contract.setDealExpiryReminder(5L);
		contract.setExpiryDate(new Date(now.getTime() + 60 * DAY));
		em.persist(contract);
		ContractContacts ann = new ContractContacts();
		ann.setName("Ann");
		ann.setEmail("ann@example.org");
		ann.setNotify(Boolean.TRUE);
		ann.setContract(contract);
		em.persist(ann);
		ContractContacts bob = new ContractContacts();
		bob.setName("Bob");
		bob.setEmail("bob@example.org");
		bob.setNotify(Boolean.FALSE);
		bob.setContract(contract);
		em.persist(bob);
		Deal deal = new Deal();
		deal.setName("Season 1");
		deal.setContract(contract);
		deal.setExpiryDate(new Date(now.getTime() + 2 * DAY));
		em.persist(deal);
		// Writes the rows to the database before the callback's beans query them.
		em.flush();

		// Only the date argument, now, is tied to the data built above; the other arguments are
		// passed as they stand.
		new CMEmailNotificationSchedulerCallback().performAction(1L, "CMEmailNotification_SCHEDULER",
				Collections.singleton(8L), null, null, now, null);

		MimeMessage[] sent = smtp.getReceivedMessages();
		// One deal in the window and one notified contact give exactly one message.
		assertEquals(1, sent.length);
		assertEquals("Deals about to expire!", sent[0].getSubject());
		assertEquals("ann@example.org", sent[0].getAllRecipients()[0].toString());
		// getContent returns Object; String.valueOf turns the text body into a String for the
		// checks, and the body is also used as the failure message.
		String body = String.valueOf(sent[0].getContent());
		assertTrue(body, body.startsWith("The following deals, under the contract (Library) are about to expire:"));
		assertTrue(body, body.contains("Season 1 expires on "));
	}

	/**
	 * Sets the private entityManager field; getDeclaredField sees only fields declared on the
	 * bean's own class, so an inherited or renamed field makes setUp throw NoSuchFieldException.
	 */
	private Object bean(Object bean) throws Exception {
		Field f = bean.getClass().getDeclaredField("entityManager");
		f.setAccessible(true);
		f.set(bean, em);
		return bean;
	}
}
