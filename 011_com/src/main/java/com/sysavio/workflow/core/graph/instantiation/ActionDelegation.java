/*
 * A jBPM Delegation whose setters forward every value to an inner Delegation, and which builds the
 * delegated object itself. instantiate loads the class through ExtensionClassLoaderUtil and passes
 * it to the instantiator registered in jBPM's shared cache for the configured type. All settings
 * therefore live in the inner object, not in this instance's inherited fields.
 */
package com.sysavio.workflow.core.graph.instantiation;

import com.sysavio.workflow.util.ExtensionClassLoaderUtil;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.instantiation.Delegation;
import org.jbpm.instantiation.Instantiator;

public class ActionDelegation extends Delegation
{
    private static final long serialVersionUID = -3710048187930219871L;

    /**
     * Receives every value passed to the overridden setters; instantiate reads only from this
     * object.
     */
    private Delegation delegation;

    public ActionDelegation(  )
    {
        delegation = new Delegation(  );
    }

    public void setClassName(String className)
    {
        delegation.setClassName( className );
    }

    public void setConfigType( String instantiatorType )
    {
        delegation.setConfigType( instantiatorType );
    }

    public void setConfiguration( String configuration )
    {
        delegation.setConfiguration( configuration );
    }

    public void setId( long id )
    {
        delegation.setId( id );
    }

    public void setProcessDefinition( ProcessDefinition processDefinition )
    {
        delegation.setProcessDefinition( processDefinition );
    }


    public Object instantiate()
    {
        Object instance = null;
        try
        {
            Class clazz = ExtensionClassLoaderUtil.loadClass(delegation.getClassName());
            // The instantiator is chosen by config type from jBPM's static cache; if the type has
            // none, the resulting NullPointerException is caught below.
            Instantiator instantiator = (Instantiator) Delegation.instantiatorCache.get(delegation.getConfigType());
            instance = instantiator.instantiate( clazz, delegation.getConfiguration() );
            return instance;
        }
        catch ( Exception e )
        {
            // Any failure, from class loading to instantiation, is rethrown unchecked with the
            // original as its cause.
            throw new RuntimeException( "Failed to create the delegation", e );
        }
    }
}
