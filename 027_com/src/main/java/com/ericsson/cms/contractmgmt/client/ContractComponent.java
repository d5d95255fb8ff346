/*
 * Builds the contract manager's menu for the widget toolkit. One top group named ContractManager
 * holds list entries for contracts, licences and deals, plus a configuration subgroup of currency,
 * field, user-defined field and schedule pages. Each Entry builds its page on first request, then
 * reuses it, and forwards anchor changes to a listener that the page's create method supplies.
 * Without the ContractManager_View permission the group comes back with no entries. No portlets or
 * services are offered.
 */
package com.ericsson.cms.contractmgmt.client;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.tab.config.ScheduleTab;
import com.ericsson.cms.contractmgmt.client.tab.config.UserDefinedFieldListPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldListPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.DealConfigurableFieldDataProvider;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.PricingConfigurableFieldDataProvider;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownListPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency.CurrencyDataProvider;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency.UiCurrencyRecord;
import com.ericsson.cms.contractmgmt.client.tab.contract.ContractListPanel;
import com.ericsson.cms.contractmgmt.client.tab.deal.DealAnchorChangeListener;
import com.ericsson.cms.contractmgmt.client.tab.deal.DealListPanel;
import com.ericsson.cms.contractmgmt.client.tab.license.LicenseListPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * The contract manager component: a "ContractManager" tab of the contract, licence and deal lists
 * and the configuration pages, for users with the ContractManager_View permission.
 */
public class ContractComponent extends ComponentBase {

    /**
     * GWT.create yields the generated implementation of the constants interface, the source of
     * every display text below.
     */
    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);

    @Override
    public String getName() {
        // Also the top group's name. ContractManagerApplication uses this group as the menu bar
        // itself, so the name never appears in history tokens.
        return "ContractManager";
    }

    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> children = new ArrayList<MenuItemBase>();
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        tabs.add(new GroupMenuItem(getName(), getDisplayName(), children));
        // The group is already in tabs, so an unauthorised user gets the bare ContractManager
        // group with an empty child list, not an empty result.
        if (!ClientAuthorizationManager.isAuthorized("ContractManager_View")) {
            return tabs;
        }
        // Entry names become history tokens, such as "contract". A duplicate token would overwrite
        // the earlier entry in ContractManagerApplication's map.
        children.add(new Entry("contract", constants.menuItemContract()) {
            @Override
            Widget create() {
                ContractListPanel panel = new ContractListPanel();
                panel.setReverseAnchorChangeListener(getReverseAnchorChangeListener());
                // This runs inside create, so listener exists only once the page does; Entry's
                // anchor listener builds the page first for that reason.
                listener = panel.getAnchorChangeListener();
                return panel;
            }
        });
        children.add(new Entry("license", constants.menuItemLicense()) {
            @Override
            Widget create() {
                LicenseListPanel panel = new LicenseListPanel();
                panel.setReverseAnchorChangeListener(getReverseAnchorChangeListener());
                listener = panel.getAnchorChangeListener();
                return panel;
            }
        });
        children.add(new Entry("deal", constants.menuItemDeal()) {
            @Override
            Widget create() {
                DealListPanel panel = new DealListPanel();
                // A DealAnchorChangeListener wraps the deal panel as its listener, and this panel
                // gets no reverse listener.
                listener = new DealAnchorChangeListener(panel);
                return panel;
            }
        });
        List<MenuItemBase> configuration = new ArrayList<MenuItemBase>();
        // Entries of this subgroup get tokens prefixed with configuration, as in
        // configuration.currency.
        children.add(new GroupMenuItem("configuration", constants.menuItemConfiguration(), configuration));
        configuration.add(new Entry("currency", constants.currencyTableHeader()) {
            @Override
            Widget create() {
                DropDownListPanel<UiCurrencyRecord> panel = new DropDownListPanel<UiCurrencyRecord>(new CurrencyDataProvider());
                listener = panel.getAnchorChangeListener();
                return panel;
            }
        });
        // Reuses the Deal menu text as its label; the name dealFields keeps its token apart from
        // the deal list's.
        configuration.add(new Entry("dealFields", constants.menuItemDeal()) {
            @Override
            Widget create() {
                // This page and the next three set no listener, so Entry's null check drops any
                // anchor sent to them.
                return new ConfigurableFieldListPanel(new DealConfigurableFieldDataProvider());
            }
        });
        configuration.add(new Entry("pricingFields", constants.pricingTabDisplayName()) {
            @Override
            Widget create() {
                return new ConfigurableFieldListPanel(new PricingConfigurableFieldDataProvider());
            }
        });
        configuration.add(new Entry("userDefinedFields", constants.userDefinedFields()) {
            @Override
            Widget create() {
                return new UserDefinedFieldListPanel("CONTRACT");
            }
        });
        configuration.add(new Entry("schedule", constants.emailNotificationScheduler()) {
            @Override
            Widget create() {
                return new ScheduleTab();
            }
        });
        return tabs;
    }

    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        // A fresh empty list: the component contributes only its menu.
        return new ArrayList<PortletFactory>();
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> serviceType, NeptuneSecurity security) {
        return new ArrayList<E>();
    }

    /** A menu entry whose page is created when first shown; its anchors go to the page's listener. */
    private abstract static class Entry extends WidgetMenuItem {

        /**
         * Package-private so the anonymous create overrides can set it. It stays null until create
         * runs, and pages without anchor handling leave it null.
         */
        WidgetMenuItem.AnchorChangeListener listener;
        /**
         * The page built by create, cached so every getInstance call returns the same widget.
         */
        private Widget page;

        /**
         * release does nothing, so a page once built stays with this entry for the life of the
         * menu.
         */
        private final WidgetFactory factory = new WidgetFactory() {
            @Override
            public Widget getInstance() {
                if (page == null) {
                    page = create();
                }
                return page;
            }

            @Override
            public void release(Widget widget) {
            }
        };

        Entry(String name, String displayName) {
            super(name, displayName, null);
        }

        abstract Widget create();

        @Override
        public WidgetFactory getWidgetFactory() {
            return factory;
        }

        @Override
        public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
            return new WidgetMenuItem.AnchorChangeListener() {
                @Override
                public void anchorChanged(String anchor) {
                    // Builds the page first if needed, because create is where listener gets set.
                    // Without this, the first anchor sent before the page existed would be lost.
                    factory.getInstance();
                    if (listener != null) {
                        listener.anchorChanged(anchor);
                    }
                }
            };
        }
    }
}
