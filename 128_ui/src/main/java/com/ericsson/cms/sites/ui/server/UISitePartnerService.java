/*
 * Serves the site partner screens. It reads and updates a partner through the injected site
 * partner manager, checks that provider IDs and lookup keys are unique, and builds the data for a
 * month's schedule calendar. Conversion between UI and core partner objects is left to
 * SitePartnerUtils.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.PitchSchedule;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.ui.client.IUISitePartnerService;
import com.ericsson.cms.sites.ui.client.entities.Date;
import com.ericsson.cms.sites.ui.client.entities.ScheduleTabInitData;
import com.ericsson.cms.sites.ui.client.entities.SchedulesCalendarData;
import com.ericsson.cms.sites.ui.client.entities.UISchedule;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;
import com.ericsson.cms.sites.ui.server.util.SitePartnerUtils;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The <code>UISitePartnerService</code> class is the server side implementation of
 * the remote <code>IUISitePartnerService</code> interface.  Please refer to the description there for
 * details on the functionalities provided by this server side remote service implementation.
 * 
 */

public class UISitePartnerService implements IUISitePartnerService, NeptuneRemoteService
{
    private ISitePartnerManager service = (ISitePartnerManager) InjectionUtil
            .injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);

    @Override
    public String getRelativePath()
    {
        return "service/sites/IUISitePartnerService";
    }

    @Override
    public Class<?> getServiceImplementation()
    {
        return getClass();
    }

    public UISitePartner getSitePartner(int id)
        throws NeptuneException
    {
        return SitePartnerUtils.convert(service.get(id));
    }

    public Set<String> validate(UISitePartner uisp)
    {
            
        Set<String> errors = new HashSet<String>();
        
        // A null partner yields no errors. A blank provider ID or lookup key skips its own check,
        // and both duplicate errors can be reported together.
        if (uisp != null)
        {
            // check partner providerId for compliance
            if (!isBlank(uisp.getProviderId()))
            {
                // check for uniqueness
                SitePartner sp = service.getByProviderId(uisp.getProviderId());
                // A match with the same context id is the partner being edited, so only a match
                // with a different context id counts as a duplicate.
                if (sp != null && sp.getContextId() != uisp.getContextId())
                {
                    errors.add("errorDuplicateProviderId");
                }
            }
            
            // check partner lookupKey for compliance
            if (!isBlank(uisp.getLookupKey()))
            {
                // check for uniqueness
                SitePartner sp = service.getByLookupKey(uisp.getLookupKey());
                if (sp != null && sp.getContextId() != uisp.getContextId())
                {
                    errors.add("errorDuplicateLookupKey");
                }
            }
        }
        
        return errors;
    }

    public void update(UISitePartner partner)
        throws NeptuneException
    {
        service.update(SitePartnerUtils.convert(partner));
    }

    public ScheduleTabInitData getScheduleTabInitData(int siteId)
        throws NeptuneException
    {
        ScheduleTabInitData data = new ScheduleTabInitData();
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January is sent as 0, the same convention
        // getSchedulesCalendar expects back.
        date.setDate(cal.get(Calendar.DATE));
        date.setMonth(cal.get(Calendar.MONTH));
        date.setYear(cal.get(Calendar.YEAR));
        data.setDate(date);
        // The context id comes from the site partner stored under the given site id.
        data.setContextId(service.get(siteId).getContextId());
        return data;
    }

    public SchedulesCalendarData getSchedulesCalendar(int siteId, int month, int year)
        throws NeptuneException
    {
        SchedulesCalendarData data = new SchedulesCalendarData();
        
        Calendar cal = Calendar.getInstance();
        // month is zero-based, like Calendar.MONTH. Example: a 30-day month whose first day is a
        // Wednesday gives beginning day 4 (Sunday is 1) and 30 days.
        cal.set(year, month, 1);
        data.setBeginningDay(cal.get(Calendar.DAY_OF_WEEK));
        data.setNumDays(cal.getActualMaximum(Calendar.DATE));

        List<PitchSchedule> schedules = service.getSchedulesForSite(siteId, month, year);
        for (PitchSchedule s : schedules)
        {
            // The same Calendar is reused to read each schedule's day of month. The grid values
            // were already read, so it can be overwritten.
            cal.setTime(s.getPitchDate());
            int date = cal.get(Calendar.DATE);
            
            data.add(date, new UISchedule(s.getId(), s.isError()));
        }
        return data;
    }
    
    private boolean isBlank(String s)
    {
        // Whitespace-only strings count as blank, as well as null and empty ones.
        if (s == null || s.trim().isEmpty())
        {
            return true;
        }
        
        return false;
    }
}
