/*
 * Shows a task's plugin properties in a scrollable tab, building a form only after the server
 * confirms that the task's plugin format is active. On construction the tab chooses the enhancer
 * format name or the plain format name, records it as current and sends an IsPluginActiveAction.
 * The reply handler drops responses for a format that is no longer current, clears the panel when
 * the plugin is inactive, and otherwise fills the shared PluginPropertiesForm with either the
 * history task's saved values or fresh values for the format. currentFormatName is the shared
 * state that both skips repeat loads and filters late replies.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.PluginPropertiesForm;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.IsPluginActiveAction;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class TaskPluginPropertyTab extends Composite implements IPartnerTab {
    
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    private final VerticalContainer mainPanel;
    private final PluginPropertiesForm pluginProperties;
    /**
     * model is the task shown in the form; history supplies the stored format name and the plugin
     * property values used when its format matches the requested one.
     */
    private final UITask model, history;
    /**
     * Set before the request is sent, not when the reply arrives, so a second load of the same
     * format is skipped while the first is still pending, and each callback can check whether its
     * format is still the latest request.
     */
    private String currentFormatName;
    
	/**builds an instance of the TaskPluginPropertyTab class*/
	public TaskPluginPropertyTab(UITask model, UITask history) {
		this.model = model;
		this.history = history;
        mainPanel = new VerticalContainer();
        mainPanel.setSpacing(10);
        mainPanel.setWidth("100%");
        pluginProperties = new PluginPropertiesForm();
        initForm();
    }
    
    private void initForm() {
        ScrollPanel sp = new ScrollPanel();
        sp.addStyleName("epg-basicTab-scrollContainer");
        sp.add(mainPanel);
        initWidget(sp);
        // The panel stays empty until the asynchronous active-plugin check answers.
        showDefaultDisplayMessage();
        if (model.isEnhancer()) {
            loadMEProperties(model.getEnhancerFormatName());
        } else {
        loadProperties();
        }
    }

    @Override
    public void updateScrollPanelSize() {
    }
    
    public void showDefaultDisplayMessage() {
        mainPanel.clear();
    }
    
    /**
     * Fills the form with the format's properties for the model task and marks that format as
     * current; a null format leaves the panel empty.
     */
    private void buildPropertiesForm(final String formatname) {
        mainPanel.clear();
        if(formatname == null) {
            showDefaultDisplayMessage();
            return;
        }
        pluginProperties.setPluginProperties(model, formatname);
        mainPanel.add(pluginProperties);
        setCurrentFormatName(formatname);
    }
    
    /**
     * Values are always read from history, whatever task is passed; an empty list leaves the panel
     * empty. The form is added to the panel before its values are set.
     */
    private void buildUpdateProviderPropertiesForm(UITask task) {
        mainPanel.clear();
        List<UIPluginProperty> pluginPropertyValues = history.getPluginPropertyValues();
        if(CollectionUtils.isEmpty(pluginPropertyValues)) {
            showDefaultDisplayMessage();
            return;
        }
        mainPanel.add(pluginProperties);
        pluginProperties.setPluginPropertiesForUpdate(task, pluginPropertyValues);
    }
    
    @Override
    public List<String> validate() {
        throw new UnsupportedOperationException();
    }

    public void loadProperties() {
        // Example: an enhancer task with enhancer format "X" loads "X" even when getFormatName
        // returns another name.
        final String formatname = model.isEnhancer() ? model.getEnhancerFormatName() : model.getFormatName();
        // A repeat call for the format already recorded returns without a request, so the form is
        // not rebuilt.
        boolean isLoaded = currentFormatName != null && currentFormatName.equals(formatname);
        if (formatname == null || isLoaded) {
            return;
        }
        
        setCurrentFormatName(formatname);
        rpc.execute(new IsPluginActiveAction(formatname), new UIHandler<BooleanResult>() {
            public void onSuccess(BooleanResult isEnabled) {
                // A response for a format that is no longer current is ignored.
                if (!formatname.equals(currentFormatName)) {
                    return;
                }
                // An inactive plugin leaves the panel empty rather than showing a form.
                if(isEnabled.isFalse()) {
                    showDefaultDisplayMessage();
                    return;
                }

                // Example: with history format "A" holding saved values and a request for "A", the
                // update form shows those values; a request for "B", or "A" with no saved values,
                // builds a fresh form.
                if (isInHistory(formatname)) {
                    buildUpdateProviderPropertiesForm(history);
                } else {
                    buildPropertiesForm(formatname);
                }
            }
        });

    }
    /**
     * Same flow as loadProperties, but the format name comes from the caller instead of the model.
     */
    public void loadMEProperties(final String meFormatName) {
        boolean isLoaded = currentFormatName != null && currentFormatName.equals(meFormatName);
        if (meFormatName == null || isLoaded) {
            return;
        }

        setCurrentFormatName(meFormatName);
        rpc.execute(new IsPluginActiveAction(meFormatName), new UIHandler<BooleanResult>() {
            public void onSuccess(BooleanResult isEnabled) {
                // A response for a format that is no longer current is ignored.
                if (!meFormatName.equals(currentFormatName)) {
                    return;
                }
                if(isEnabled.isFalse()) {
                    showDefaultDisplayMessage();
                    return;
                }

                if (isInHistory(meFormatName)) {
                    buildUpdateProviderPropertiesForm(history);
                } else {
                    buildPropertiesForm(meFormatName);
                }
            }
        });
    }

    private boolean isInHistory(String formatname) {
        // A null format never matches, and a history entry with no saved values counts as absent.
        return (formatname != null) && (formatname.equals(history.getFormatName())) && CollectionUtils.isNotEmpty(history.getPluginPropertyValues());
    }

    @Override
    public void setSelected(boolean selected) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDisplayName() {
        return constants.pluginPropertiesDisplayMsgTab();
    }
    
    @Override
    public String getName() {
        // Fixed internal name, separate from the localized display name.
        return "PluginProperties";
    }

    @Override
    public void reload() {
        throw new UnsupportedOperationException();
    }
    @Override
    public void setMessageArea(MessageArea messageArea) {
        throw new UnsupportedOperationException();
    }

    public String getCurrentFormatName() {
        return currentFormatName;
    }

    public void setCurrentFormatName(String formatId) {
        this.currentFormatName = formatId;
    }
    
    /**
     * Delegates to the form's two-argument getPluginProperties with the given task and format id.
     */
    public void populatePluginProperties(UITask model, String formatId) {
        pluginProperties.getPluginProperties(model, formatId);
    }
    
    /**
     * Returns the form's current entries for the given format id.
     */
    public List<UIPluginProperty> getPluginPropertiesFormValues(String formatId) {
        return pluginProperties.getPluginProperties(formatId);
    }

}
