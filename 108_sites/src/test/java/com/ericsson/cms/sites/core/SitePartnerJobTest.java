/*
 * Checks SitePartnerManager with Mockito mocks. The partner management mock is registered in the
 * default ServiceRegistry, and the site manager mock is written into the bean's private
 * siteManager field. A partner created for site 5 is captured and checked for name, type and
 * contact. The captured Partner is then served back by getPartnerByName to check that get(5) maps
 * it into a SitePartner. For site 6 the mock's getSite answers null, and the bean must throw
 * before looking up any partner.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * The site partner: the site manager's partner bean keeps a distribution partner named
 * SITE_&lt;site id&gt; in the title services' partner management (service registry), with the
 * site's provider id, lookup key and contact, and reads it back by site; an unknown site is
 * refused.
 */
public class SitePartnerJobTest {

    @Test
    public void aSitesPartnerIsKeptUnderItsSiteId() throws Exception {
        IPartnerManagement partners = mock(IPartnerManagement.class);
        // Registered before the bean is built or called, under the name partnerManagement.
        ServiceRegistry.getDefault().register("partnerManagement", partners);
        SitePartnerManager bean = new SitePartnerManager();
        ISiteManager sites = mock(ISiteManager.class);
        DistributionSite site = new DistributionSite();
        site.setId(5);
        when(sites.getSite(5)).thenReturn(site);
        // The field is set by reflection; the name must match the bean's own declaration or
        // getDeclaredField throws NoSuchFieldException.
        Field f = SitePartnerManager.class.getDeclaredField("siteManager");
        f.setAccessible(true);
        f.set(bean, sites);

        SitePartner partner = new SitePartner();
        partner.setProviderId("north.tv");
        partner.setLookupKey("NORTH");
        partner.setContact(new Contact("Ann", "Lee", "ann@north.tv"));
        bean.createPartnerForSite(5, partner);
        ArgumentCaptor<Partner> created = ArgumentCaptor.forClass(Partner.class);
        verify(partners).createPartner(created.capture());
        assertEquals("SITE_5", created.getValue().getName());
        assertEquals(PartnerType.DISTRIBUTION, created.getValue().getType());
        assertEquals("Ann", created.getValue().getContact().getFirstName());

        // Returning the captured object makes the read a round trip of exactly what the create
        // produced.
        when(partners.getPartnerByName("SITE_5")).thenReturn(created.getValue());
        SitePartner read = bean.get(5);
        assertEquals("north.tv", read.getProviderId());
        assertEquals("NORTH", read.getLookupKey());
        assertEquals("ann@north.tv", read.getContact().getEmail());

        try {
            bean.get(6);
            org.junit.Assert.fail("a partner of an unknown site was answered");
        } catch (SiteNotFoundException expected) {
            // never() shows the site check comes before the partner lookup.
            verify(partners, org.mockito.Mockito.never()).getPartnerByName("SITE_6");
        }
    }
}
