/*
 * Declares the service that links users to partners: creating, reading and deleting partner-user
 * records, listing them by partner, user name, title or the current user, and listing the partners
 * a user belongs to, either all of them or only direct ones.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * The users of partners.
 */
public interface IPartnerUserManager extends Service {

	PartnerUser get(Long partnerUserId);

	PartnerUser create(PartnerUser partnerUser);

	boolean delete(Long partnerUserId);

	boolean deleteUserForChildrenOnly(Long parentPartnerUserId);

	PartnerUser getByPartnerAndUserName(Long partnerId, String userName);

	List<PartnerUser> getByPartner(Long partnerId);

	List<PartnerUser> getByUserName(String userName);

	List<PartnerUser> getByCurrentUser();

	List<Partner> getPartnersByUserName(String userName);

	List<Partner> getDirectPartnersByUserName(String userName);

	List<Partner> getPartnersByCurrentUser();

	List<Partner> getDirectPartnersByCurrentUser();

	/**
	 * Overloaded: this form checks the named user, and the form without arguments checks the
	 * current user.
	 */
	boolean isSelfPartnerUser(String userName);

	List<PartnerUser> getAllUsersAssociatedWithPartner( Long contextId);

	boolean isSelfPartnerUser();

	List<PartnerUser> getUsersByTitleId(Long titleId);

	List<PartnerUser> getSelfPartnerUsers();
}
