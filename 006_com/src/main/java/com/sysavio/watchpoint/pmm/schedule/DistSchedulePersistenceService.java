/*
 * Persists distribution schedules and keeps one scheduler job per schedule in step with the
 * schedule's date. save validates the context partner, the optional source partner and the pitch
 * date, throwing all problems together before anything is written; it then saves and either
 * creates an ON_DATE job whose callback is DistScheduleSchedulerCallback or reschedules the
 * existing job when its date or time changed. Jobs are found by the entity type
 * "DistributionSchedule" plus the schedule id, and deletes remove that job before the entity.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DistSchedulePersistenceService  extends AssetListPersistenceService<DistributionSchedule> implements IDistSchedulePersistenceService {

	private static final String ENTITY_TYPE = "DistributionSchedule";
	private static final String JOB_NAME_PREFIX = "Job for Distribution Schedule: ";
	private static final String JOB_ASSOCIATION_PREFIX = "Distribution Schedule: ";
	
	/**
	 * Shared across threads; every use goes through format(), which locks on the instance. Their
	 * output strings are also what isDifferent compares against the stored rule parameters.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat timeFormat = new SimpleDateFormat("h:mm a");

	public DistSchedulePersistenceService() {
		super("DistSchedule Persistence");
	}

	@Transactional
	@Override
	public DistributionSchedule save(DistributionSchedule ds) throws ValidationException {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		// The context id is required, and the partner it resolves to must be of type DISTRIBUTION.
		if(ds.getContextID() == null)
			messages.add(ValidationErrors.CONTEXTID_REQUIRED.getValidationMessage());
		else {
			Partner p = partnerManager.getPartnerByContextId(ds.getContextID());
			if((p == null) || (p.getType() != PartnerType.DISTRIBUTION)){
				messages.add(ValidationErrors.NODISTPARTNER.getValidationMessage(ds.getContextID().toString()));
			}
		}
		if(ds.getSourcePartnerID() != null) {
			Partner p = null;
			// Any exception from the lookup leaves p null, so it is reported the same way as an
			// unknown or non-SOURCE partner; a null source partner id skips this check.
			try {
				p = partnerManager.getPartner(ds.getSourcePartnerID());
			}catch (Exception e) {}
			if((p == null) || (p.getType() != PartnerType.SOURCE)){
				messages.add(ValidationErrors.NOSRCPARTNER.getValidationMessage(ds.getSourcePartnerID().toString()));
			}
		}
		if(ds.getPitchDate() == null){
			messages.add(ValidationErrors.PITCHDATE_REQUIRED.getValidationMessage());
		} else if(ds.getPitchDate().before(new Date())){
			messages.add(ValidationErrors.PITCHDATE_PAST.getValidationMessage());
		}
		
		// Every message gathered above is thrown together, so the caller sees all failures at once
		// and nothing is saved or scheduled.
		if(!messages.isEmpty())
			throw new ValidationException(messages);
		
		// Taken from the incoming entity before saving, so an entity without an id counts as a
		// create.
		boolean create = (ds.getId() == null);
		//Save the dist schedule
		DistributionSchedule savedDS = super.save(ds);
		List<Job> jobs = getScheduler().getJobsByAssociatedEntity(ENTITY_TYPE, ds.getId());
		// A new job is also made for an existing schedule that has no job, so a lost job is
		// recreated on the next save.
		if(create || (jobs == null) || jobs.isEmpty()){
			//Create a schedule for this distribution schedule
			Job job = new Job();
			job.setRule(getScheduleRule(savedDS.getDate()));
			job.setAssociatedEntityType(ENTITY_TYPE);
			Set<Long> entities = new HashSet<Long>();
			entities.add(savedDS.getId());
			job.setAssociatedEntities(entities);
			job.setName(JOB_NAME_PREFIX + savedDS.getId());
			job.setAssociationDescription(JOB_ASSOCIATION_PREFIX + savedDS.getId());
			job.setCallbackClass(DistScheduleSchedulerCallback.class);
			getScheduler().schedule(job);
		} else {
			Job job = jobs.get(0);
			// The job is detached from the session before its rule is replaced, so the change is
			// not written back by the session itself; schedule() is the path that stores it.
			getSession().evict(job);
			// Only a change in the formatted date or time triggers a reschedule. Example: moving
			// from 3:00 PM to 3:30 PM changes parameter 2 and reschedules; a change of seconds
			// alone formats the same and does not.
			if(isDifferent(job.getRule(), savedDS.getDate())){
				job.setRule(getScheduleRule(savedDS.getDate()));
				getScheduler().schedule(job);
			}
		}
		return savedDS;
	}

	@Transactional
	public void changeStatus(long id, ScheduleStatus status) {
		if(status == null)
			throw new RuntimeException("Cannot set the status to null");
		DistributionSchedule ds = get(id);
		if(ds == null)
			throw new RuntimeException("No distribution schedule exists for id: " + id);
		ds.setStatus(status);
		super.save(ds);
	}
	
	@Transactional
	@Override
	public void delete(DistributionSchedule entity) {
		// The job is removed first, looked up by the entity's id.
		deleteJobFor(entity.getId());
		super.delete(entity);
	}

	@Transactional
	@Override
	public void delete(Serializable id) {
		// The id is cast to Long, so an id of another type throws ClassCastException.
		deleteJobFor((Long) id);
		super.delete(id);
	}

	/**
	 * An ON_DATE rule with equal start and end date. Parameter order 1 holds the day as yyyy-MM-dd
	 * and order 2 the time as "h:mm a", for example "2:05 PM".
	 */
	private ScheduleRule getScheduleRule(Date date){
		ScheduleRule rule = new ScheduleRule();
		
		rule.setType(ScheduleRuleType.ON_DATE);
		rule.setStartDate(date);
		rule.setEndDate(date);

		//Set the date and time as params
		List<ScheduleRuleParameter> scheduleRuleParams = new ArrayList<ScheduleRuleParameter>();
		rule.setParams(scheduleRuleParams);
		ScheduleRuleParameter ruleParamDate = new ScheduleRuleParameter();
		ruleParamDate.setOrder(1);
		ruleParamDate.setValue(format(dateFormat, date));
		scheduleRuleParams.add(ruleParamDate);
		
		ScheduleRuleParameter ruleParamTime = new ScheduleRuleParameter();
		ruleParamTime.setOrder(2);
		ruleParamTime.setValue(format(timeFormat, date));
		scheduleRuleParams.add(ruleParamTime);
		return rule;
	}
	
	private boolean isDifferent(ScheduleRule rule, Date date){
		// getParam(1) and getParam(2) refer to the orders set in getScheduleRule.
		return (!rule.getParam(1).getValue().equals(format(dateFormat, date)) || !rule.getParam(2).getValue().equals(format(timeFormat, date)));
	}

	private static String format(DateFormat format, Date date){
		// SimpleDateFormat is not thread-safe, so each shared format is locked while in use.
		synchronized(format){
			return format.format(date);
		}
	}

	private void deleteJobFor(long id){
		// Only the first job found for the schedule is deleted.
		List<Job> jobs = getScheduler().getJobsByAssociatedEntity(ENTITY_TYPE, id);
		if(jobs != null && !jobs.isEmpty()){
			getScheduler().delete(jobs.get(0).getId());
		}
	}

	private IScheduler getScheduler(){
		// Looked up again on every call.
		return InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
	}
}
