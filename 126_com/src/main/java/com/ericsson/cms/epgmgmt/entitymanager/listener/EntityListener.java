/*
 * Base class for the JPA entity listeners, giving subclasses the route manager: each call to
 * getCamelManager builds a new InitialContext and looks up "cms/CamelManager/local" by JNDI.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.service.ICamelManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class EntityListener<B extends BaseEntity> {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(EntityListener.class);

    /**
     * A NamingException is logged and rethrown as an unchecked RuntimeException carrying only a
     * fixed message, so a failed lookup aborts the listener callback instead of returning null.
     */
    protected ICamelManager getCamelManager() {
        try {
            Context context = new InitialContext();
            return (ICamelManager) context.lookup("cms/CamelManager/local");
        } catch (NamingException e) {
            logger.error(" Failed to lookup CamelManager "+e.getMessage());
            throw new RuntimeException(" Failed to lookup CamelManager ");
        }
    }
}
