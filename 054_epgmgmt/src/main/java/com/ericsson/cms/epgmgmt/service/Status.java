/*
 * Serves GET /status as a plain-text report for callers with the EPGManager_View role. getStatus
 * writes a header for the loaded EPG format plug-ins, then a header for EPG statistics, and passes
 * one shared StringBuilder to a helper for each section. The metadata, headend and schedule
 * managers are injected through the required setters below.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Status service.
 * 
 */
@Path("/status")
public class Status {

    private static Logger logger = LoggerFactory.getLogger(Status.class);

    // managers
    private IEPGMetadataManager metadataManager;
    private IHeadendManager headendManager;
    private IEPGScheduleManager scheduleManager;

    /**
     * Get status.
     * 
     * @return the status response.
     */
    @GET
    @Produces(RestResponseWrapper.TEXT_PLAIN)
    @RolesAllowed("EPGManager_View")
    public String getStatus() {
        StringBuilder response = new StringBuilder();
        response.append("\n\n Plugins loaded: \n");
        getAllPluginsLoaded(response);
        response.append("\n\n EPG Statistics \n");
        getEPGStats(response);

        return response.toString();
    }

    private void getAllPluginsLoaded(StringBuilder response) {
        try {
            List<EpgFormat> epgFormats = metadataManager.getAllEpgFormatDetails();
            // An empty format list yields a single "No plug-in loaded" line and skips the loop.
            if (epgFormats.isEmpty()) {
                response.append(" No plug-in loaded \n");
                return;
            }
            for (EpgFormat epgFormat : metadataManager.getAllEpgFormatDetails()) {
                response.append(epgFormat.toString() + " Info: " + epgFormat.getInfo()
                        + " Last updated on: " + epgFormat.getUpdateDate() + "\n");
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the request still returns 200 with
            // whatever text this section had already appended.
            logger.error(e.getMessage(), e);
        }
    }

    private void getEPGStats(StringBuilder response) {
        try {
            // If getEpgSummary throws, the schedule window line is skipped too, because both calls
            // share one try block.
            response.append(headendManager.getEpgSummary());
            response.append(scheduleManager.getScheduleWindow() + "\n");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Set metadataManager.
     * 
     * @param metadataManager
     *            to set.
     */
    @Autowired
    @Required
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        // Each manager is used only inside a try block, so an unset one would show up as a logged
        // error and an empty section rather than a failed request.
        this.metadataManager = metadataManager;
    }

    /**
     * Set headendManager.
     * 
     * @param headendManager
     *            to set.
     */
    @Autowired
    @Required
    public void setHeadendManager(IHeadendManager headendManager) {
        this.headendManager = headendManager;
    }

    /**
     * Set scheduleManager.
     * 
     * @param scheduleManager
     *            to set.
     */
    @Autowired
    @Required
    public void setScheduleManager(IEPGScheduleManager scheduleManager) {
        this.scheduleManager = scheduleManager;
    }

}
