/*
 * Resolves the partner ids in a `GroupDto` to provider and publisher entities through the partner
 * manager. It also works out which currently associated partners are absent from the DTO and so
 * should be removed. Null id lists yield empty results. Every lookup passes through
 * `Validate.notNull`, so an unknown id throws IllegalArgumentException naming it and aborts the
 * call. `setPartnerManager` must be called before any lookup.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class PartnerFilter {


    private IPartnerManager partnerManager;

    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    /**
     * Returns publishers in the DTO's id order. For example, ids [3, 7] give two publishers, 3
     * then 7.
     */
    public List<Publisher> associatePublisherEntities(GroupDto group) {

        List<Publisher> vPublishers = new ArrayList<Publisher>();

        if (group.getPublishers() == null) {
            return vPublishers;
        }
        
        List<Long> publishersToBeAdded = group.getPublishers().getPublisher();
        if (publishersToBeAdded != null && (publishersToBeAdded.size() > 0)) {
            Publisher vPublisher;
            for (Long publisherId : publishersToBeAdded) {
                vPublisher = partnerManager.getPublisher(publisherId);
                Validate.notNull(vPublisher, String.format(
                        "No epg receiver exists with id '%d'.",
                        publisherId));
                vPublishers.add(vPublisher);
            }
        }

        return vPublishers;
    }

    private boolean publisherIsNull(GroupDto group) {
        return group.getPublishers() == null || group.getPublishers().getPublisher() == null;
    }

    /**
     * Returns ids of associated publishers that the DTO no longer lists. For example, associated
     * 1, 2 and 5 against a DTO list of [2] gives [1, 5]. A null DTO list removes nothing, while an
     * empty one removes all.
     */
    public List<Long> disassociatePublishers(GroupDto group, List<Publisher> associatedPublishers) {

        List<Long> nRemovePublishers = new ArrayList<Long>();

        if (publisherIsNull(group)) {
            return nRemovePublishers;
        }

        if (associatedPublishers != null && (associatedPublishers.size() > 0)) {
            for (Publisher pub : associatedPublishers) {
                long publisherId = pub.getId();
                // The `long` is boxed to `Long`, so `contains` compares ids by value.
                if (!group.getPublishers().getPublisher().contains(publisherId)) {
                    nRemovePublishers.add(publisherId);
                }
            }
        }

        return nRemovePublishers;
    }

    /**
     * Same lookup as for publishers, but the results are typed as `Partner`.
     */
    public List<Partner> associateProviderEntities(GroupDto group) {

        List<Partner> vProviders = new ArrayList<Partner>();
        
        if (group.getProviders() == null) {
            return vProviders;
            
        }
        
        List<Long> providersToBeAdded = group.getProviders().getProvider();
        if (providersToBeAdded != null && (providersToBeAdded.size() > 0)) {
            Provider vProvider;
            for (Long providerId : providersToBeAdded) {
                vProvider = partnerManager.getProvider(providerId);
                Validate.notNull(vProvider, String.format(
                        "No epg provider exists with id '%d'.",
                        providerId));
                vProviders.add(vProvider);
            }
        }

        return vProviders;
    }

    /**
     * Mirrors `disassociatePublishers`: a null provider list in the DTO yields nothing to remove.
     */
    public List<Long> disassociateProviders(GroupDto group, List<Provider> associatedProviders){
     
        List<Long> vRemoveProviders = new ArrayList<Long>();

        if (group.getProviders() == null || (group.getProviders().getProvider() == null)) {
            return vRemoveProviders;
        }

        if (associatedProviders != null && (associatedProviders.size() > 0)) {
            for (Provider pro : associatedProviders) {
                long providerId = pro.getId();
                if (!group.getProviders().getProvider().contains(providerId)) {
                    vRemoveProviders.add(providerId);
                }
            }
        }

        return vRemoveProviders;
    }
    
    
    
    /**
     * Resolves every provider id in the DTO and throws on the first unknown one.
     */
    public List<Partner> findExistedProviders(GroupDto group) {
        List<Partner> vProviders = new ArrayList<Partner>();
        
        if (group.getProviders() == null || (group.getProviders().getProvider() == null)) {
            return vProviders;
        }
        
                Provider vProvider;
                for(Long providerId : group.getProviders().getProvider()){
                  vProvider = partnerManager.getProvider(providerId);
                  Validate.notNull(vProvider, String.format("No epg provider exists with id '%d'.", providerId)); 
                  vProviders.add(vProvider);
                } 
        
        return vProviders;
     }
    
    /**
     * Resolves every publisher id in the DTO and throws on the first unknown one.
     */
    public List<Publisher> findExistedPublishers(GroupDto group) {
        List<Publisher> vPublishers = new ArrayList<Publisher>();
        
        if (group.getPublishers() == null || (group.getPublishers().getPublisher() == null)) {
            return vPublishers;
        }
                Publisher vPublisher;
                for(Long publisherId : group.getPublishers().getPublisher()){
                  vPublisher = partnerManager.getPublisher(publisherId);
                  Validate.notNull(vPublisher, String.format("No epg receiver exists with id '%d'.", publisherId)); 
                  vPublishers.add(vPublisher);
                } 
        
        return vPublishers;
    }
}
