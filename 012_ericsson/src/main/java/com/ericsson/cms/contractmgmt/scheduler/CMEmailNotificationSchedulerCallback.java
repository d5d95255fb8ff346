package com.ericsson.cms.contractmgmt.scheduler;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents Contract Manager scheduler implementation on email notifications feature.
 * 
 */

public class CMEmailNotificationSchedulerCallback implements ISchedulerCallback {
    
    private static final Log logger = LogFactory.getLog(CMEmailNotificationSchedulerCallback.class);
    private IDealManager dealManager;
    private IContractManager contractManager;
    private ICopyrightHolderManager copyrightHolderManager;
    
    public CMEmailNotificationSchedulerCallback() {
        // All three manager lookups happen at construction, so a failed lookup is not caught by
        // performAction's handler.
        dealManager = InjectionUtil.<IDealManager>injectInstance("cms/DealManager/local", IDealManager.class);
        contractManager = InjectionUtil.<IContractManager>injectInstance("cms/ContractManager/local", IContractManager.class);
        copyrightHolderManager = InjectionUtil.<ICopyrightHolderManager>injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
    }
    
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs) {
        logger.info("CMS-ContractManager==> Starting Execution Email notification job ");
        try{
            
            Set<String> recipients = new HashSet<String>();
            String body = new String();
            
            String dealName = new String();
            Set<String> licenseNames = new HashSet<String>();
            // Grouping assumes rows with the same top name arrive next to each other. A top name
            // that reappears after a different one starts a second message for it.
            for (ExpiringDetail expiring : dealManager.getAllDealsWithExpiringLicenses()) {
                if (!dealName.equals(expiring.getTopName())){
                    //send email
                    if (!recipients.isEmpty()){
                        MailUtil.sendMail("Licenses about to expire!",body,recipients);
                        recipients.clear();
                    }
                    dealName = expiring.getTopName();
                    body = "The following licenses, under the deal (";
                    body = body + dealName + ") are about to expire:\n";
                }
                String licenseName = expiring.getNextName();
                // licenseNames lives for the whole pass and is never cleared, so a name is written
                // into a body at most once per pass, even when several rows repeat it with
                // different emails.
                if (!licenseNames.contains(licenseName)) {
                    body = body + licenseName + " expires on " + expiring.getExpiryDate() + "\n";
                    licenseNames.add(licenseName);
                }
                // Every row adds its email, so one message reaches all contacts of the group's
                // rows, and the set drops repeats.
                recipients.add(expiring.getEmail());
            }
            // Sends the last group, which no later change of top name would trigger.
            if (!recipients.isEmpty()){
                MailUtil.sendMail("Licenses about to expire!",body,recipients);
                recipients.clear();
            }
            
            String contractName = new String();
            Set<String> dealNames = new HashSet<String>();
            // Same grouping as the license pass. body still holds the last license text, but it is
            // replaced when the first contract group opens.
            for (ExpiringDetail expiring : contractManager.getAllContractsWithExpiringDeals()) {
                if (!contractName.equals(expiring.getTopName())){
                    //send email
                    if (!recipients.isEmpty()){
                        MailUtil.sendMail("Deals about to expire!",body,recipients);
                        recipients.clear();
                    }
                    contractName = expiring.getTopName();
                    body = "The following deals, under the contract (";
                    body = body + contractName + ") are about to expire:\n";
                }
                String dn = expiring.getNextName();
                if (!dealNames.contains(dn)) {
                    body = body + dn + " expires on " + expiring.getExpiryDate() + "\n";
                    dealNames.add(dn);
                }
                recipients.add(expiring.getEmail());
            }
            if (!recipients.isEmpty()){
                MailUtil.sendMail("Deals about to expire!",body,recipients);
                recipients.clear();
            }
            
            String copyrightHolderName = new String();
            Set<String> contractNames = new HashSet<String>();
            for (ExpiringDetail expiring : copyrightHolderManager.getAllCopyrightHoldersWithExpiringContracts()) {
                if (!copyrightHolderName.equals(expiring.getTopName())){
                    //send email
                    if (!recipients.isEmpty()){
                        MailUtil.sendMail("Contracts about to expire!",body,recipients);
                        recipients.clear();
                    }
                    copyrightHolderName = expiring.getTopName();
                    body = "The following contracts, under the Copyright Holder (";
                    body = body + copyrightHolderName + ") are about to expire:\n";
                }
                String cn = expiring.getNextName();
                if (!contractNames.contains(cn)) {
                    body = body + cn + " expires on " + expiring.getExpiryDate() + "\n";
                    contractNames.add(cn);
                }
                recipients.add(expiring.getEmail());
            }
            if (!recipients.isEmpty()){
                MailUtil.sendMail("Contracts about to expire!",body,recipients);
                recipients.clear();
            } 
            
            logger.info("CMS-ContractManager==> Finishing Execution Email notification job ");
            // Reached only if all three passes completed without throwing.
            markCompleted(rs);
        }catch(Exception e){
            // Logged at info level only. A failed send here stops the remaining passes and leaves
            // the job unmarked.
            logger.info("CMS-ContractManager==> ERROR during execution of Email notification job.", e);
        }
        
    }
    
    /**
     * Marks the job as completed. This is done in a different transaction so completion of mails is
     * not rolled back in case the mark fails.
     * 
     * @param recoveryService
     */
    private void markCompleted(IRecoveryService recoveryService) {
        // tm stays null if the lookup fails, so the rollback in the catch then throws, and the
        // inner catch handles that.
        TransactionManager tm = null;
        try {
            InitialContext ctx = new InitialContext();
            tm = (TransactionManager) ctx.lookup("java:/TransactionManager");
            tm.begin();
            // markDone is committed alone, so a failure here cannot undo mails already sent.
            recoveryService.markDone();
            tm.commit();
        } catch (Exception e) {
            // The failure is not rethrown, so performAction returns normally, though the job stays
            // unmarked.
            logger.warn("Could not mark the transaction completed, even though email notifications were sent.");
            try {
                tm.rollback();
            } catch (Exception e2) {
                logger.error("Could not rollback transaction: ", e2);
            }
        }
    }
    
}
