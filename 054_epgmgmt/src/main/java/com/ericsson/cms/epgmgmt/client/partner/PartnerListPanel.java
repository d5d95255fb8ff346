/*
 * Shows the partners of one type as a sorted, clickable list of labels and keeps one of them
 * highlighted. Each reload asks the server for partners without tasks, then rebuilds the labels.
 * The label at widget index i always stands for partners.get(i), and selectedIndex points into
 * both. Selecting a saved partner asks the tab container to load its details, so setTabContainer
 * must run before any selection. A new, unsaved partner shows up as an extra last entry with id
 * -1; a click elsewhere drops it again.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.SyncCallback;
import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.ericsson.cms.epgmgmt.shared.GetPartnersWithoutTasksAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class PartnerListPanel.
 *
 */
public class PartnerListPanel extends VerticalPanel {
    /**
     * Chooses which partners the server returns and which placeholder class createNewPartner
     * builds.
     */
    private final PartnerType type;

    private AbstractPartnerTabContainer tabContainer;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    
    /**
     * Replaced by the sorted result of each reload, so its order matches the child widgets.
     */
    private List<UIPartner> partners = new ArrayList<UIPartner>();
    
    /**
     * One shared click handler for every label; it finds the clicked row by widget index.
     */
    private EventHandler handler;
    
    /**
     * Index of the highlighted row, or -1 when none is highlighted.
     */
    private int selectedIndex = -1;

    public PartnerListPanel(PartnerType type) {
        super();
        this.type = type;

        handler = new PartnerClickHandler();
    }

    public void reload(Long partnerId) {
        reload(partnerId, null);
    }

    /**
     * Renames a partner already loaded, without a server call; if the id matches, the list is
     * re-sorted and redrawn and the partner is selected again, so a renamed entry can move to a
     * new row.
     */
    public void updatePartnerName(Long partnerId, String parterName, boolean active) {
        boolean finded = false;
        for (UIPartner partner : partners) {
            if (partner.getId().equals(partnerId)) {
                partner.setName(parterName);
                partner.setActive(active);
                finded = true;
            }
        }

        if (finded) {
            renderPartnerList(partners);
            selectPartnerId(partnerId);
        }
    }

    /**
     * Runs the optional callback only after the list is redrawn and any selection is made, so the
     * callback sees the new partners list.
     */
    public void reload(final Long partnerId, final SyncCallback callback) {
        rpc.executeImmediate(new GetPartnersWithoutTasksAction(type), new UIHandler<GetPartnersResult>() {

            @Override
            public void onSuccess(GetPartnersResult result) {
                renderPartnerList(result.getPartners());
                if (partnerId != null) {
                    selectPartnerId(partnerId);
                }

                if (callback != null) {
                    callback.execute();
                }
            }
        });
    }
    
    /**
     * Sorts the given list in place and keeps that same list, so list order and widget order
     * agree. The index is reset because the old highlighted widget has been removed.
     */
    private void renderPartnerList(List<UIPartner> partners) {
        clear();
        
        selectedIndex = -1;

        Collections.sort(partners, new Comparator<UIPartner>() {

            @Override
            public int compare(UIPartner o1, UIPartner o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        
        this.partners = partners;

        for (UIPartner partner : partners) {
            addPartnerItem(partner);
        }
    }

    protected void addPartnerItem(UIPartner partner) {
        LabelWidget w = new LabelWidget(partner.getName());
        w.addStyleName("epg-partner-item");
        w.addClickHandler((ClickHandler) handler);
        add(w);

        if (!partner.isActive()) {
            w.addStyleName("epg-partner-item-disable");
        }
    }
    
    /**
     * Searches by id in list order; for ids [3, 7, 9] and id 7 it selects index 1. An unknown id
     * leaves index equal to the size, and nothing is selected.
     */
    private void selectPartnerId(long id) {
        int index = 0;
        for (; index < partners.size(); index++) {
            if (partners.get(index).getId().longValue() == id) {
                break;
            }
        }
        
        if (index < partners.size()) {
            setSelectedItem(index, true);
        }
    }

    /*
     * Create a partner of specific type in UI
     */
    public void createNewPartner() {
        // Allows only one unsaved placeholder at a time.
        if (isCreatingNew()) {
            return;
        }
        
        final UIPartner newPartner;
        switch (type) {
        
        case Provider:
            newPartner = new UIProvider();
            newPartner.setName(constants.createNewProviderLabel());
            break;

        case Receiver:
            newPartner = new UIPublisher();
            newPartner.setName(constants.createNewReceiverLabel());
            break;
        
        default:
            return;
        }

        // Reloads first so the placeholder is added to a fresh list, then appends it last with id
        // -1 and selects it.
        reload(null, new SyncCallback() {
        
            @Override
            public void execute() {
                newPartner.setId(-1L);
                newPartner.setActive(true);
                partners.add(newPartner);
                addPartnerItem(newPartner);
                setSelectedItem(partners.size() - 1, true);
            }
        });
    }
    
    private boolean isCreatingNew() {
        for (UIPartner partner : partners) {
            if (partner.getId() == -1) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Highlighting moves the style from all rows to this one. Details are loaded only for saved
     * partners, because the placeholder has nothing on the server yet.
     */
    public void setSelectedItem(int index, boolean selected) {
        Widget widget = getChildren().get(index);
        if (widget == null) {
            return;
        }
        
        if (selected) {
            for (Widget w : getChildren()) {
                w.removeStyleName("epg-partner-selected-item");
            }
            widget.addStyleName("epg-partner-selected-item");

            if (partners.get(index).getId() != -1) {
                // tab Container loads detail information of currently selected partner.
                tabContainer.loadPartnerDetails(partners.get(index).getId());
            }
            
            selectedIndex = index;
        }
        else {
            widget.removeStyleName("epg-partner-selected-item");
        }
    }

    /**
     * After a reload, selects the first partner by name; an empty list makes the tab container
     * show its message panel instead.
     */
    public void selectFirst() {
        reload(null, new SyncCallback() {
        
            @Override
            public void execute() {
                if (CollectionUtils.isNotEmpty(partners)) {
                    selectPartnerId(partners.get(0).getId());
                }
                else {
                    tabContainer.displayAnMessagePanel();
                }
            }
        });
        
    }

    /**
     * Sets the tab container.
     *
     * @param tabContainer the new tab container
     */
    public void setTabContainer(AbstractPartnerTabContainer tabContainer) {
        this.tabContainer = tabContainer;
    }
    
    class PartnerClickHandler implements ClickHandler {
        

        @Override
        public void onClick(ClickEvent event) {
            Widget obj = (Widget) event.getSource();
            // The index is read before any removal. The placeholder is always appended last, so
            // dropping it leaves every lower index unchanged.
            int index = getWidgetIndex(obj);
            
            // switch to same partner
            if (index == selectedIndex) {
                return;
            }
            
            // do unselected
            if (selectedIndex >= 0 && selectedIndex < partners.size()) {
                UIPartner p = partners.get(selectedIndex);
                if (p.getId() == -1L) { // creating partner is not saved
                    remove(selectedIndex);
                    partners.remove(selectedIndex);
                }
            }
            
            // Selection is not done here: a new history token such as "epg.provider.id=5" is
            // pushed, and the detail page is loaded from that token.
            if (index >= 0 && index < partners.size()) {
                UIPartner p = partners.get(index);
                // clear history and load detail page of the partner
                EPGHistory.newItem("epg." + (p.getPartnerType() == PartnerType.Provider ? "provider" : "receiver")
                    + ".id=" + p.getId());
            }
        }
    }    
}
