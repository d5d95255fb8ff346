/*
 * Stand-in for the JBoss application server (JBoss AS 5) that hosted this program. It plays the
 * server's part and hands the work on to served packages: JNDI (HostNaming), the PostgreSQL
 * datasource, a mail session, JMS queues on an embedded ActiveMQ broker, JPA through Hibernate,
 * the program's EJB and JBoss service beans found by their annotations in the built classes, and
 * the program's web app (its web.xml, JAX-RS through RESTEasy) on Jetty on 127.0.0.1.
 * A bean or web class that cannot be loaded or started is logged and left out; the rest runs.
 */
package stubs.jboss;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.MessageDriven;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TimerService;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.servlet.SessionTrackingMode;
import javax.sql.DataSource;
import javax.ws.rs.ext.Provider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jboss.ejb3.annotation.Service;
import org.postgresql.ds.PGSimpleDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts a server in one process that binds its resources and beans in HostNaming, then serves the
 * web apps. `start` runs a fixed order: first logging and system-property defaults, then the
 * resources (the datasource under every name the persistence.xml files give, mail, the transaction
 * manager and JMS). Search, beans, web apps and remote naming follow, so a bean's lookups find its
 * resources and the web apps find the bound beans. Beans are found by scanning the built class
 * files for annotation descriptors. They are created in repeated rounds so that beans that look
 * each other up can bind, then field-injected, started, and tracked in `beans` so that `stop` can
 * end them in reverse order.
 */
public final class JBossHost {

    private static final Logger LOG = Logger.getLogger(JBossHost.class);

    /** The datasource names the program's code and persistence units look up. */
    private static final String[] DATASOURCE_NAMES = { "java:/neptune/datasource", "java:/epgmanager",
            "java:/neptune/testerDS" };
    private static final String WEB_XML = "web/WEB-INF/web.xml";
    private static final String PROVIDER_WEB_XML = "provider/WEB-INF/web.xml";

    @SuppressWarnings("unchecked")
    private static final Class<? extends Annotation>[] BEAN_KINDS = new Class[] { Stateless.class, Singleton.class,
            Stateful.class, MessageDriven.class, Service.class };

    private final Path projectDir;
    private final int port;
    private final List<Bean> beans = new ArrayList<Bean>();
    private final Map<String, String> skipped = new LinkedHashMap<String, String>();
    private final Map<String, EntityManagerFactory> units = new HashMap<String, EntityManagerFactory>();
    private final Set<String> unitNames = new LinkedHashSet<String>();
    private DataSource dataSource;
    private ActiveMQConnectionFactory jmsFactory;
    private stubs.search.EmbeddedElasticsearch search;
    private Connection jmsConnection;
    private Server jetty;
    private RemoteNaming remoteNaming;

    /** One deployed bean: its instance, the object bound in JNDI and the names it is bound under. */
    public static final class Bean {
        public final Class<?> type;
        public final Object instance;
        public final Object view;
        public final List<String> names = new ArrayList<String>();

        Bean(Class<?> type, Object instance, Object view) {
            this.type = type;
            this.instance = instance;
            this.view = view;
        }
    }

    public JBossHost(Path projectDir, int port) {
        this.projectDir = projectDir.toAbsolutePath().normalize();
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("cms.http.port", 8080);
        final JBossHost host = new JBossHost(Paths.get(System.getProperty("cms.project.dir", ".")), port);
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop, "host-stop"));
        host.start();
        LOG.info("Serving http://127.0.0.1:" + host.getPort() + "/ ; stop with Ctrl-C (or ./start.sh stop)");
        host.jetty.join();
    }

    public void start() throws Exception {
        configureLogging();
        settings();
        HostNaming.install();
        bindResources();
        startSearch();
        deployBeans();
        startWeb();
        remoteNaming = RemoteNaming.start(Integer.getInteger("cms.naming.port", 1099));
        LOG.info("Host started: " + beans.size() + " beans deployed, " + skipped.size() + " left out");
    }

    public void stop() {
        List<Bean> reversed = new ArrayList<Bean>(beans);
        Collections.reverse(reversed);
        for (Bean bean : reversed) {
            try {
                if (bean.type.isAnnotationPresent(Service.class)) {
                    callIfPresent(bean.instance, "stop");
                }
                for (Method m : annotated(bean.type, PreDestroy.class)) {
                    m.invoke(bean.instance);
                }
            } catch (Throwable e) {
                LOG.warn("Stopping " + bean.type.getName() + " failed: " + rootMessage(e));
            }
        }
        beans.clear();
        try {
            if (remoteNaming != null) {
                remoteNaming.stop();
            }
            if (jetty != null) {
                jetty.stop();
            }
            if (jmsConnection != null) {
                jmsConnection.close();
            }
            if (search != null) {
                search.stop();
            }
        } catch (Exception e) {
            LOG.warn("Stopping the web server or the broker failed: " + rootMessage(e));
        }
        for (EntityManagerFactory emf : units.values()) {
            emf.close();
        }
        units.clear();
        HostNaming.clear();
        System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
        LOG.info("Host stopped");
    }

    public Map<String, String> getSkipped() {
        return Collections.unmodifiableMap(skipped);
    }

    public int getPort() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    // ---------------------------------------------------------------- settings and resources

    private static void configureLogging() {
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss,SSS} %-5p [%c{1}] %m%n")));
            root.setLevel(Level.INFO);
            // The platform names each activator it starts and stops at debug level.
            Logger.getLogger("com.sysavio.watchpoint.boot.Platform").setLevel(Level.DEBUG);
        }
    }

    /** The installation folders the code reads point into the project's product folder. */
    private void settings() throws IOException {
        Path product = projectDir.resolve("product");
        Files.createDirectories(product.resolve("workflow").resolve("plugins"));
        setDefault("com.sysavio.cms.product.dir", product.toString());
        setDefault("install.dir", product.toString());
        setDefault("cms.users.service.url", "http://localhost:" + port + "/cms/services/users/");
        setDefault("neptune.sso.settings.url", "http://localhost:" + port + "/cms/services/settings");
        setDefault("hibernate.dialect", SchemaSequencesDialect.class.getName());
        setDefault("report.dir", projectDir.resolve("target").resolve("reports").toString());
        // SAAJ (javaee-api's javax.xml.soap) finds its meta factory by this setting only, else a JDK-internal
        // class that JDK 11 dropped; the SAAJ implementation on the class path (saaj-impl) names its own
        setDefault("javax.xml.soap.MetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
        LOG.info("Setting " + key + "=" + System.getProperty(key));
    }

    private void bindResources() throws Exception {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        String url = System.getProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test");
        ds.setUrl(url);
        ds.setUser(System.getProperty("cms.db.user", "postgres"));
        dataSource = CallScope.sharedDataSource(ds); // a call's statements are one transaction, as a JTA datasource's
        Set<String> dsNames = new LinkedHashSet<String>(java.util.Arrays.asList(DATASOURCE_NAMES));
        readPersistenceUnits(dsNames);
        for (String name : dsNames) {
            HostNaming.bind(name, dataSource);
        }
        LOG.info("Bound datasource " + url + " as " + dsNames);

        Properties mail = new Properties();
        mail.setProperty("mail.smtp.host", System.getProperty("cms.mail.host", "localhost"));
        mail.setProperty("mail.smtp.port", System.getProperty("cms.mail.port", "25"));
        HostNaming.bind("java:/Mail", javax.mail.Session.getInstance(mail));
        LOG.info("Bound mail session java:/Mail (SMTP " + mail.getProperty("mail.smtp.host") + ":"
                + mail.getProperty("mail.smtp.port") + ")");

        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        LOG.info("Bound transaction manager java:/TransactionManager");

        jmsFactory = new ActiveMQConnectionFactory("vm://cms?broker.persistent=false&broker.useJmx=false&broker.useShutdownHook=false");
        jmsFactory.setTrustAllPackages(true);
        jmsConnection = jmsFactory.createConnection();
        jmsConnection.start();
        HostNaming.bind("ConnectionFactory", jmsFactory);
        HostNaming.bind("java:/ConnectionFactory", jmsFactory);
        LOG.info("Started the embedded JMS broker, bound ConnectionFactory");
        LOG.info("Persistence units named by the class path: " + unitNames);
    }

    /** The title index's Elasticsearch (product/conf/contentMgmt/ElasticSearch.properties names it). */
    private void startSearch() {
        int esPort = Integer.getInteger("cms.es.port", 9300);
        try {
            search = stubs.search.EmbeddedElasticsearch.start(projectDir.resolve("target").resolve("elasticsearch").toFile(), "cms", esPort);
            LOG.info("Started Elasticsearch (cluster cms) on 127.0.0.1:" + esPort);
        } catch (Exception e) {
            LOG.warn("Left out Elasticsearch: " + rootMessage(e));
        }
    }

    /** Unit names and their datasource names from every META-INF/persistence.xml. */
    private void readPersistenceUnits(Set<String> dsNames) throws Exception {
        Enumeration<URL> files = getClass().getClassLoader().getResources("META-INF/persistence.xml");
        while (files.hasMoreElements()) {
            URL url = files.nextElement();
            try (InputStream in = url.openStream()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                NodeList list = doc.getElementsByTagNameNS("*", "persistence-unit");
                if (list.getLength() == 0) {
                    list = doc.getElementsByTagName("persistence-unit");
                }
                for (int i = 0; i < list.getLength(); i++) {
                    unitNames.add(((Element) list.item(i)).getAttribute("name"));
                }
                for (String tag : new String[] { "jta-data-source", "non-jta-data-source" }) {
                    NodeList names = doc.getElementsByTagNameNS("*", tag);
                    for (int i = 0; i < names.getLength(); i++) {
                        dsNames.add(names.item(i).getTextContent().trim());
                    }
                }
            }
        }
    }

    /** The unit's factory; the schema its entities need is created on the first use if missing. */
    private EntityManagerFactory unit(String name) {
        if (name.isEmpty() && unitNames.size() == 1) {
            name = unitNames.iterator().next();
        }
        EntityManagerFactory emf = units.get(name);
        if (emf == null) {
            if (!unitNames.contains(name)) {
                throw new IllegalStateException("persistence unit '" + name + "' is not on the class path");
            }
            Map<String, Object> props = new HashMap<String, Object>();
            // Units run RESOURCE_LOCAL on a non-JTA datasource. In a Java EE server, a
            // container-managed persistence context is JTA by default and joins the caller's
            // transaction. Here, how a call's statements group depends only on CallScope's shared
            // datasource and entity manager.
            props.put("javax.persistence.transactionType", "RESOURCE_LOCAL");
            props.put("javax.persistence.nonJtaDataSource", dataSource);
            props.put("hibernate.hbm2ddl.auto", System.getProperty("cms.db.schema", "update"));
            props.put("hibernate.dialect", System.getProperty("hibernate.dialect"));
            emf = Persistence.createEntityManagerFactory(name, props);
            units.put(name, emf);
            LOG.info("Persistence unit " + name + " started on Hibernate, schema updated");
        }
        return emf;
    }

    // ---------------------------------------------------------------- beans

    private void deployBeans() throws Exception {
        List<Class<?>> found = new ArrayList<Class<?>>();
        for (String name : classesWith("Ljavax/ejb/Stateless;", "Ljavax/ejb/Singleton;", "Ljavax/ejb/Stateful;",
                "Ljavax/ejb/MessageDriven;", "Lorg/jboss/ejb3/annotation/Service;")) {
            try {
                Class<?> c = Class.forName(name, false, getClass().getClassLoader());
                if (kind(c) != null && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    found.add(c);
                }
            } catch (Throwable e) {
                skip(name, "class cannot be loaded: " + rootMessage(e));
            }
        }
        // The host's own stand-in beans first; beans whose construction looks up another bean are
        // tried again once that one is bound.
        found.sort((a, b) -> Boolean.compare(!a.getName().startsWith("stubs."), !b.getName().startsWith("stubs.")));
        List<Class<?>> pending = found;
        Map<Class<?>, Throwable> failures = new LinkedHashMap<Class<?>, Throwable>();
        while (!pending.isEmpty()) {
            List<Class<?>> next = new ArrayList<Class<?>>();
            for (Class<?> c : pending) {
                try {
                    // Each bean class gets exactly one instance, created here and shared by every
                    // caller and lookup. A real EJB container pools stateless beans and gives each
                    // client of a @Stateful bean an instance of its own, so conversational state
                    // in a stateful bean is shared by all clients here.
                    bind(c, c.getDeclaredConstructor().newInstance());
                    failures.remove(c);
                } catch (Throwable e) {
                    failures.put(c, e);
                    next.add(c);
                }
            }
            if (next.size() == pending.size()) {
                break;
            }
            pending = next;
        }
        for (Map.Entry<Class<?>, Throwable> f : failures.entrySet()) {
            skip(f.getKey().getName(), "cannot be created: " + rootMessage(f.getValue()));
        }
        for (Bean bean : new ArrayList<Bean>(beans)) {
            try {
                inject(bean);
            } catch (Throwable e) {
                undeploy(bean, "cannot be injected: " + rootMessage(e));
            }
        }
        for (Bean bean : new ArrayList<Bean>(beans)) {
            try {
                for (final Method m : annotated(bean.type, PostConstruct.class)) {
                    final Object target = bean.instance;
                    CallScope.run(new Callable<Object>() {
                        public Object call() throws Exception {
                            return m.invoke(target);
                        }
                    });
                }
                if (bean.type.isAnnotationPresent(MessageDriven.class)) {
                    listen(bean);
                }
                LOG.info("Bound " + kind(bean.type).getSimpleName() + " " + bean.type.getName() + " as " + bean.names
                        + (bean.type.isAnnotationPresent(Startup.class) ? " (started at deployment)" : ""));
            } catch (Throwable e) {
                undeploy(bean, "start failed: " + rootMessage(e));
            }
        }
        // JBoss service beans are started last, once every bean they may look up is bound.
        for (Bean bean : new ArrayList<Bean>(beans)) {
            if (bean.type.isAnnotationPresent(Service.class)) {
                try {
                    callIfPresent(bean.instance, "create");
                    callIfPresent(bean.instance, "start");
                    LOG.info("Started service " + bean.type.getName());
                } catch (Throwable e) {
                    undeploy(bean, "start() failed: " + rootMessage(e));
                }
            }
        }
    }

    private static Class<? extends Annotation> kind(Class<?> c) {
        for (Class<? extends Annotation> k : BEAN_KINDS) {
            if (c.isAnnotationPresent(k)) {
                return k;
            }
        }
        return null;
    }

    /** Binds the bean as JBoss did: cms/&lt;ejb-name&gt;/local and /remote, its mapped or service name. */
    private void bind(Class<?> c, Object instance) throws Exception {
        Set<Class<?>> views = businessInterfaces(c);
        final Object target = instance;
        Object view = instance;
        if (!views.isEmpty()) {
            view = Proxy.newProxyInstance(c.getClassLoader(), views.toArray(new Class<?>[0]), new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(target, args);
                    }
                    return CallScope.invoke(target, method, args);
                }
            });
        }
        Bean bean = new Bean(c, instance, view);
        Annotation a = c.getAnnotation(kind(c));
        Set<String> ejbNames = new LinkedHashSet<String>();
        String declared = attribute(a, "name");
        if (!declared.isEmpty() && !declared.contains(":")) {
            ejbNames.add(declared);
        }
        ejbNames.add(c.getSimpleName());
        for (String ejbName : ejbNames) {
            bean.names.add("cms/" + ejbName + "/local");
            bean.names.add("cms/" + ejbName + "/remote");
        }
        for (String extra : new String[] { attribute(a, "mappedName"), attribute(a, "objectName"), declared }) {
            if (!extra.isEmpty() && !bean.names.contains(extra)) {
                bean.names.add(extra);
            }
        }
        for (String name : bean.names) {
            HostNaming.bind(name, view);
        }
        beans.add(bean);
    }

    private static Set<Class<?>> businessInterfaces(Class<?> c) {
        Set<Class<?>> views = new LinkedHashSet<Class<?>>();
        for (Class<?> k : new Class<?>[] { Local.class, Remote.class }) {
            Annotation a = c.getAnnotation(k.asSubclass(Annotation.class));
            if (a != null) {
                for (Class<?> v : k == Local.class ? ((Local) a).value() : ((Remote) a).value()) {
                    views.add(v);
                }
            }
        }
        for (Class<?> t = c; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Class<?> i : t.getInterfaces()) {
                String n = i.getName();
                if (!n.startsWith("java.") && !n.startsWith("javax.ejb.") && !n.startsWith("javax.jms.")) {
                    views.add(i);
                }
            }
        }
        return views;
    }

    private void inject(Bean bean) throws Exception {
        // Only fields are injected. @EJB, @Resource, @PersistenceContext and @PersistenceUnit on
        // setter methods, or declared on the class, are ignored here, although EJB allows
        // injection through setters too. A field's existing value is overwritten even when its
        // annotation resolves to something unexpected.
        for (Class<?> t = bean.type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Field f : t.getDeclaredFields()) {
                Object value = null;
                if (f.isAnnotationPresent(EJB.class)) {
                    value = ejb(f.getAnnotation(EJB.class), f.getType());
                } else if (f.isAnnotationPresent(PersistenceContext.class)) {
                    value = CallScope.sharedEntityManager(unit(f.getAnnotation(PersistenceContext.class).unitName()));
                } else if (f.isAnnotationPresent(PersistenceUnit.class)) {
                    value = unit(f.getAnnotation(PersistenceUnit.class).unitName());
                } else if (f.isAnnotationPresent(Resource.class)) {
                    value = resource(f.getAnnotation(Resource.class), f.getType());
                } else {
                    continue;
                }
                f.setAccessible(true);
                f.set(bean.instance, value);
            }
        }
    }

    private Object ejb(EJB ref, Class<?> type) {
        for (String name : new String[] { ref.lookup(), ref.mappedName() }) {
            if (!name.isEmpty() && HostNaming.get(name) != null) {
                return HostNaming.get(name);
            }
        }
        if (!ref.beanName().isEmpty() && HostNaming.get("cms/" + ref.beanName() + "/local") != null) {
            return HostNaming.get("cms/" + ref.beanName() + "/local");
        }
        for (Bean other : beans) {
            if (type.isInstance(other.view)) {
                return other.view;
            }
        }
        throw new IllegalStateException("no bean for @EJB " + type.getName());
    }

    private Object resource(Resource ref, Class<?> type) {
        for (String name : new String[] { ref.lookup(), ref.mappedName(), ref.name() }) {
            if (!name.isEmpty() && HostNaming.get(name) != null) {
                return HostNaming.get(name);
            }
        }
        if (type == DataSource.class) {
            return dataSource;
        }
        if (type == javax.mail.Session.class) {
            return HostNaming.get("java:/Mail");
        }
        if (type.isAssignableFrom(ActiveMQConnectionFactory.class)) {
            return jmsFactory;
        }
        if (type == TimerService.class) {
            return timerService();
        }
        throw new IllegalStateException("no resource for @Resource " + type.getName() + " " + ref.name());
    }

    /** The program creates no timers; its beans only ask for the ones they have. */
    private static TimerService timerService() {
        // Any method whose name ends in "Timers" returns an empty list. Every other method,
        // including each createTimer variant, throws UnsupportedOperationException. A real EJB
        // TimerService creates and schedules timers and calls the bean's timeout method.
        return (TimerService) Proxy.newProxyInstance(JBossHost.class.getClassLoader(),
                new Class<?>[] { TimerService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().endsWith("Timers")) {
                            return Collections.emptyList();
                        }
                        throw new UnsupportedOperationException("TimerService." + method.getName());
                    }
                });
    }

    /** A message-driven bean receives its queue's messages, each delivery in its own call. */
    private void listen(final Bean bean) throws Exception {
        String destination = "";
        // Only the "destination" activation property is read. Properties such as destinationType,
        // messageSelector and acknowledgeMode are ignored: a Topic destination still gets a queue,
        // a selector filters nothing, and acknowledgement is always AUTO. If no destination is
        // given, the queue name stays empty. Messages reach the single bean instance one at a time
        // through this one session. A real container honours these properties and can deliver to
        // pooled instances at once.
        for (ActivationConfigProperty p : bean.type.getAnnotation(MessageDriven.class).activationConfig()) {
            if ("destination".equals(p.propertyName())) {
                destination = p.propertyValue();
            }
        }
        Queue queue = new ActiveMQQueue(destination);
        HostNaming.bind(destination, queue);
        bean.names.add(destination);
        Session session = jmsConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        final MessageListener target = (MessageListener) bean.instance;
        session.createConsumer(queue).setMessageListener(message -> {
            try {
                CallScope.run(() -> {
                    target.onMessage(message);
                    return null;
                });
            } catch (Exception e) {
                LOG.error(bean.type.getName() + " failed on a message: " + rootMessage(e), e);
            }
        });
    }

    private void undeploy(Bean bean, String reason) {
        for (String name : bean.names) {
            HostNaming.unbind(name);
        }
        beans.remove(bean);
        skip(bean.type.getName(), reason);
    }

    private void skip(String name, String reason) {
        skipped.put(name, reason);
        LOG.warn("Left out " + name + ": " + reason);
    }

    // ---------------------------------------------------------------- web app

    private void startWeb() throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        WebAppContext web = webApp(WEB_XML, "/", "web.xml");
        // As JBoss's RESTEasy deployer did: hand RESTEasy the JAX-RS classes and beans it found.
        web.setInitParameter("resteasy.scanned.by.deployer", "true");
        // An Application named in web.xml (javax.ws.rs.Application) is deployed by RESTEasy itself;
        // the classes it names (or whose beans it holds) are left out of the scan. One that names
        // none leaves its resources to the scan, as the deployer did.
        List<String> plain = restResources(false);
        plain.removeAll(applicationResources(WEB_XML));
        scanned(web, "resteasy.scanned.resources", plain);
        scanned(web, "resteasy.scanned.jndi.resources", restResources(true));
        scanned(web, "resteasy.scanned.providers", restProviders());
        // The SSO provider is its own web app at /provider (its redirects are relative to it).
        WebAppContext provider = webApp(PROVIDER_WEB_XML, "/provider", "provider-web.xml");
        // Its session is its own, as a second JBoss web app's was: under a cookie name of its own,
        // Jetty neither gives it the id of the session at "/" nor ends that session at its log-in.
        provider.getSessionHandler().getSessionCookieConfig().setName("PROVIDERSESSIONID");
        provider.getSessionHandler().setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
        ContextHandlerCollection apps = new ContextHandlerCollection();
        apps.addHandler(web);
        apps.addHandler(provider);
        jetty.setHandler(apps);
        jetty.start();
        for (WebAppContext app : new WebAppContext[] { web, provider }) {
            if (!app.isAvailable()) {
                throw new IllegalStateException("the web app " + app.getContextPath() + " did not start",
                        app.getUnavailableException());
            }
            LOG.info("Web app deployed from " + app.getDescriptor() + " on http://127.0.0.1:" + getPort()
                    + app.getContextPath());
        }
    }

    private WebAppContext webApp(String resource, String contextPath, String copyName) throws Exception {
        URL webXml = getClass().getClassLoader().getResource(resource);
        if (webXml == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        WebAppContext web = new WebAppContext();
        web.setContextPath(contextPath);
        web.setResourceBase(new URL(webXml, "..").toExternalForm());
        web.setDescriptor(deployableWebXml(webXml, copyName).toString());
        web.setParentLoaderPriority(true);
        web.setThrowUnavailableOnStartupException(true);
        return web;
    }

    /** The classes of the JAX-RS Application named by the web.xml's context parameter. */
    private Set<String> applicationResources(String resource) {
        Set<String> names = new LinkedHashSet<String>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            NodeList params = dbf.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "context-param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                if (javax.ws.rs.core.Application.class.getName().equals(text(param, "param-name"))) {
                    javax.ws.rs.core.Application app = (javax.ws.rs.core.Application) Class
                            .forName(text(param, "param-value"), true, getClass().getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    for (Class<?> c : app.getClasses()) {
                        names.add(c.getName());
                    }
                    for (Object o : app.getSingletons()) {
                        names.add(o.getClass().getName());
                    }
                    LOG.info("JAX-RS application " + app.getClass().getName() + ": " + names);
                }
            }
        } catch (Throwable e) {
            skip("JAX-RS application of " + resource, rootMessage(e));
        }
        return names;
    }

    private static void scanned(WebAppContext web, String param, List<String> names) {
        if (!names.isEmpty()) {
            web.setInitParameter(param, String.join(",", names));
        }
    }

    /** A copy of web.xml without the servlets, filters and listeners whose classes are not built. */
    private Path deployableWebXml(URL webXml, String copyName) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc;
        try (InputStream in = webXml.openStream()) {
            doc = dbf.newDocumentBuilder().parse(in);
        }
        for (String kind : new String[] { "servlet", "filter", "listener" }) {
            NodeList list = doc.getElementsByTagNameNS("*", kind);
            for (int i = list.getLength() - 1; i >= 0; i--) {
                Element e = (Element) list.item(i);
                String cls = text(e, kind + "-class");
                if (cls.isEmpty()) {
                    continue;
                }
                try {
                    Class.forName(cls, true, getClass().getClassLoader());
                } catch (Throwable t) {
                    String name = text(e, kind + "-name");
                    removeMappings(doc, kind, name);
                    e.getParentNode().removeChild(e);
                    skip(copyName + " " + kind + " " + cls, "class not loadable: " + rootMessage(t));
                }
            }
        }
        Path out = projectDir.resolve("target").resolve("standin").resolve(copyName);
        Files.createDirectories(out.getParent());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out.toFile()));
        return out;
    }

    private static void removeMappings(Document doc, String kind, String name) {
        NodeList maps = doc.getElementsByTagNameNS("*", kind + "-mapping");
        for (int i = maps.getLength() - 1; i >= 0; i--) {
            Element m = (Element) maps.item(i);
            if (name.equals(text(m, kind + "-name"))) {
                m.getParentNode().removeChild(m);
            }
        }
    }

    private static String text(Element e, String child) {
        NodeList l = e.getElementsByTagNameNS("*", child);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** Concrete classes with @Path on themselves or an interface: plain ones, or the beans' names. */
    private List<String> restResources(boolean beansOnly) throws IOException {
        List<String> out = new ArrayList<String>();
        List<String> candidates = new ArrayList<String>(classesWith("Ljavax/ws/rs/Path;"));
        List<String> markers = new ArrayList<String>();
        for (String name : candidates) {
            markers.add("L" + name.replace('.', '/') + ";");
            markers.add(name.replace('.', '/'));
        }
        Set<String> all = new LinkedHashSet<String>(candidates);
        if (!markers.isEmpty()) {
            all.addAll(classesWith(markers.toArray(new String[0])));
        }
        for (String name : all) {
            try {
                Class<?> c = Class.forName(name, false, getClass().getClassLoader());
                if (c.isInterface() || Modifier.isAbstract(c.getModifiers()) || !isRoot(c)) {
                    continue;
                }
                Bean bean = null;
                for (Bean b : beans) {
                    if (b.type == c) {
                        bean = b;
                    }
                }
                if (beansOnly && bean != null) {
                    out.add(bean.names.get(0));
                } else if (!beansOnly && bean == null && kind(c) == null) {
                    out.add(name);
                }
            } catch (Throwable e) {
                skip("JAX-RS " + name, "class cannot be loaded: " + rootMessage(e));
            }
        }
        LOG.info("JAX-RS " + (beansOnly ? "beans" : "classes") + ": " + out);
        return out;
    }

    private static boolean isRoot(Class<?> c) {
        if (c.isAnnotationPresent(javax.ws.rs.Path.class)) {
            return true;
        }
        for (Class<?> i : c.getInterfaces()) {
            if (i.isAnnotationPresent(javax.ws.rs.Path.class)) {
                return true;
            }
        }
        return false;
    }

    private List<String> restProviders() throws IOException {
        List<String> out = new ArrayList<String>();
        for (String name : classesWith("Ljavax/ws/rs/ext/Provider;")) {
            try {
                Class<?> c = Class.forName(name, false, getClass().getClassLoader());
                if (c.isAnnotationPresent(Provider.class) && !c.isInterface()) {
                    out.add(name);
                }
            } catch (Throwable e) {
                skip("JAX-RS provider " + name, "class cannot be loaded: " + rootMessage(e));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** Names of the built classes whose class file mentions one of the markers. */
    private List<String> classesWith(String... markers) throws IOException {
        Path classes = classesDir();
        List<String> out = new ArrayList<String>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().collect(Collectors.toList());
        }
        for (Path p : files) {
            String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
            for (String marker : markers) {
                if (bytes.contains(marker)) {
                    String rel = classes.relativize(p).toString();
                    out.add(rel.substring(0, rel.length() - ".class".length()).replace(File.separatorChar, '.'));
                    break;
                }
            }
        }
        return out;
    }

    private Path classesDir() {
        try {
            return Paths.get(JBossHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException("cannot find the built classes", e);
        }
    }

    private static List<Method> annotated(Class<?> type, Class<? extends Annotation> a) {
        List<Method> out = new ArrayList<Method>();
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Method m : t.getDeclaredMethods()) {
                if (m.isAnnotationPresent(a) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    out.add(0, m);
                }
            }
        }
        return out;
    }

    private static void callIfPresent(final Object target, String name) throws Exception {
        final Method m;
        try {
            m = target.getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            return;
        }
        CallScope.run(new Callable<Object>() {
            public Object call() throws Exception {
                return m.invoke(target);
            }
        });
    }

    private static String attribute(Annotation a, String name) {
        try {
            Object v = a.annotationType().getMethod(name).invoke(a);
            return v == null ? "" : v.toString();
        } catch (NoSuchMethodException e) {
            return "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String rootMessage(Throwable e) {
        Throwable t = e;
        while ((t instanceof InvocationTargetException || t.getCause() != null) && t.getCause() != null
                && t.getCause() != t) {
            t = t.getCause();
        }
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
