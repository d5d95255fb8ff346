package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/tasks/actions")
public interface IEPGExecuteTaskService
{

    /**
     * Triggers the manual ingest of data according to a specified ingest task.
     *
     * @param request
     *            the HTTP servlet request
     * @param ingestTaskId
     *            the ingest_task_id
     * @param triggerParameters
     *            the trigger parameters
     * @return the HTTP response
     */
    @POST
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK })
    @Path("/ingest")
    Response executeIngestProcess(@Context HttpServletRequest request,
            @QueryParam("ingest_task_id") String ingestTaskId, String triggerParameters);

    /**
     * JSON body variant of the ingest trigger. The body still arrives as a raw string, and the
     * same execute-task permission is required.
     */
    @POST
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @Consumes(EPGWebServicesApplication.JSON_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK })
    @Path("/ingest")
    Response executeIngestProcessWithJsonBody(@Context HttpServletRequest request,
            @QueryParam("ingest_task_id") String ingestTaskId, String triggerParameters);

    /**
     * Triggers an export processing
     *
     * @param exportTaskId
     *            the EXPORT task ID
     * @param stationId
     *            the station ID
     * @param headendId
     *            the head end ID
     * @param scheduleStartTime
     *            the start time of the program schedule
     * @param scheduleEndTime
     *            the end time of program schedule
     * @param request
     *            the HTTP servlet request
     * @param tables
     *            the metadata tables to export
     * @return the response
     */
    @POST
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK })
    @Path("/export")
    Response executeExportProcess(@Context HttpServletRequest request, @QueryParam("export_task_id") String exportTaskId,
            @QueryParam("station_id") String stationId, @QueryParam("headend_id") String headendId,
            @QueryParam("schedule_start_time") String scheduleStartTime,
            @QueryParam("schedule_end_time") String scheduleEndTime, String tables);

    /**
     * Triggers an export processing
     *
     * @param exportTaskId
     *            the EXPORT task ID
     * @param stationId
     *            the station ID
     * @param headendId
     *            the head end ID
     * @param scheduleStartTime
     *            the start time of the program schedule
     * @param scheduleEndTime
     *            the end time of program schedule
     * @param request
     *            the HTTP servlet request
     * @param tables
     *            the metadata tables to export
     * @return the response
     */
    @POST
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @Consumes(EPGWebServicesApplication.JSON_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK })
    @Path("/export")
    Response executeExportProcessWithJsonBody(@Context HttpServletRequest request,
            @QueryParam("export_task_id") String exportTaskId, @QueryParam("station_id") String stationId,
            @QueryParam("headend_id") String headendId, @QueryParam("schedule_start_time") String scheduleStartTime,
            @QueryParam("schedule_end_time") String scheduleEndTime, String tables);

}
