/*
 * Converts partners between entity and UI models. Provider partners become provider objects, and
 * all others become publishers. It also gathers partner ids from tasks and collects alert email
 * addresses. It reloads provider and publisher entities through IPartnerManager for a list of UI
 * objects. The expired-data-day value travels as a partner setting on the entity and as a string
 * on the UI side.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.model.util.MailUtil;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerSettingEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PartnerUtil {
    private PartnerUtil() {
    }

    public static List<UIPartner> convertEntityList(List<? extends Partner> partners) {
        List<UIPartner> result = new ArrayList<UIPartner>();

        // Output order matches the input. A null element yields a null entry.
        for (Partner p : partners) {
            result.add(convertEntity(p));

        }
        return result;
    }

    public static UIPartner convertEntity(Partner partner) {
        if (partner == null) {
            return null;
        }

        // Any partner type other than Provider produces a UIPublisher.
        UIPartner p = (partner.getPartnerType() == PartnerTypeEnum.Provider) ? new UIProvider() : new UIPublisher();

        p.setId(partner.getId());
        p.setUuid(partner.getUuid());
        p.setName(partner.getName());
        p.setEmail(partner.getEmail());
        p.setContact(partner.getContact());
        p.setActive(partner.isActive());
        p.setAlert(partner.isAlert());
        Object expiredDay = partner.getSettingValue(PartnerSettingEnum.ProviderExpiredDataDay.toString());
        // The setting value is stored as an Object and exposed to the UI as its string form, or
        // null when the setting is absent.
        p.setExpiredDataDay(expiredDay != null ? expiredDay.toString() : null);
        return p;
    }

    public static Partner convert(UIPartner partner) {
        if (partner == null) {
            return null;
        }
        // Mirrors convertEntity: only PartnerType.Provider gives a Provider entity, and everything
        // else becomes a Publisher.
        Partner p = (partner.getPartnerType() == PartnerType.Provider) ? new Provider() : new Publisher();
        p.setContact(partner.getContact());
        p.setEmail(partner.getEmail());
        p.setName(partner.getName());
        p.setActive(partner.isActive());
        p.setAlert(partner.isAlert());
        p.addSetting(PartnerSettingEnum.ProviderExpiredDataDay.toString(), partner.getExpiredDataDay());
        p.setUuid(partner.getUuid());

        // Ids of zero or below are not copied, so a partner that does not exist yet keeps the
        // entity's default id.
        if (partner.getId() > 0) {
            p.setId(partner.getId());
        }

        return p;
    }

    public static List<Long> getPartnerIds(List<UITask> tasks) {
        List<Long> partnerIds = new ArrayList<Long>();
        // One id per task, in task order, duplicates kept.
        for (UITask task : tasks) {
            partnerIds.add(Long.valueOf(task.getPartnerId()));
        }
        return partnerIds;
    }

    public static Set<String> getMailsAddress(List<Partner> partners) {
        Set<String> mails = new HashSet<String>();
        for (Partner partner : partners) {
            // Only partners with alerts enabled contribute. The set removes addresses shared by
            // several partners.
            if (partner.isAlert()) {
                mails.addAll(MailUtil.extractEmailAddress(partner.getEmail()));
            }
        }
        return mails;
    }

    public static UIPublisher createPublisher(Partner publisher) {
        UIPublisher uiPublisher = new UIPublisher();
        uiPublisher.setId(publisher.getId());
        uiPublisher.setUuid(publisher.getUuid());
        uiPublisher.setName(publisher.getName());
        uiPublisher.setContact(publisher.getContact());
        uiPublisher.setEmail(publisher.getEmail());
        return uiPublisher;
    }

    public static List<Partner> getProviderList(List<UIProvider> uiProviders, IPartnerManager partnerManager) {
        List<Partner> providers = new ArrayList<Partner>();
        for (UIProvider uiProvider : uiProviders) {
            // Each UI provider triggers its own lookup by id, and the result is added as returned,
            // whatever the manager gives back.
            Provider provider = partnerManager.getProvider(uiProvider.getId());
            providers.add(provider);
        }
        return providers;
    }
    
    public static List<Partner> getPublisherList(List<UIPublisher> uiPublishers, IPartnerManager partnerManager) {
        List<Partner> publishers = new ArrayList<Partner>();
        for (UIPublisher uiPublisher : uiPublishers) {
            Publisher publisher = partnerManager.getPublisher(uiPublisher.getId());
            publishers.add(publisher);
        }
        return publishers;
    }
}
