/*
 * Stand-in for JacORB 2.2's ORB class (JacORB 2.x is not on Maven Central), which the workflow
 * server's OrbManager names as org.omg.CORBA.ORBClass: it hands on to the served GlassFish ORB.
 * It reads JacORB's form of the initial references (ORBInitRef.<name>), and leaves out the ORB's
 * JMX beans (GlassFish's gmbal cannot type the JDK 17 classes they reach).
 */
package org.jacorb.orb;

import java.util.Properties;

import org.glassfish.gmbal.ManagedObjectManagerFactory;

import com.sun.corba.ee.impl.orb.ORBImpl;

public class ORB extends ORBImpl {

    private static final String JACORB_INIT_REF = "ORBInitRef.";

    @Override
    protected void set_parameters(String[] args, Properties props) {
        Properties given = new Properties();
        if (props != null) {
            for (String name : props.stringPropertyNames()) {
                String key = name.startsWith(JACORB_INIT_REF) ? "org.omg.CORBA." + name : name;
                given.setProperty(key, props.getProperty(name));
            }
        }
        super.set_parameters(args, given);
    }

    @Override
    public void createORBManagedObjectManager() {
        mom = ManagedObjectManagerFactory.createNOOP();
    }
}
