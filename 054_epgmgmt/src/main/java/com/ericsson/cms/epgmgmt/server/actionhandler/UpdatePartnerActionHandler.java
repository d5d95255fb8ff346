/*
 * Updates a stored partner from its UI form. It first reads the stored copy, checks name
 * uniqueness only when the name changes, then converts and saves the partner. It logs a status
 * line when the active flag changes, and whenever the saved partner is inactive it deactivates
 * each of its tasks through the task manager. Validation failures return their messages; any other
 * failure, including a missing partner, becomes a dispatch error with the localized update-failure
 * text.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.authorization.IAuthorizationService;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.i18n.EPGI18nMessageBundle;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.ValidationException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpdatePartnerActionHandler
	extends PartnerActionHandlerBase
	implements ActionHandler<UpdatePartnerAction, VoidResult> {

	private static Logger logger = LoggerFactory.getLogger(UpdatePartnerActionHandler.class);

	/**
	 * All three collaborators are set by the setters at the end of the class and are used without
	 * null checks.
	 */
	private IAuthorizationService authorizationServie;
	private ITaskManager taskManager;
	private EPGI18nMessageBundle messageBundle;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<UpdatePartnerAction> getActionType() {
		return UpdatePartnerAction.class;
	}

	@Override
	public VoidResult execute(UpdatePartnerAction action) throws DispatchException {
		try {
			// The stored partner is read before the update so its name and active flag can be
			// compared with the incoming ones. A partner that is no longer stored is not updated
			// and ends up as the generic update failure.
			Partner partnerInDb = getPartnerManager().getPartner(action.getPartner().getId());
			if (partnerInDb == null) {
				throw new IllegalArgumentException("Partner[" + action.getPartner().getId() + "] does not exist");
			}
			// Comparing with the stored name lets a partner keep its own name without tripping the
			// uniqueness check, which would otherwise find the partner itself. The stored name is
			// dereferenced directly, so a null stored name ends in the generic failure.
			if (!partnerInDb.getName().equals(action.getPartner().getName())) {
				checkNameUnique(action.getPartner());
			}
			Partner p = PartnerUtil.convert(action.getPartner());
			getPartnerManager().update(p);
			// The stored flag is compared with the converted one, so a status line is logged only
			// when the two differ.
			if (partnerInDb.isActive() != p.isActive()) {
				logger.info(createProviderStatusLog(p));
			}
			// This runs on every save of an inactive partner, not only when the flag has just been
			// switched off.
			if (!p.isActive()) {
				disableTasks(p);
			}
		} catch (DataValidationException e) {
			logger.error("error", e);
			throw new ValidationException(e.getValidationMessages());
		} catch (Exception e) {
			logger.error("error", e);
			// The original exception is only logged here; the dispatch error carries just the
			// localized message.
			throw new DispatchException(messageBundle.getMessage("partner.update.fail"));
		}
		return new VoidResult();
	}

	/**
	 * Checks that no other partner already uses the given partner's name.
	 * 
	 * @throws DataValidationException
	 * 
	 */
	private void checkNameUnique(UIPartner partner) throws DataValidationException {
		// Any partner found under the name counts as a duplicate. Since the caller checks only
		// when the name changes, a match is always some other partner. The message includes that
		// partner's localized type label and the requested name.
		Partner partnerByName = getPartnerManager().getPartnerByName(partner.getName());
		if (partnerByName != null) {
			PartnerTypeEnum partnerType = partnerByName.getPartnerType();
			String partnerLabel = messageBundle.getLocalizedMessage(
				partnerType.getLocalizeKey(),
				partnerType.toString());
			throw new DataValidationException(messageBundle.getMessage(
				"partner.error.name.duplicated",
				partnerLabel,
				partner.getName()));
		}
	}

	/**
	 * This is called only after the active flag changed, so the earlier state is written as the
	 * opposite of the new one. For example, active true gives "from Inactive to Active". The
	 * timestamp includes milliseconds.
	 */
	private String createProviderStatusLog(Partner partner) {
		StringBuilder sb = new StringBuilder();
		Date currentTime = new java.util.Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		sb.append(df.format(currentTime) + " ");
		sb.append("User: " + authorizationServie.getUsername() + " update epg partner: ");
		sb.append(partner.getName() + " from " + (partner.isActive() ? "Inactive" : "Active"));
		sb.append(" to " + (partner.isActive() ? "Active" : "Inactive"));
		return sb.toString();
	}

	private void disableTasks(Partner partner) {
		// Each task gets partner.isActive(), which is false on the only call path, so every task
		// is deactivated. A null list is skipped.
		List<Task> l = taskManager.getTasksForPartner(partner.getId());
		if (l != null) {
			for (Task t : l) {
				taskManager.activateTask(t.getId(), partner.isActive());
			}
		}
	}

	/**
	 * @param authorizationServie the authorizationServie to set
	 */
	@Autowired
	public void setAuthorizationServie(IAuthorizationService authorizationServie) {
		this.authorizationServie = authorizationServie;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	/**
	 * @param messageBundle the messageBundle to set
	 */
	@Autowired
	public void setMessageBundle(EPGI18nMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}
}
