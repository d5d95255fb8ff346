package com.ericsson.cms.sites.ui.server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.neptune.security.NeptunePrincipal;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.StartedHostTitles;
import com.sysavio.watchpoint.pmm.title.TitleActivator;

import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.service.ServiceRegistry;


import javax.transaction.TransactionManager;

import org.hibernate.Session;

import stubs.jboss.HostNaming;
import stubs.jboss.JBossHost;

/**
 * The Sites screens on the started program: the host (JBossHost, as start.sh runs it) on its own
 * schema, from behind the workflow licence check (the title services and their metadata manager context, the Sites
 * beans' database, started as the platform starts them after it: StartedHostTitles), a user whose role holds the Sites module's permissions (registered at the start by the
 * module provider), signed in for the portal's pages and RPC calls (/portal/*) as the portal's
 * OAuth sign-in leaves the user in the session. Run with the test class path:
 * SitesScreensServer [port], then open /portal/SitesApplication.html#Sites.View.
 */
public final class SitesScreensServer {

    static final String SCHEMA = "sitesui9e_screens";
    static final String DB = "jdbc:postgresql://127.0.0.1:5432/test";
    static final String USER = "sitesadmin";
    static final String PRINCIPAL = "neptune_sso_oauth2_principal";

    private JBossHost host;
    private TitleActivator titles;
    /** The signed-in user's title partners (none until titles are targeted). */
    private final List<Partner> userPartners = new ArrayList<Partner>();

    public void start(int port) throws Exception {
        sql(DB, "DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA);
        // the portal's sequences (Hibernate's schema update takes another schema's for them)
        for (String seq : new String[] { "CMS_COMPONENT_SEQ", "CMS_MODULE_SEQ", "CMS_PERMISSION_SEQ", "CMS_ROLE_SEQ", "CMS_USER_SEQ" }) {
            sql(DB, "CREATE SEQUENCE " + SCHEMA + "." + seq);
        }
        // the site dependency graph's row, which the product's database holds (a distribution site's view reads it)
        sql(DB, "CREATE TABLE " + SCHEMA + ".sites_dependencies (id int PRIMARY KEY, sitesgraph json, version bigint)",
                "INSERT INTO " + SCHEMA + ".sites_dependencies VALUES (1, '[]', 0)");
        System.setProperty("cms.db.url", DB + "?currentSchema=" + SCHEMA);
        System.setProperty("cms.es.port", Integer.toString(freePort()));
        // the title partner services as the Sites screens reach them; here they know no partners: the user has none (so no site is flagged in
        // error for the user's partners) and no site has a partner yet
        Object noPartners = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPartnerUserManager.class, IPartnerManagement.class },
                (proxy, method, args) -> "getPartnersByUserName".equals(method.getName()) ? new ArrayList<Object>(userPartners)
                        : List.class.equals(method.getReturnType()) ? new ArrayList<Object>() : null);
        ServiceRegistry.getDefault().register("PartnerManagement", noPartners);
        host = new JBossHost(Paths.get(""), port);
        host.start();
        // the title index's client on this host's Elasticsearch (its settings file names the default port)
        java.nio.file.Path es = java.nio.file.Files.createTempFile("ElasticSearch", ".properties");
        es.toFile().deleteOnExit();
        java.nio.file.Files.write(es, new String(java.nio.file.Files.readAllBytes(Paths.get("product", ElasticSearchConnection.CONFIG_FILE)),
                "UTF-8").replace("127.0.0.1:9300", "127.0.0.1:" + System.getProperty("cms.es.port")).getBytes("UTF-8"));
        Field connection = ElasticSearchConnection.class.getDeclaredField("instance");
        connection.setAccessible(true);
        connection.set(null, new ElasticSearchConnection(es.toString()));
        titles = StartedHostTitles.start();
        // in place of the host's partner-user bean, which hands on to the title services' one
        HostNaming.bind("cms/PartnerUserManager/local", noPartners);
        HostNaming.bind("PartnerServices/PartnerUserManager", noPartners);
        try (Connection c = DriverManager.getConnection(DB + "?currentSchema=" + SCHEMA, "postgres", "");
                Statement s = c.createStatement();
                PreparedStatement user = c.prepareStatement("INSERT INTO CMS_USER (USERID, ACTIVE, EXTERNALLYAUTHENTICATED,"
                        + " HIDDEN, PASSWORD, USERNAME) VALUES (9001, 1, 0, 0, 'x', ?)")) {
            user.setString(1, USER);
            user.executeUpdate();
            s.execute("INSERT INTO CMS_ROLE (ROLEID, ROLE_NAME, DESCRIPTION, HIDDEN) VALUES (9001, 'Sites operator', 'Sites', 0)");
            s.execute("INSERT INTO CMS_ROLEPERMISSIONS (ROLEID, PERMISSIONID) SELECT 9001, p.PERMISSIONID FROM CMS_PERMISSION p"
                    + " JOIN CMS_MODULE m ON m.MODULEID = p.MODULEID WHERE m.MODULENAME = 'Sites'");
            s.execute("INSERT INTO CMS_USERROLES (USERID, ROLEID) VALUES (9001, 9001)");
        }
        WebAppContext portal = rootWebApp();
        portal.addFilter(new FilterHolder(new SignedInUser()), "/portal/*", EnumSet.of(DispatcherType.REQUEST));
    }

    /**
     * Sites as the site manager stores them: a logical site with a distribution site under it, the
     * distribution site's tracking site, and a media-path distribution site. (The Basic tab's save
     * makes the site's partner through the title services, which start behind the workflow licence.)
     *
     * @return the logical site's id
     */
    public int createSites() throws Exception {
        try (Connection c = DriverManager.getConnection(DB + "?currentSchema=" + SCHEMA, "postgres", "");
                PreparedStatement site = c.prepareStatement("INSERT INTO SITES_SITE (site_type, name, external_id, description,"
                        + " active, logical_parent, dist_option) VALUES (?, ?, ?, ?, 1, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                PreparedStatement link = c.prepareStatement("INSERT INTO SITES_SITELINK (parent, child) VALUES (?, ?)")) {
            int region = insert(site, "LOGICAL", "East Region", null, "Head-ends of the east coast", null, null);
            int headend = insert(site, "DISTRIBUTION", "Boston Headend", "BOS-01", "VOD head-end", region, "IMMEDIATE");
            int stb = insert(site, "TRACKING", "Boston STB", "BOS-STB", "Set-top boxes of Boston", null, null);
            insert(site, "MEDIAPATH_DISTRIBUTION", "Mediapath West", "MP-W", "Media path head-end", null, "IMMEDIATE");
            link.setInt(1, headend);
            link.setInt(2, stb);
            link.executeUpdate();
            return region;
        }
    }

    private static int insert(PreparedStatement site, String type, String name, String externalId, String description,
            Integer parent, String distOption) throws Exception {
        site.setString(1, type);
        site.setString(2, name);
        site.setString(3, externalId);
        site.setString(4, description);
        site.setObject(5, parent);
        site.setString(6, distOption);
        site.executeUpdate();
        try (java.sql.ResultSet keys = site.getGeneratedKeys()) {
            keys.next();
            return keys.getInt(1);
        }
    }

    /**
     * Titles targeted to the distribution site Boston Headend as the site manager leaves them: three
     * masters (a package with its provider and a TITLE asset with its display title), each with a
     * site copy of its own whose distribution status the site holds, saved through the title services
     * and put in the title index; the signed-in user gets the SELF partner (all partners' titles).
     *
     * @return the distribution site's id
     */
    public int targetTitles() throws Exception {
        sql(DB, "INSERT INTO " + SCHEMA + ".pmm_content_class_type (id, name, istitlegroup) VALUES (0, 'Content', false)");
        ContentClass content = new ContentClass(null, "Movies");
        ServiceRegistry.getDefault().lookup(IContentClassService.class).saveContentClass(content);
        ITitlePersistenceService persistence = ServiceRegistry.getDefault()
                .lookup(ITitlePersistenceService.class);
        String[][] targeted = { { "Evening News", "NewsCorp", "DISTRIBUTED", null },
                { "Mountain Trail", "Outdoor Films", "IN_PROGRESS", null },
                { "Harbour Lights", "Outdoor Films", "FAILED", "Head-end refused the package: no space left" } };
        List<Title> index = new ArrayList<Title>();
        TransactionManager tm = (TransactionManager) HostNaming.get("java:/TransactionManager");
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        session.beginTransaction();
        DistributionSite headend = (DistributionSite) session.createQuery("from DistributionSite where name = 'Boston Headend'")
                .uniqueResult();
        for (String[] t : targeted) {
            Title master = title(t[0], t[1], content, null);
            persistence.save(master);
            Title copy = title(t[0], t[1], content, master.getId());
            persistence.save(copy);
            DistributionSiteTitle dst = new DistributionSiteTitle();
            dst.setTitle(copy);
            dst.setMasterTitleId(master.getId());
            dst.setDistributionSite(headend);
            dst.setStatus(DistributionStatus.valueOf(t[2]));
            dst.setFailureReason(t[3]);
            session.save(dst);
            index.add(master);
            index.add(copy);
        }
        session.flush();
        IElasticSearchService search = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
        for (Title t : index) {
            search.saveTitle(t);
        }
        session.getTransaction().commit();
        tm.commit();
        // searchable now, not after the index's next refresh
        ElasticSearchConnection.getInstance().getTransportClient().admin().indices().prepareRefresh().get();
        Partner self = new Partner(1L);
        self.setType(PartnerType.SELF);
        userPartners.add(self);
        return headend.getId();
    }

    private static Title title(String name, String provider, ContentClass content, Long masterId) {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addField(typed("/Fields/ProviderInfo/Name", provider));
        Group title = new Group();
        title.setType("TITLE");
        title.addField(typed("/Fields/Title/DisplayTitle/Value", name));
        pkg.addChild(title);
        Title t = new Title();
        t.setIsActive(true);
        t.setStatus(TitleStatus.READY);
        t.setContentClassId(content.getId());
        t.setOriginalId(masterId);
        t.setAsset(pkg);
        return t;
    }

    /** A field typed by its XPath, as the metadata reader gives it. */
    private static com.sysavio.metadatamanager.model.Field typed(String xpath, String value) {
        com.sysavio.metadatamanager.model.Field f = new com.sysavio.metadatamanager.model.Field(xpath, value);
        DataTypeMappingReader.getInstance().typeField(f);
        return f;
    }

    public int getPort() {
        return host.getPort();
    }

    public void stop() {
        if (titles != null) {
            titles.stop();
        }
        host.stop();
    }

    private WebAppContext rootWebApp() throws Exception {
        Field f = JBossHost.class.getDeclaredField("jetty");
        f.setAccessible(true);
        Server jetty = (Server) f.get(host);
        for (Handler h : ((ContextHandlerCollection) jetty.getHandler()).getHandlers()) {
            if (h instanceof WebAppContext && "/".equals(((WebAppContext) h).getContextPath())) {
                return (WebAppContext) h;
            }
        }
        throw new IllegalStateException("no root web app");
    }

    static void sql(String url, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        SitesScreensServer server = new SitesScreensServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        try {
            System.out.println("Made logical site " + server.createSites());
            if (Boolean.getBoolean("sites.targeted")) {
                System.out.println("Targeted titles to site " + server.targetTitles());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Sites screens on http://127.0.0.1:" + server.getPort() + "/portal/SitesApplication.html#Sites.View");
        Thread.currentThread().join();
    }

    /** The session principal of the signed-in Sites user. */
    static final class SignedInUser implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            ((HttpServletRequest) request).getSession().setAttribute(PRINCIPAL, new NeptunePrincipal(USER));
            chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }
}
