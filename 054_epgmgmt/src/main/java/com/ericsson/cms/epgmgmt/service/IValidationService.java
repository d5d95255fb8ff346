/*
 * Declares the deprecated JAX-RS contract for validation rules and validation rule groups under
 * /epgrule, a root it shares with IEntityMappingService. Rules and groups are created by POST and
 * updated by PUT on the same path with an XML DTO body, deleted by numeric id, and read back as
 * entity lists serialised to XML. Create, modify, delete and view each require their own single
 * role.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.GroupDto;
import com.ericsson.cms.epgmgmt.data.RuleDto;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Deprecated
@Path("/epgrule")
public interface IValidationService {

	// --------------------------------------------validation rule----------------------------
	@POST
	@Path("/validationrule")
	@Consumes(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_Create")
	public Response createValidationRule(final RuleDto dto);

	@PUT
	@Path("/validationrule")
	@Consumes(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_Modify")
	public Response updateValidationRule(final RuleDto dto);

	/**
	 * The path has no leading slash; JAX-RS resolves it the same as /validationrule/{id}.
	 */
	@DELETE
	@Path("validationrule/{id}")
	@RolesAllowed("EPGManager_Delete")
	public Response removeValidationRule(@PathParam("id") final long rule_id);

	/**
	 * The literal all route outranks /validationrule/{id}, and that id must parse as a long, so
	 * all never reaches getValidationRuleById.
	 */
	@GET
	@Path("/validationrule/all")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public List<Rule<LogPredicate>> getAllValidationRules();

	/**
	 * Even a lookup by a single id returns a list, so callers read the rule from a list rather
	 * than getting a bare rule.
	 */
	@GET
	@Path("/validationrule/{id}")
	@RolesAllowed("EPGManager_View")
	@Produces(MediaType.APPLICATION_XML)
	public List<Rule<LogPredicate>> getValidationRuleById(@PathParam("id") final long id);

	/**
	 * This shares its path with create and update; only the GET method and the name query
	 * parameter set this lookup apart.
	 */
	@GET
	@Path("/validationrule")
	@RolesAllowed("EPGManager_View")
	@Produces(MediaType.APPLICATION_XML)
	public List<Rule<LogPredicate>> getValidationRuleByName(@QueryParam("name") final String name);

	// -------------------------------------------------- validation Rule Group
	// ----------------------

	@POST
	@Path("/validationrulegroup")
	@Consumes(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_Create")
	public Response createValidationRuleGroup(final GroupDto dto);

	@PUT
	@Path("/validationrulegroup")
	@Consumes(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_Modify")
	public Response updateValidationRuleGroup(final GroupDto dto);

	@DELETE
	@Path("/validationrulegroup/{id}")
	@RolesAllowed("EPGManager_Delete")
	public Response removeValidationRuleGroup(@PathParam("id") final long rule_id);

	@GET
	@Path("/validationrulegroup/all")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public List<ValidationGroup> getAllValidationGroups();

}
