/*
 * Serves the site partner screens by delegating to the injected ISitePartnerManager. It fetches
 * and updates partners through SitePartnerUtils conversions, checks provider id and lookup key
 * uniqueness, and builds calendar data for the pitch schedule tab. getScheduleTabInitData gives
 * the client today's date and the site's context id, and getSchedulesCalendar fills one month with
 * schedules keyed by day of month. Months use java.util.Calendar's zero-based numbering on both
 * paths.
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

public class UISitePartnerService implements IUISitePartnerService, NeptuneRemoteService {

    private static final String RELATIVE_PATH = "service/sites/IUISitePartnerService";

    /**
     * Looked up once per instance; every method except the path and class getters and isBlank
     * calls it.
     */
    private ISitePartnerManager service = InjectionUtil.injectInstance(
            "cms/SitePartnerManager/local", ISitePartnerManager.class);

    @Override
    public String getRelativePath() {
        return RELATIVE_PATH;
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public UISitePartner getSitePartner(int id) throws NeptuneException {
        return SitePartnerUtils.convert(service.get(id));
    }

    @Override
    public Set<String> validate(UISitePartner uisp) {
        Set<String> errors = new HashSet<String>();
        // A null partner yields an empty set, and a blank provider id or lookup key skips that
        // check.
        if (uisp != null) {
            if (!isBlank(uisp.getProviderId())) {
                SitePartner sp = service.getByProviderId(uisp.getProviderId());
                // A match with the same context id is the partner being edited and passes; a match
                // under another context id is reported as a duplicate.
                if (sp != null && sp.getContextId() != uisp.getContextId()) {
                    errors.add("errorDuplicateProviderId");
                }
            }

            if (!isBlank(uisp.getLookupKey())) {
                SitePartner sp = service.getByLookupKey(uisp.getLookupKey());
                if (sp != null && sp.getContextId() != uisp.getContextId()) {
                    errors.add("errorDuplicateLookupKey");
                }
            }
        }

        return errors;
    }

    @Override
    public void update(UISitePartner partner) throws NeptuneException {
        service.update(SitePartnerUtils.convert(partner));
    }

    @Override
    public ScheduleTabInitData getScheduleTabInitData(int siteId) throws NeptuneException {
        ScheduleTabInitData data = new ScheduleTabInitData();

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        date.setDate(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so January is sent as 0, the same numbering
        // getSchedulesCalendar passes straight to Calendar.set.
        date.setMonth(cal.get(Calendar.MONTH));
        date.setYear(cal.get(Calendar.YEAR));
        data.setDate(date);

        // The context id comes from the stored partner fetched by siteId.
        data.setContextId(service.get(siteId).getContextId());

        return data;
    }

    @Override
    public SchedulesCalendarData getSchedulesCalendar(int siteId, int month, int year)
            throws NeptuneException {
        SchedulesCalendarData data = new SchedulesCalendarData();

        Calendar cal = Calendar.getInstance();
        // Other fields keep the current time, which is not read; month is zero-based, e.g. month 1
        // selects February.
        cal.set(year, month, 1);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and here gives the weekday of the 1st.
        data.setBeginningDay(cal.get(Calendar.DAY_OF_WEEK));
        // Length of the chosen month, e.g. 31 for month 0 and 28 for month 1 in a non-leap year.
        data.setNumDays(cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        List<PitchSchedule> schedules = service.getSchedulesForSite(siteId, month, year);
        for (PitchSchedule s : schedules) {
            // cal is reused after the header values were read; only the day of month of each pitch
            // date becomes the key, while the month and year are those passed to
            // getSchedulesForSite.
            cal.setTime(s.getPitchDate());
            int date = cal.get(Calendar.DAY_OF_MONTH);
            data.add(date, new UISchedule(s.getId(), s.isError()));
        }

        return data;
    }

    private boolean isBlank(String s) {
        // Whitespace-only strings count as blank.
        return (s == null || s.trim().isEmpty());
    }
}
