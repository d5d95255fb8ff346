package com.ericsson.contractManagerRest;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * ContractManager Resource provides Create, Read, Update and Delete operations.
 */
@Path ("/")
@RolesAllowed({ "admin" })
public interface ContractManagerResource {

  /**
   * Get Resource by ID.
   * 
   * @param   id of Resource to be returned.
   * @param   headerValue - If-None-Match
   * @param   ifModifiedSince - If-Modified-Since
   * @param   request - Request
   * 
   * @return  Resource with supplied id.
   */
  @GET
  @Path ("{var:.*}/{id}")
  @Produces ( {
    // XML is listed first, so a client that accepts both media types equally gets XML.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // Method-level roles replace the interface-level admin role for this method, so only holders
    // of the view permission string are admitted here.
    PERMISSION_CONTRACTMANAGER_VIEW
  } )
  Response getResource(
    @PathParam ( "id" ) final String id,
    @HeaderParam ( HttpHeaders.IF_NONE_MATCH ) String headerValue,
    @HeaderParam ( HttpHeaders.IF_MODIFIED_SINCE ) Date ifModifiedSince,
    @Context Request request,
    @Context UriInfo uriInfo,
    @Context SecurityContext securityContext);

  /**
   * Get Resource by External ID.
   * 
   * @param   externalId of Resource to be returned.
   * @param   headerValue - If-None-Match
   * @param   ifModifiedSince - If-Modified-Since
   * @param   request - Request
   * 
   * @return  Resource with supplied external id.
   */
  @GET
  @Path ("{var:.*}/externalId/{externalId}")
  @Produces ( {
    // This path also matches the generic id route above; JAX-RS prefers the template with more
    // literal characters, so the literal externalId segment wins over treating it as an id.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    PERMISSION_CONTRACTMANAGER_VIEW
  } )
  Response getResourceByExternalId(
    @PathParam ( "externalId" ) final String externalId,
    @HeaderParam ( HttpHeaders.IF_NONE_MATCH ) String headerValue,
    @HeaderParam ( HttpHeaders.IF_MODIFIED_SINCE ) Date ifModifiedSince,
    @Context Request request,
    @Context UriInfo uriInfo,
    @Context SecurityContext securityContext);

  /**
   * Delete Resource by ID.
   * 
   * @param id
   * @param headerValue - If-Match
   * @param ifUnmodifiedSince - If-Unmodified-Since
   * @param request - Request
   * 
   * @return
   */
  @DELETE
  @Path ("{id}")
  @RolesAllowed ( {
    // Deletion takes the id as the whole path, unlike the reads, which accept any leading segments
    // before the id.
    PERMISSION_CONTRACT_DELETE
  } )
  Response deleteResource(
    @PathParam ( "id" ) String id,
    @HeaderParam ( HttpHeaders.IF_MATCH ) String headerValue,
    @HeaderParam ( "If-Unmodified-Since" ) Date ifUnmodifiedSince,
    @Context Request request,
    @Context SecurityContext securityContext);

  /**
   * Update/Create Resource with given ID.
   * 
   * @param id
   * @param headerValue - If-Match
   * @param ifUnmodifiedSince - If-Unmodified-Since
   * @param resource - AbstractResource
   * @return
   */
  @PUT
  @Path ("{id}")
  @Consumes ( {
    // PUT both creates and modifies, which is why either the create or the modify permission is
    // enough to call it.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @Produces ( {
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // Either permission admits the caller; telling a create from an update is left to the
    // implementation.
    PERMISSION_CONTRACT_CREATE,
    PERMISSION_CONTRACT_MODIFY
  } )
  Response updateResource(
    @PathParam ( "id" ) String id,
    @HeaderParam ( HttpHeaders.IF_MATCH ) String headerValue,
    @HeaderParam ( "If-Unmodified-Since" ) Date ifUnmodifiedSince,
    @Context Request request,
    @Context SecurityContext securityContext,
    AbstractResource resource);

  // A literal segment, so a POST to validate is not taken as a bulk create; it reads the raw
  // stream rather than an unmarshalled resource.
  @POST
  @Path ("validate")
  @Consumes ( {
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @Produces ( {
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // Any one of the view, create, modify or delete permissions is enough to validate.
    PERMISSION_CONTRACTMANAGER_VIEW,
    PERMISSION_CONTRACT_CREATE,
    PERMISSION_CONTRACT_MODIFY,
    PERMISSION_CONTRACT_DELETE
  } )
  String validate(
    InputStream params);

  /**
   * Bulk create operation - Creates a number of ContractManager Resources in contractManager.
   * 
   * @param request - Request
   * @param securityContext - SecurityContext
   * @param resourceList - AbstractResources to be created.
   */
  @POST
  @Path ("")
  @Consumes ( {
    // An empty path binds to the collection root, the same path the list GET uses; the HTTP method
    // tells the two apart.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @Produces ( {
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // Bulk create needs only the create permission, not modify, even though the list may hold many
    // resources.
    PERMISSION_CONTRACT_CREATE
  } )
  Response bulk(
    @Context Request request,
    @Context SecurityContext securityContext,
    ResourceList resourceList);

  /**
   * Get all resources.
   * @param start Item with id fromId included
   * @param count the maximum number of items to be returned
   * @param resourceType resource type to fetch
   * @param modifiedAfter fetch all items modified after this date/time
   * @param detail detail level of items
   * @param uriInfo - UriInfo
   * @param request - Request
   * @return List of all Resource Representations in contractManager.
   */
  @GET
  @Path ("")
  @Produces ( {
    // Count defaults to 100 when absent; modifiedAfter is a boxed Long, so it is null when not
    // given and an int count cannot be.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // A non-numeric count or modifiedAfter fails parameter conversion before this method is
    // reached.
    PERMISSION_CONTRACTMANAGER_VIEW
  } )
  Response getResources(@QueryParam ( "start" ) String start, @QueryParam ( "count" ) @DefaultValue (
      "100" ) int count, @QueryParam ( "resourceType" ) List<String> resourceType, @QueryParam (
      "modifiedAfter" ) Long modifiedAfter, @QueryParam ( "detail" ) @DefaultValue ( "full" ) String detail,
      @Context UriInfo uriInfo, @Context Request request, @Context SecurityContext securityContext);

  /**
   * Get list of an enumeration's values.
   * 
   * @param name - name of Enumeration Resource
   * @param start Item with id fromId included
   * @param count the maximum number of items to be returned
   * @param uriInfo - UriInfo
   * @param request - Request
   * @return List of all values for Enumeration name.
   */
  @GET
  @Path ("enumeration/{name}")
  @Produces ( {
    // The literal enumeration segment beats the catch-all id template, so enumeration names are
    // not looked up as resources.
    MediaType.APPLICATION_XML,
    MediaType.APPLICATION_JSON
  } )
  @RolesAllowed ( {
    // Paging here also defaults to 100 items per call.
    PERMISSION_CONTRACTMANAGER_VIEW
  } )
  Response getEnumerationValues(
    @PathParam ( "name" ) String name,
    @QueryParam ( "start" ) String start,
    @QueryParam ( "count" ) @DefaultValue ( "100" ) int count,
    @Context UriInfo uriInfo,
    @Context Request request,
    @Context SecurityContext securityContext);

  // These strings are the role names checked by the annotations above; renaming a value changes
  // who is let in without a compile error.
  public static final String PERMISSION_CONTRACTMANAGER_VIEW = "ContractManager_View";

  // No method in this interface lists the manage permission.
  public static final String PERMISSION_CONTRACTMANAGER_MANAGE = "ContractManager_Manage";

  // Constant names and values differ slightly, CONTRACT against ContractManager; the value is what
  // the role check compares.
  public static final String PERMISSION_CONTRACT_CREATE = "ContractManager_Create";

  public static final String PERMISSION_CONTRACT_MODIFY = "ContractManager_Modify";

  public static final String PERMISSION_CONTRACT_DELETE = "ContractManager_Delete";

}
