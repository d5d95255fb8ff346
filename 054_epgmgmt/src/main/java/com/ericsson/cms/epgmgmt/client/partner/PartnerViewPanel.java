/*
 * Builds the page for one partner type, with a header and message area on top, the partner list
 * with a create button on the left, and the tab container for the type on the right. The list and
 * the tab container get wired to each other so that a list selection loads details into the tabs.
 * Navigation goes through anchorChanged: the anchor "Create" adds a placeholder partner and opens
 * the create view, and an anchor with a non-negative id reloads the list and selects that partner.
 * Any other anchor selects the first partner.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.provider.ProviderTabContainer;
import com.ericsson.cms.epgmgmt.client.publisher.PublisherTabContainer;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.common.base.Objects;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Map;

/**
 * The Class PartnerViewPanel.
 *
 */
public class PartnerViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

    /** The Constant FULL_SCALE. */
    private static final String FULL_SCALE = "100%";

    /** The partner tab container. */
    private final AbstractPartnerTabContainer partnerTabContainer;

    /** The constants. */
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    /** The Constant TABCONTAINER_DOCK_PANEL. */
    private static final String TABCONTAINER_DOCK_PANEL = "epg-tabContainer-dock-panel";

    /**
     * Left-hand list; it shares its selection with partnerTabContainer through setTabContainer.
     */
    private PartnerListPanel partnerListWidget;

    /** The partner type. */
    private PartnerType partnerType;
    
    /**
     * Replaced in createMessagePanel; the instance that is shown is the one handed to the tab
     * container.
     */
    private MessageArea messageArea = new MessageArea();
    
    /**
     * Instantiates a new partner view panel.
     *
     * @param partnerType
     *            the partner type
     * @param partnerHeaderPanel
     *            the partner header panel
     */
    public PartnerViewPanel(PartnerType partnerType, HeaderPanel partnerHeaderPanel) {
        this.partnerType = partnerType;
        VerticalPanel mainPanel = new VerticalPanel();
        mainPanel.setStylePrimaryName("content-EPGPanel");
        mainPanel.setSpacing(1);
        HorizontalContainer horizontalPanel = new HorizontalContainer();
        horizontalPanel.setStylePrimaryName("content-EPGPanel");
        mainPanel.add(partnerHeaderPanel);
        // Must run before the tab container is built, so the container gets the same MessageArea
        // that this page shows.
        mainPanel.add(createMessagePanel());
        mainPanel.add(horizontalPanel);

        partnerListWidget = new PartnerListPanel(partnerType);
        
        Label titleLabel = new Label();
        titleLabel.addStyleName("epg-title epg-title-border-bottom");
        
        VerticalContainer leftNavigator = new VerticalContainer();
        leftNavigator.add(titleLabel);
        leftNavigator.add(partnerListWidget);
        leftNavigator.add(createButtonPanel());
        leftNavigator.addStyleName("epg-partner-list-container");

        // Provider gets the provider tabs; every other type falls through to the publisher tabs.
        if (partnerType == PartnerType.Provider) {
            titleLabel.setText(constants.providerListLabel());
            partnerTabContainer = new ProviderTabContainer(partnerListWidget, messageArea);
        }
        else {
            titleLabel.setText(constants.receiverListLabel());
            partnerTabContainer = new PublisherTabContainer(partnerListWidget, messageArea);
        }
        
        // Needed before any selection, since the list calls the container when a partner is
        // selected.
        partnerListWidget.setTabContainer(partnerTabContainer);
        
        final DockPanel rightDockPanel = new DockPanel();
        rightDockPanel.setHeight(FULL_SCALE);
        rightDockPanel.add(partnerTabContainer, DockPanel.CENTER);
        rightDockPanel.setStyleName(TABCONTAINER_DOCK_PANEL);
        rightDockPanel.setCellHeight(partnerTabContainer, FULL_SCALE);

        horizontalPanel.add(leftNavigator);
        horizontalPanel.setCellHorizontalAlignment(leftNavigator, HorizontalContainer.ALIGN_LEFT);
        horizontalPanel.setCellHeight(leftNavigator, FULL_SCALE);
        horizontalPanel.add(rightDockPanel);
        horizontalPanel.setCellHorizontalAlignment(rightDockPanel, HorizontalContainer.ALIGN_LEFT);
        horizontalPanel.setCellVerticalAlignment(rightDockPanel, VerticalContainer.ALIGN_TOP);
        horizontalPanel.setCellWidth(rightDockPanel, FULL_SCALE);
        horizontalPanel.setCellHeight(rightDockPanel, FULL_SCALE);


        initWidget(mainPanel);
    }
    
    /**
     * Starts with no error shown.
     */
    private Widget createMessagePanel() {
        messageArea = new MessageArea();
        messageArea.setErrorHTML(null);
        
        Panel messagePanel = new VerticalPanel();
        messagePanel.add(messageArea);
        messagePanel.addStyleName("epg-task-error-panel");
        
        return messagePanel;
    }
    
    private HorizontalContainer createButtonPanel() {
        HorizontalContainer buttonPanel = new HorizontalContainer();

        // The create button is added only for users with the create right; otherwise the panel
        // stays empty.
        if (AuthManager.isAuthorized("EPGManager_Create")) {
            ButtonWidget createButton = ButtonFactory.createCreateImageButton(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    // Pushes a token such as "epg.receiver.Create" instead of acting directly, so
                    // creation follows the same anchor path as other navigation.
                    EPGHistory.newItem("epg." + (partnerType == PartnerType.Provider ? "provider" : "receiver") + "."
                                                 + "Create");
                }

            });
            buttonPanel.add(createButton);
            buttonPanel.setStyleName("epg-partnerview-create-button-panel");
        }
        return buttonPanel;
    }

    /**
     * Adds the placeholder to the list first, then switches the tabs to the create view.
     */
    private void onCreate() {
        partnerListWidget.createNewPartner();
        partnerTabContainer.viewCreatePartner();
    }

    /**
     * The callback implementation for anchor changing which is defined in interface WidgetMenuItem.
     *
     * @param anchor
     *            the target string to define which component should be rendered
     */
    @Override
    public void anchorChanged(String anchor) {
        
        if (StringUtils.isNotBlank(anchor)) {
            // The exact anchor "Create" is handled before parsing, since it has no id parameter.
            if (Objects.equal("Create", anchor)) {
                onCreate();
                return;
            }

            AnchorTokenizer at = new AnchorTokenizer();
            Map<String, String> paramMap = at.parseAnchor(anchor);
            String idValue = paramMap.get("id");
            // A non-numeric id is treated as a missing one.
            Long id = null;
            // A missing id or one that fails to parse gives null; for example, "id=abc" ends with
            // the first partner being selected.
            try {
                id = idValue != null ? Long.valueOf(Long.parseLong(idValue)) : null;
            } catch (NumberFormatException e) {
                id = null;
            }
            // Only ids of zero or more load a partner; for example, "id=12" reloads and selects
            // 12, while "id=-1" falls through.
            if (id != null && id >= 0) {
                partnerListWidget.reload(id);
                return;
            }
        }
        
        // Used for a blank anchor and for an anchor with no usable id.
        partnerListWidget.selectFirst();
    }

}
