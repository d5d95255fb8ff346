package com.sysavio.neptune.ui.portalpage.server;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jboss.security.SecurityContextAssociation;

/**
 * The portal's GWT RPC servlet. It serves every {@link NeptuneRemoteService} implementation listed in
 * META-INF/services/com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService: a call is
 * dispatched to the service whose relative path (e.g. "service/componentRegistrationDataService") ends the
 * request path, on an instance of its implementation class. Other requests under its mapping (GET of the
 * portal's pages and scripts) go to the container's default servlet.
 */
public class NeptuneRemoteServiceDispatcher extends RemoteServiceServlet
{
  private static final long serialVersionUID = 1L;
  private static final Logger logger = Logger.getLogger(NeptuneRemoteServiceDispatcher.class);
  private static final String SSO_PRINCIPAL = "neptune_sso_oauth2_principal";

  /** Service instances by relative path. */
  private final Map<String, Object> services = new LinkedHashMap<String, Object>();

  @Override
  public void init() throws ServletException
  {
    super.init();
    Iterator<NeptuneRemoteService> found = ServiceLoader.load(NeptuneRemoteService.class,
        Thread.currentThread().getContextClassLoader()).iterator();
    while (true)
    {
      try
      {
        if (!found.hasNext())
        {
          break;
        }
        register(found.next());
      }
      catch (ServiceConfigurationError e)
      {
        logger.warn("Left out a remote service that cannot be created: " + e.getMessage());
      }
    }
    logger.info("Remote services served: " + services.keySet());
  }

  private void register(NeptuneRemoteService service)
  {
    Object target = service;
    if (!service.getServiceImplementation().isInstance(service))
    {
      try
      {
        target = service.getServiceImplementation().newInstance();
      }
      catch (Exception e)
      {
        logger.error("Cannot create " + service.getServiceImplementation() + " for " + service.getRelativePath(), e);
        return;
      }
    }
    services.put(trim(service.getRelativePath()), target);
  }

  private static String trim(String path)
  {
    String p = path.trim();
    while (p.startsWith("/"))
    {
      p = p.substring(1);
    }
    while (p.endsWith("/"))
    {
      p = p.substring(0, p.length() - 1);
    }
    return p;
  }

  /**
   * @return the service whose relative path ends the request path, or null
   */
  Object findService(String requestPath)
  {
    String path = trim(requestPath);
    for (Map.Entry<String, Object> service : services.entrySet())
    {
      if (path.equals(service.getKey()) || path.endsWith("/" + service.getKey()))
      {
        return service.getValue();
      }
    }
    return null;
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    RequestDispatcher files = getServletContext().getNamedDispatcher("default");
    if (files == null)
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    files.forward(request, response);
  }

  @Override
  public String processCall(String payload) throws SerializationException
  {
    String path = getThreadLocalRequest().getRequestURI();
    Object service = findService(path);
    if (service == null)
    {
      return RPC.encodeResponseForFailure(null,
          new IncompatibleRemoteServiceException("No remote service at " + path));
    }
    // The caller is the user the SSO filter logged in (its principal in the session), as the beans
    // the service calls ask the security association for it.
    HttpSession session = getThreadLocalRequest().getSession(false);
    Principal caller = session == null ? null : (Principal) session.getAttribute(SSO_PRINCIPAL);
    Principal previous = SecurityContextAssociation.getPrincipal();
    if (caller != null)
    {
      SecurityContextAssociation.setPrincipal(caller);
    }
    try
    {
      RPCRequest rpcRequest = RPC.decodeRequest(payload, service.getClass(), this);
      onAfterRequestDeserialized(rpcRequest);
      return RPC.invokeAndEncodeResponse(service, rpcRequest.getMethod(), rpcRequest.getParameters(),
          rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
    }
    catch (IncompatibleRemoteServiceException ex)
    {
      logger.warn("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
      return RPC.encodeResponseForFailedRequest(null, ex);
    }
    finally
    {
      SecurityContextAssociation.setPrincipal(previous);
    }
  }
}
