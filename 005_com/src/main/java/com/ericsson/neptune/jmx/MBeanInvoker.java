/*
 * Invokes a named operation on an MBean, given as an object name string, on the first MBean server
 * found in this JVM, and returns the operation's result.
 */
package com.ericsson.neptune.jmx;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 *         Invokes an operation on an MBean registered with the first MBean server found in this JVM.
 */
public class MBeanInvoker
{
    public Object invokeOperation( String mbeanName, String operationName, Object[] arguments, String[] signature )
            throws MalformedObjectNameException, InstanceNotFoundException, ReflectionException, MBeanException
    {
        ObjectName on = new ObjectName( mbeanName );
        // findMBeanServer(null) lists all servers created through MBeanServerFactory; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        MBeanServer server = MBeanServerFactory.findMBeanServer( null ).get(0);
        return server == null ? null : server.invoke( on, operationName, arguments, signature );
    }
}
