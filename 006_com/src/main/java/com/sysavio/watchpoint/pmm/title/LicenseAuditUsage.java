/*
 * Periodically records license usage counts for four license types. The constructor reads the
 * audit interval from configuration preferences, and start schedules a repeating task on a
 * Scheduler. On each run, the task walks MASTER, SITE, DIST and INGEST in order and reads a count
 * from LicenseMonitor for each. For each type it saves a LicenseAuditTrail row holding a SHA-1
 * hash of the count and time, then a LicenseUsageAudit row holding the encrypted count. Exceptions
 * inside a run are logged, so a failing run does not escape the task.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.LicenseAuditTrail;
import com.sysavio.watchpoint.pmm.entities.LicenseUsageAudit;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class LicenseAuditUsage implements ILicenseUsageAudit{
	
	private static final Logger logger = Logger.getLogger(LicenseAuditUsage.class);
	
	/**
	 * These labels are stored as the type on both the usage row and the trail row.
	 */
	private static String LICENSE_TYPE_MASTER = "MASTER TITLES";
	private static String LICENSE_TYPE_SITE = "SITE TITLES";
	private static String LICENSE_TYPE_DIST = "DISTRIBUTED TITLES";
	private static String LICENSE_TYPE_INGEST = "INGEST TITLES";
	
	private static String key = "CHANGEME";
	
	/**
	 * Declaration order matches the order in which setAuditTrail audits the types.
	 */
	private enum LicenseType {
		MASTER,
		SITE,
		DIST,
		INGEST
	}
		
	private static String UI_PREFERENCE_PATH = "com.ericsson.cms.usagemonitor";
	
	private ScheduledExecutorService executor;
	
	private ISchedulerService<Void> scheduler;
	
	/**
	 * Parsed from "cms.usagemonitor.auditTime"; Integer.valueOf throws when the preference is
	 * missing or not numeric, so construction fails.
	 */
	private Integer scheduleTimer;
	
	/**
	 * Field initializers run before the constructor body and in declaration order, so the
	 * configuration service exists before preferences is read, and both exist before scheduleTimer
	 * is parsed.
	 */
	IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance(
            "cms/ConfigurationService/local",
            IConfigurationService.class);
	
	Map<String, String> preferences = configurationService.getProperties(UI_PREFERENCE_PATH);
	
	public LicenseAuditUsage() {
		scheduleTimer = Integer.valueOf(preferences.get("cms.usagemonitor.auditTime"));
	}

	@Override
	public String getServiceName() {
		return "licenseAuditUsage";
	}

	@Override
	public void start() {
		activate();
	}

	@Override
	public void stop() {		
	}
	
	private void activate() {
		
		// Created and started on each call of start, then given the audit task with 0 and the
		// configured timer value.
		scheduler = (ISchedulerService) new Scheduler("LicenseMonitor", 1, 1);
		
        scheduler.start();
        
        scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try{
					// Exceptions are caught and logged so the scheduled run never throws to the
					// scheduler.
					setAuditTrail();
				} catch(Exception e){
					logger.error(e);
				}
			}		
        }, 0L, scheduleTimer.intValue());
        
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {            
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("LicenseMonitor");
                t.setDaemon( true );
                return null;
            }
        }
        );
	}
	
	/**
	 * One audit per type in a fixed order, separated by one-second pauses, so the four rows get
	 * create dates at least a second apart.
	 */
	private void setAuditTrail() {		   
		LicenseUsageAudit masterProperty = audit(LicenseType.MASTER);
		save(masterProperty);
		sleep(1000);
		
		LicenseUsageAudit siteProperty = audit(LicenseType.SITE);
		save(siteProperty);
		sleep(1000);
		
		LicenseUsageAudit distProperty = audit(LicenseType.DIST);
		save(distProperty);
		sleep(1000);
		
		LicenseUsageAudit ingestProperty = audit(LicenseType.INGEST);
		save(ingestProperty);		
	}
	
	private void sleep(int millis){
		try{
			// An interrupt is logged and swallowed; Thread.sleep clears the interrupt flag when it
			// throws.
			Thread.sleep(millis);
		} catch(Exception e){
			logger.error(e);
		}
	}
		
	/**
	 * Each case saves its trail row inside audit, while the usage row is returned for the caller
	 * to save. The hash input is the plain count, a dash and the create date in milliseconds, so a
	 * count of 42 at 5000 ms hashes "42-5000". The same create date is stored on the usage row.
	 */
	private LicenseUsageAudit audit(LicenseType type){
		
		String encryptText = null;		
		LicenseUsageAudit property = new LicenseUsageAudit();		
		Date create_date = Calendar.getInstance().getTime();
		property.setCreateDate(create_date);
				
		LicenseAuditTrail auditTrail = new LicenseAuditTrail();
		
		String hash = null;
		
	    switch (type) {
		    case MASTER:
		    	property.setType(LICENSE_TYPE_MASTER);
		    	String master_usage = String.valueOf(LicenseMonitor.getInstance().getMasterTitleCount());
		    	encryptText = encrypt(master_usage);
		    	property.setUsage(encryptText);
		    	
		    	auditTrail.setType(LICENSE_TYPE_MASTER);
		    	hash = encryptSha1(master_usage + '-' + create_date.getTime());
		    	auditTrail.setHash(hash);
		    	
		    	saveAuditTrail(auditTrail);
		    	auditTrail = null;
		    	break;
		    case SITE:
		    	property.setType(LICENSE_TYPE_SITE);
		    	String site_usage = String.valueOf(LicenseMonitor.getInstance().getSiteTitleCount());
		    	encryptText = encrypt(site_usage);
		    	property.setUsage(encryptText);
		    	
		    	auditTrail.setType(LICENSE_TYPE_SITE);
		    	hash = encryptSha1(site_usage + '-' + create_date.getTime());
		    	auditTrail.setHash(hash);

		    	saveAuditTrail(auditTrail);
		    	auditTrail = null;
		    	break;
		    case DIST:
		    	property.setType(LICENSE_TYPE_DIST);
		    	String dist_usage = String.valueOf(LicenseMonitor.getInstance().getDistributionTitleCount());
		    	encryptText = encrypt(dist_usage);
		    	property.setUsage(encryptText);
		   
		    	auditTrail.setType(LICENSE_TYPE_DIST);
		    	hash = encryptSha1(dist_usage + '-' + create_date.getTime());
		    	auditTrail.setHash(hash);
		    	
		    	saveAuditTrail(auditTrail);
		    	auditTrail = null;
		    	break;
		    case INGEST:
		    	property.setType(LICENSE_TYPE_INGEST);
		    	String ingest_usage = String.valueOf(LicenseMonitor.getInstance().getIngestTitleCount());
		    	encryptText = encrypt(ingest_usage);
		    	property.setUsage(encryptText);
		    	
		    	auditTrail.setType(LICENSE_TYPE_INGEST);
		    	hash = encryptSha1(ingest_usage + '-' + create_date.getTime());
		    	auditTrail.setHash(hash);
		    	
		    	saveAuditTrail(auditTrail);
		    	auditTrail = null;
		    	break;
		    default:
		    	break;
	    }
	    	    	    
	    return property;
	}
	
	/**
	 * Hashes the UTF-8 bytes with SHA-1 and returns Base64 text; any failure is logged and null is
	 * returned.
	 */
	private String encryptSha1(String source) {
        
		try{
		     MessageDigest digest = null; 
		     digest = MessageDigest.getInstance("SHA-1");
		     digest.reset();
		     digest.update( source.getBytes("UTF-8"));
             return DatatypeConverter.printBase64Binary(digest.digest());
        }
		catch(Exception e){
        	logger.error(e);
        }
		
        return null;
	}
	
	
	/**
	 * DES-encrypts the text's bytes in the platform default charset with the class key and returns
	 * Base64 text. On failure it logs and returns null, so the usage is stored as null.
	 */
	private static String encrypt(String inputString)
	{
	  String s = null;
	  try
	  {
	    DESKeySpec dks = new DESKeySpec(key.getBytes());
	    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	    SecretKey desKey = skf.generateSecret(dks);
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init(Cipher.ENCRYPT_MODE, desKey);

	    byte[] textEncrypted = cipher.doFinal(inputString.getBytes());
	    s = DatatypeConverter.printBase64Binary(textEncrypted);
	  }
	  catch(Exception e)
	  {
		  logger.error(e);
	  }

	  return s;
	}
		
	/**
	 * Saved in the current Hibernate session under the transaction.
	 */
	@Override
    @Transactional
	public LicenseUsageAudit save(LicenseUsageAudit property) {	
		Session session = HibernateContext.getContext().getCurrentSession();
        session.saveOrUpdate(property);
		return property;
	}

	@Override
	@Transactional	
	public LicenseAuditTrail saveAuditTrail(LicenseAuditTrail property) {
		Session session = HibernateContext.getContext().getCurrentSession();
		   session.saveOrUpdate(property);
		return property;
	}
}
