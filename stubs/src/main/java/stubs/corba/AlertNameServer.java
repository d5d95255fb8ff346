/*
 * Stand-in for the alert system the workflow server watches (its CORBA name server, by default
 * corbaloc::AlertNameServer:4000/NameService, and the alert components bound in it). The workflow
 * monitor (AlertSystemHealthManager through CORBAManager) walks this name service and asks each bound
 * object whether it exists: the alert system is healthy while every component answers. Runs on the
 * served GlassFish ORB (through the JacORB stand-in class), on localhost.
 */
package stubs.corba;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

public class AlertNameServer {

    private static final String COMPONENT_TYPE = "IDL:evtario/Alerts/AlertComponent:1.0";

    private final ORB orb;
    private final POA poa;
    private final Map<String, byte[]> components = new LinkedHashMap<String, byte[]>();

    /** Starts the name service on localhost:port and binds each component as Factories/name.Factory. */
    public AlertNameServer(int port, String... componentNames) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.setProperty("org.omg.CORBA.ORBInitialPort", Integer.toString(port));
        props.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        props.setProperty("com.sun.corba.ee.ORBServerHost", "localhost");
        orb = ORB.init(new String[0], props);
        new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
        NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        NamingContext factories = root.bind_new_context(new NameComponent[] { new NameComponent("Factories", "Context") });
        for (String name : componentNames) {
            byte[] id = poa.activate_object(new AlertComponent());
            factories.bind(new NameComponent[] { new NameComponent(name, "Factory") }, poa.id_to_reference(id));
            components.put(name, id);
        }
        Thread runner = new Thread(orb::run, "AlertNameServer");
        runner.setDaemon(true);
        runner.start();
    }

    /** The component stops: its binding stays, but the object no longer exists. */
    public void stopComponent(String name) throws Exception {
        poa.deactivate_object(components.get(name));
    }

    public void shutdown() {
        orb.shutdown(false);
        orb.destroy();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
        new AlertNameServer(port, "AlertManager");
        System.out.println("Alert name server on corbaloc::localhost:" + port + "/NameService");
        Thread.currentThread().join();
    }

    /** A live alert component: it answers the ORB's existence and type questions. */
    private static final class AlertComponent extends Servant implements InvokeHandler {

        @Override
        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return new String[] { COMPONENT_TYPE };
        }

        @Override
        public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
            throw new BAD_OPERATION(operation);
        }
    }
}
