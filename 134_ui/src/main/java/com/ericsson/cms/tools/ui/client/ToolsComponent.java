package com.ericsson.cms.tools.ui.client;

import com.ericsson.cms.tools.ui.client.portlet.ClickThrough;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;

/**
 * The main class for the Tools component. The main function of this component
 * is to provide the user with links/references to various Neptune CMS related
 * utility user interfaces.
 * 
 * 
 */
public class ToolsComponent extends ComponentBase {

    /**
     * Built through GWT deferred binding, so the display name comes from the properties file
     * matching the client locale.
     */
    private ToolsConstants constants = (ToolsConstants) GWT
            .create(ToolsConstants.class);
    
    /**
     * {@inheritDoc}
     */
    public List<PortletFactory> listPortlets(final NeptuneSecurity security) {
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        // Only users holding the view permission get the portlet; everyone else gets an empty
        // list, so the component shows nothing.
        if (ClientAuthorizationManager
                .isAuthorized(new String[] { Permissions.TOOLS_VIEW })) {
            Portlet portlet = new ClickThrough();

            // The factory hands out this one portlet instance on every request rather than
            // building new ones.
            portletFactories.add(new GenericPortletFactory(portlet, this));
        }
        return portletFactories;
    }

    /**
     * {@inheritDoc}
     */
    public <E extends Service> List<E> listServices(final Class<E> serviceType,
            final NeptuneSecurity security) {
        // This component registers no client services, whatever type is asked for.
        return new ArrayList<E>();
    }

    /**
     * Prevent display of a tool in the application bar.
     * @return empty list.
     */
    public List<MenuItemBase> listTabs(final NeptuneSecurity security) {
        // A fresh empty list each call, so callers may add to it without affecting the component.
        return new ArrayList<MenuItemBase>();
    }

    /**
     * Factory for producing portlets of a given component.
     * 
     * 
     */
    private static final class GenericPortletFactory implements PortletFactory {

        private Portlet portlet;
        private ToolsComponent toolsComponent;

        /**
         * Simple constructor.
         * 
         * @param portlet
         *            Portlet to be produced by this factory.
         * @param component
         *            Component producing this factory.
         */
        public GenericPortletFactory(final Portlet portlet,
                final ToolsComponent component) {
            this.portlet = portlet;
            this.toolsComponent = component;
        }

        /**
         * Always returns the same Portlet.
         */
        public Portlet getInstance() {
            return portlet;
        }

        /**
         * Drops the reference to the portlet held by this factory.
         * 
         * @param widget
         *            Portlet to release.
         */
        public void release(final Portlet widget) {
            // After release, getInstance returns null until a new factory is built by
            // listPortlets.
            portlet = null;
        }

        /**
         * {@inheritDoc}
         */
        public Component getComponent() {
            return toolsComponent;
        }
    }

    /**
     * The name of this compoenent. This can be used to ensure that this
     * component is only loaded once. By convention, the name should be all
     * upper case letters.
     * 
     * @return the name of this compoenent.
     */
    public String getName() {
        // Must stay unique among loaded components; changing it may allow a second copy to load.
        return "TOOLS";
    }

    /**
     * The component display name.
     * 
     * @return the component display name.
     */
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

}
