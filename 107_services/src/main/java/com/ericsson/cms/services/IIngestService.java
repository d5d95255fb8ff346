package com.ericsson.cms.services;

import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("ingestservice")
public interface IIngestService {
	
	/**
	 * @return An asyncKey that will be used to check the progress of the ingestion
	 */
	@Path("ingestMetadata")
	@POST
	@Consumes("application/xml")
	@Produces("application/xml")
	public Response ingestMetadata(
			@HeaderParam("Authorization") String authorization,
			@Context UriInfo ui, 
			InputStream xml);
	
}
