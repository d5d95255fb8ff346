package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * IEPGExecuteStatus.
 *
 */
@Path("execute")
public interface IEPGExecuteStatus
{

    /**
     * check the process status
     *
     * @param request
     *            the request
     * @param taskId
     *            the system task
     * @return the status
     */
    @GET
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    @Path("status")
    Response getExecuteStatus(@Context HttpServletRequest request, @QueryParam("taskId") String taskId);

    /**
     * execute task
     *
     * @param request
     *            the one http request
     * @param taskId
     *            the one task_Id
     * @return the status
     */
    @POST
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_EXECUTE_TASK })
    Response executeTask(@Context HttpServletRequest request, @QueryParam("taskId") String taskId);

}
