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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scheduler callback that sends e-mail notifications about licenses, deals
 * and contracts that are about to expire.
 */
public class CMEmailNotificationSchedulerCallback implements
        ISchedulerCallback {

    private static final Log logger = LogFactory
            .getLog(CMEmailNotificationSchedulerCallback.class);

    private IDealManager dealManager = (IDealManager) InjectionUtil
            .injectInstance("cms/DealManager/local", IDealManager.class);

    private IContractManager contractManager = (IContractManager) InjectionUtil
            .injectInstance("cms/ContractManager/local",
                    IContractManager.class);

    private ICopyrightHolderManager copyrightHolderManager = (ICopyrightHolderManager) InjectionUtil
            .injectInstance("cms/CopyrightHolderManager/local",
                    ICopyrightHolderManager.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.scheduler.ISchedulerCallback#performAction(long,
     * java.lang.String, java.util.Set, java.lang.String, java.util.Date,
     * java.util.Date,
     * com.ericsson.cms.scheduler.IRecoveryService)
     */
    public void performAction(long jobId, String associatedEntityType,
            Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs) {

        logger.info("CMS-ContractManager==> Starting Execution Email notification job ");

        try {

            Set<String> recipients = new HashSet<String>();
            String body = new String();
            String dealName = new String();
            Set<String> licenseNames = new HashSet<String>();

            // Rows are grouped by getTopName(); a new name flushes the mail built so far, so each
            // top-level entity gets exactly one mail only if the manager returns rows ordered by
            // that name.
            for (ExpiringDetail detail : this.dealManager
                    .getAllDealsWithExpiringLicenses()) {

                // The name starts as an empty string, so the first row always opens a new body;
                // nothing is sent before it because recipients is still empty.
                if (!dealName.equals(detail.getTopName())) {

                    // Recipients from one group must not leak into the next, hence the
                    // send-then-clear before the body is reset.
                    if (!recipients.isEmpty()){
                    	MailUtil.sendMail("Licenses about to expire!", body, recipients);
                        recipients.clear();
                    }

                    /* Assing the new deal name to dealName variable. */
                    dealName = detail.getTopName();

                    /* Cerate the content of email with new deal */
                    body = "The following licenses, under the deal (";
                    body += dealName + ") are about to expire:\n";

                }

                /*
                 * Create the content of e-mail body with all licenses under the
                 * deal.
                 */
                String licenseName = detail.getNextName();
                // licenseNames is never cleared between deals, so a license name already listed
                // under an earlier deal is left out of every later deal's body.
                if (!licenseNames.contains(licenseName)) {
                    body += licenseName + " expires on "
                            + detail.getExpiryDate() + "\n";
                    licenseNames.add(licenseName);
                }

                /* Collect the recipient e-mail of this entry */
                recipients.add(detail.getEmail());

            }

            /*
             * Verify if the last email was send.
             */
            if (!recipients.isEmpty()){
            	MailUtil.sendMail("Licenses about to expire!", body, recipients);
                recipients.clear();
            }

            // recipients was cleared by the flush above, but body still holds the last license
            // text until the first contract row overwrites it.
            String contractName = new String();
            Set<String> dealNames = new HashSet<String>();

            // Same grouping rules as the license pass: rows must arrive sorted by contract name,
            // and dealNames is kept across contracts.
            for (ExpiringDetail detail : this.contractManager
                    .getAllContractsWithExpiringDeals()) {

                if (!contractName.equals(detail.getTopName())) {

                    if (!recipients.isEmpty()){
                    	MailUtil.sendMail("Deals about to expire!", body, recipients);
                        recipients.clear();
                    }

                    /* Assing the new contract name to contractName variable. */
                    contractName = detail.getTopName();

                    /* Cerate the content of email with new contract */
                    body = "The following deals, under the contract (";
                    body += contractName + ") are about to expire:\n";

                }

                /*
                 * Create the content of e-mail body with all deals under the
                 * contract.
                 */
                String deal = detail.getNextName();
                if (!dealNames.contains(deal)) {
                    body += deal + " expires on " + detail.getExpiryDate()
                            + "\n";
                    dealNames.add(deal);
                }

                /* Collect the recipient e-mail of this entry */
                recipients.add(detail.getEmail());

            }

            /*
             * Verify if the last email was send.
             */
            if (!recipients.isEmpty()){
            	MailUtil.sendMail("Deals about to expire!", body, recipients);
                recipients.clear();
            }

            String copyrightHolderName = new String();
            Set<String> contractNames = new HashSet<String>();

            for (ExpiringDetail detail : this.copyrightHolderManager
                    .getAllCopyrightHoldersWithExpiringContracts()) {

                if (!copyrightHolderName.equals(detail.getTopName())) {

                    if (!recipients.isEmpty()){
                    	MailUtil.sendMail("Contracts about to expire!", body, recipients);
                        recipients.clear();
                    }

                    /* Assing the new copyright holder name to copyrightHolderName variable. */
                    copyrightHolderName = detail.getTopName();

                    /* Cerate the content of email with new copyright holder */
                    body = "The following contracts, under the Copyright Holder (";
                    body += copyrightHolderName + ") are about to expire:\n";

                }

                /*
                 * Create the content of e-mail body with all contracts under the
                 * copyright holder.
                 */
                String contract = detail.getNextName();
                if (!contractNames.contains(contract)) {
                    body += contract + " expires on " + detail.getExpiryDate()
                            + "\n";
                    contractNames.add(contract);
                }

                /* Collect the recipient e-mail of this entry */
                recipients.add(detail.getEmail());

            }

            /*
             * Verify if the last email was send.
             */
            if (!recipients.isEmpty()){
            	MailUtil.sendMail("Contracts about to expire!", body, recipients);
                recipients.clear();
            }

            logger.info("CMS-ContractManager==> Finishing Execution Email notification job ");
            // markDone is reached only when all three passes finish; an exception in any mail or
            // query skips it, and mails already sent in earlier groups stay sent.
            rs.markDone();

        } catch (Exception e) {
            // Failures are logged at info level and swallowed, so the scheduler sees a normal
            // return.
            logger.info("CMS-ContractManager==> ERROR during execution of Email notification job : "
                    + e);
            e.printStackTrace();
        }
    }
}
