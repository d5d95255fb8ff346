/*
 * Checks that a master title's licensing window ends no earlier than a given schedule date. The
 * end date comes from the first field found at the licensing-window-end path across the title's
 * package and title assets. The method returns nothing on success and signals every failure (field
 * missing, date empty, or schedule date past the end) with a ScheduleRuntimeException.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RightsManager implements IRightsManager {

    private static String LICENSE_WINDOW_END = "/Fields/Rights/LicensingWindowEnd";

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.conf.IRightsManager#isLicensed(com.sysavio.watchpoint.pmm.entities.Title, java.util.Date)
     */
    @Override
    @Transactional
    public void isLicensed(Title masterTitle, Date scheduleDate) {

        // These asset type names are passed with the path to getAllFieldsForXpath to choose which
        // assets are searched.
        List<String> assetTypes = new ArrayList<String>();
        assetTypes.add("PACKAGE");
        assetTypes.add("TITLE");

        List<Field> fields =  masterTitle.getAsset().getAllFieldsForXpath(assetTypes, LICENSE_WINDOW_END);

        if (fields != null && !fields.isEmpty()) {
            // Only the first field is read, and its typed value is cast to Date.
            Date licEndDate = (Date) fields.iterator().next().getTypedValue();
            if (licEndDate == null) {
                throw new ScheduleRuntimeException("License end date for selected title(s) is empty or invalid");
            }
            // Date.after is strict, so a schedule date equal to the end date passes; only a later
            // one fails.
            if (scheduleDate.after(licEndDate)) {
                throw new ScheduleRuntimeException("License end date for selected title(s) should be after the schedule date.");
            }
        } else {
            // A null result and an empty list both end here.
            throw new ScheduleRuntimeException("License end date metadata field for selected title(s) is missing");
        }
    }

}
