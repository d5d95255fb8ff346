/*
 * Implements the partner-user interface as a stateless session bean. Every method except start and
 * stop, getServiceName included, forwards to the PartnerUserManager obtained through
 * TitleServices.registered. The bean keeps no reference of its own: the target is looked up again
 * on each call, so a call reaches whatever instance is registered at that moment.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.title.TitleServices;

import java.util.List;

import javax.ejb.Stateless;

/**
 * The partner-user bean (cms/PartnerUserManager/local, and PartnerServices/PartnerUserManager of the
 * Sites screens and the barker validator): hands each call to the partner-user manager that
 * TitleActivator registered in the service registry when the title services started. Starting and
 * stopping that service stays with the activator.
 */
@Stateless(name = "PartnerUserManager", mappedName = "PartnerServices/PartnerUserManager")
public class PartnerUserManagerProxy implements IPartnerUserManager {

    /**
     * The target is looked up on each call rather than kept in a field, so no bean instance
     * carries a manager reference from one call to the next.
     */
    private static IPartnerUserManager target() {
        return TitleServices.registered(PartnerUserManager.class, "partner-user manager");
    }

    /**
     * Returns the target's name rather than one of its own, so the bean answers with the
     * registered manager's service name.
     */
    public String getServiceName() {
        return target().getServiceName();
    }

    /**
     * Empty, so calling start or stop on the bean never reaches the registered manager.
     */
    public void start() {
    }

    public void stop() {
    }

    /**
     * Each forwarding method passes its arguments unchanged and returns the target's result as is,
     * nulls included.
     */
    public PartnerUser get(Long partnerUserId) {
        return target().get(partnerUserId);
    }

    public PartnerUser create(PartnerUser partnerUser) {
        return target().create(partnerUser);
    }

    public boolean delete(Long partnerUserId) {
        return target().delete(partnerUserId);
    }

    public boolean deleteUserForChildrenOnly(Long parentPartnerUserId) {
        return target().deleteUserForChildrenOnly(parentPartnerUserId);
    }

    public PartnerUser getByPartnerAndUserName(Long partnerId, String userName) {
        return target().getByPartnerAndUserName(partnerId, userName);
    }

    public List<PartnerUser> getByPartner(Long partnerId) {
        return target().getByPartner(partnerId);
    }

    public List<PartnerUser> getByUserName(String userName) {
        return target().getByUserName(userName);
    }

    public List<PartnerUser> getByCurrentUser() {
        return target().getByCurrentUser();
    }

    public List<Partner> getPartnersByUserName(String userName) {
        return target().getPartnersByUserName(userName);
    }

    public List<Partner> getDirectPartnersByUserName(String userName) {
        return target().getDirectPartnersByUserName(userName);
    }

    public List<Partner> getPartnersByCurrentUser() {
        return target().getPartnersByCurrentUser();
    }

    public List<Partner> getDirectPartnersByCurrentUser() {
        return target().getDirectPartnersByCurrentUser();
    }

    /**
     * The two isSelfPartnerUser overloads are forwarded separately; the one further down checks
     * the current user.
     */
    public boolean isSelfPartnerUser(String userName) {
        return target().isSelfPartnerUser(userName);
    }

    public List<PartnerUser> getAllUsersAssociatedWithPartner(Long contextId) {
        return target().getAllUsersAssociatedWithPartner(contextId);
    }

    public boolean isSelfPartnerUser() {
        return target().isSelfPartnerUser();
    }

    public List<PartnerUser> getUsersByTitleId(Long titleId) {
        return target().getUsersByTitleId(titleId);
    }

    public List<PartnerUser> getSelfPartnerUsers() {
        return target().getSelfPartnerUsers();
    }
}
