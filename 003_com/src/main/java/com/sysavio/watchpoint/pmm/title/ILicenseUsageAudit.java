/*
 * Saves a licence usage record or an audit trail record, each method returning an object of the
 * type it is given.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.LicenseAuditTrail;
import com.sysavio.watchpoint.pmm.entities.LicenseUsageAudit;
import com.sysavio.workflow.core.service.Service;

/**
 * The audit of licence usage.
 */
public interface ILicenseUsageAudit extends Service {

	LicenseUsageAudit save(LicenseUsageAudit property);

	LicenseAuditTrail saveAuditTrail(LicenseAuditTrail property);
}
