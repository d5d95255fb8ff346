/*
 * Declares the ETV-Lite REST resource, with a GET that selects data by provider, station, schedule
 * window and update time, and a PUT that ingests ETV-Lite XML for a task.
 */
package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The GET needs the view role. The PUT accepts callers holding either the view or the create role,
 * since RolesAllowed grants access on any listed role.
 */
@Path("/etvlite")
public interface IEPGETVLiteDataService
{
    /**
     * These names are used in the query-parameter annotations below, so the names clients must
     * send are defined in one place.
     */
    public static final String PARAM_PROVIDER_ID = "provider_id";
    public static final String PARAM_STATION_ID = "station_id";
    public static final String PARAM_SCHEDULE_START_TIME = "schedule_start_time";
    public static final String PARAM_SCHEDULE_END_TIME = "schedule_end_time";
    public static final String PARAM_SCHEDULE_TIME_ZONE = "schedule_time_zone";
    public static final String PARAM_DATA_UPDATED_TIME = "data_updated_time";
    public static final String PARAM_DATA_UPDATED_PAST_HOUR = "data_updated_past_hour";
    /**
     * The output graphic parameter binds to a primitive boolean, so when it is absent from the
     * query string JAX-RS passes false.
     */
    public static final String PARAM_OUTPUT_GRAPHIC = "output_graphic";
    /**
     * This value matches the literal "Accept" that the GET passes to HeaderParam. Its value is
     * taken from the request's Accept header, while Produces lists both JSON and XML.
     */
    public static final String PARAM_ACCEPT = "Accept";

    /**
     * GET ETV-Lite data according to the specified parameters in query string of the request.
     *
     * @return the HTTP response
     */
    @GET
    @Produces({ EPGWebServicesApplication.JSON_MIMETYPE, EPGWebServicesApplication.XML_MIMETYPE })
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    public Response getETVLiteData(
            @Context HttpServletRequest request,
            @QueryParam(PARAM_PROVIDER_ID) String providerId,
            @QueryParam(PARAM_STATION_ID) String stationId,
            @QueryParam(PARAM_SCHEDULE_START_TIME) String scheduleStartTime,
            @QueryParam(PARAM_SCHEDULE_END_TIME) String scheduleEndTime,
            @QueryParam(PARAM_SCHEDULE_TIME_ZONE) String scheduleTimeZone,
            @QueryParam(PARAM_DATA_UPDATED_TIME) String dataUpdatedTime,
            @QueryParam(PARAM_DATA_UPDATED_PAST_HOUR) String dataUpdatedPastHour,
            @QueryParam(PARAM_OUTPUT_GRAPHIC) boolean outputGraphic,
            @HeaderParam("Accept") String accept);

    /**
     * @param taskXML
     *            the request body
     * @return the HTTP response
     */
    @PUT
    @Path("/actions/ingest")
    @Consumes({ EPGWebServicesApplication.XML_MIMETYPE })
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW,
            EPGWebServicesApplication.PERMISSION_EPGMANAGER_CREATE })
    public Response ingestEtvLiteData(@Context HttpServletRequest request, @QueryParam("task_id") String taskId,
            String taskXML);
}
