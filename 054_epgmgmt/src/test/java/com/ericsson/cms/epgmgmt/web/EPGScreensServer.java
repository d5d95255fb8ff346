package com.ericsson.cms.epgmgmt.web;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.server.EPGDispatchService;
import com.ericsson.cms.epgmgmt.server.PluginMgmtServiceImpl;
import com.ericsson.cms.epgmgmt.sso.EPGLocaleFilter;
import com.ericsson.cms.epgmgmt.sso.EPGSSOFilter;
import com.ericsson.cms.epgmgmt.web.servlet.download.ClientTxtDataToFileServlet;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.i18n.service.I18nLocaleServiceBean;

import stubs.jboss.HostNaming;

/**
 * The EPG manager screens served from behind the EPG licence check: the module context as its
 * licence-aware loader would load it (EpgTestContext), the web tier's context on top of it
 * (applicationContext-epg-web.xml) with the portal's locale service bound as the host binds it, and the web.xml entries of the screens on Jetty on localhost:
 * the web app's files (target/classes/web: EPGApplication.jsp and the compiled cms_epgmgmt_ui
 * module), the SSO and locale filters on cms_epgmgmt_ui/*, the dispatch, plug-in and download servlets. A signed-in
 * user (the session principal the portal's OAuth sign-in leaves, with the EPG manager's
 * permissions) goes first. Run with the test class path: EPGScreensServer [port].
 */
public final class EPGScreensServer {

    static final String PRINCIPAL = "neptune_sso_oauth2_principal";

    static final String[] PERMISSIONS = { "EPGManager_View", "EPGManager_Create", "EPGManager_Modify",
            "EPGManager_Delete", "EPGManager_CreatTask", "EPGManager_ModifyTask", "EPGManager_DeleteTask",
            "EPGManager_ExecuteTask", "EPGManager_ConfigurePorgramGuide", "EPGManager_Plugin" };

    private ClassPathXmlApplicationContext web;

    private Server jetty;

    public void start(int port, boolean signedIn) throws Exception {
        // the portal's locale service, bound where the host binds it
        HostNaming.install();
        HostNaming.bind("cms/I18nLocaleService/local", new I18nLocaleServiceBean());
        web = new ClassPathXmlApplicationContext(new String[] { "applicationContext-epg-web.xml" },
                EpgTestContext.get());
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(new File("target/classes/web").getAbsolutePath());
        EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);
        if (signedIn) {
            context.addFilter(new FilterHolder(new SignedInUser()), "/cms_epgmgmt_ui/*", request);
        }
        context.addFilter(EPGSSOFilter.class, "/cms_epgmgmt_ui/*", request);
        context.addFilter(EPGLocaleFilter.class, "/cms_epgmgmt_ui/*", request);
        context.addServlet(EPGDispatchService.class, "/cms_epgmgmt_ui/dispatch/EPGDispatchService");
        context.addServlet(PluginMgmtServiceImpl.class, "/cms_epgmgmt_ui/epgManagerService");
        context.addServlet(ClientTxtDataToFileServlet.class, "/cms_epgmgmt_ui/txtDataToFile");
        context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        jetty.setHandler(context);
        jetty.start();
    }

    public int getPort() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public ClassPathXmlApplicationContext getWebContext() {
        return web;
    }

    public void stop() throws Exception {
        jetty.stop();
        web.close();
    }

    public static void main(String[] args) throws Exception {
        EPGScreensServer server = new EPGScreensServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, true);
        System.out.println("EPG screens on http://127.0.0.1:" + server.getPort() + "/EPGApplication.jsp");
        server.jetty.join();
    }

    /** The session principal of a user signed in through the portal, with the EPG manager's permissions. */
    static final class SignedInUser implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            NeptunePrincipal principal = new NeptunePrincipal("epgadmin");
            principal.setRoles(new LinkedHashSet<String>(Arrays.asList(PERMISSIONS)));
            ((HttpServletRequest) request).getSession().setAttribute(PRINCIPAL, principal);
            chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }
}
