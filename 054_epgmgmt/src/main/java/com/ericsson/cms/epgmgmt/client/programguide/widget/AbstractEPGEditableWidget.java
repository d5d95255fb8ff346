/*
 * Provides the shared frame for editable detail panels. A full-width FlexTable, and after it an
 * optional edit toggle, sit in a horizontal panel inside a caption panel, which a swappable
 * container holds. The constructor builds that frame and then runs the subclass hooks in a fixed
 * order: initFields, initLayout, enableEdit(false) and loadData. Each panel therefore starts
 * read-only and filled from its data object. The toggle's click handler switches between view and
 * edit mode and asks before dropping unsaved changes.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.widget.ToggleEditObsoleteImage;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public abstract class AbstractEPGEditableWidget<T> extends Composite implements IEPGStandardWidget<T> {

    protected final static EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    protected final static EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    protected static final String HTML_SPACE = "&nbsp;";

    protected static final String ERROR_STYLE = "dataTypeError";

    protected static final String EPG_TEXTBOX_STYLE = "epg-TextBox";

    protected static final String HUNDRED_PER = "100%";

    /**
     * Data object shown by the panel; it is set before any hook runs, so initFields and isEditable
     * may read it.
     */
    protected final T dataObj;

    protected final FlexTable flexTable;

    protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    private ToggleEditObsoleteImage toggleEditObsoleteImage;

    private HorizontalPanel horizonPanel;

    private CaptionPanel captionPanel;

    /**
     * Root widget; holding the caption panel here lets removeCaption swap in the bare horizontal
     * panel instead.
     */
    private SimpleContainer simpleContainer = new SimpleContainer();

    public AbstractEPGEditableWidget(T dataObj, String tabName) {
        this(dataObj, tabName, null);
    }

    /**
     * AbstractEPGEditableWidget. You can set the caption through the tabName.
     * ClickHandler used to set custom UpdateListener
     * 
     * @param dataObj
     * @param tabName
     * @param parentUpdateListener Can be null
     */
    public AbstractEPGEditableWidget(T dataObj, String tabName, final ClickHandler parentUpdateListener) {
        this.dataObj = dataObj;

        flexTable = new FlexTable();
        flexTable.setWidth(HUNDRED_PER);

        // init the horizontal panel holding the table and the toggle button
        horizonPanel = new HorizontalPanel();
        horizonPanel.setSpacing(2);
        horizonPanel.setStyleName("epg-pg-detal-group-panel");
        horizonPanel.add(flexTable);

        // init CaptionPanel
        captionPanel = new CaptionPanel(tabName);
        // getCaptionPanelStyleName is overridable and runs here during construction, before any
        // subclass field initialiser, so an override must not depend on subclass fields.
        captionPanel.setStyleName(getCaptionPanelStyleName());
        captionPanel.add(horizonPanel);

        simpleContainer.setWidget(captionPanel);
        initWidget(simpleContainer);

        // If caller set null, the toggle button widget will be invisible.
        if (parentUpdateListener != null) {
            initToggleEditObsoleteButton(parentUpdateListener);
        }

        // These hooks run before the subclass constructor body; a subclass field assigned in
        // initFields keeps its value only if it has no initialiser of its own. initFields comes
        // first because initLayout, enableEdit and loadData use the widgets it creates.
        initFields();
        initLayout();
        enableEdit(false);
        loadData();
    }

    public void removeCaption() {
        simpleContainer.setWidget(horizonPanel);
    }

    private void initToggleEditObsoleteButton(final ClickHandler parentUpdateListener) {
        // A data object that can't be edited gets no toggle, even when a listener is given.
        if (!this.isEditable()) {
            return;
        }

        toggleEditObsoleteImage = new ToggleEditObsoleteImage();
        toggleEditObsoleteImage.setClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // The toggle's state read at click time is the mode being entered.
                final boolean editable = toggleEditObsoleteImage.isEdit();
                // Entering edit mode, or leaving it with nothing changed, switches at once; only
                // leaving edit mode with changes asks for confirmation.
                if (editable || !isChanged()) {
                    enableEdit(editable);
                    if (!editable) {
                        // Leaving edit mode reloads from the data object, discarding whatever was
                        // typed.
                        loadData();
                    }
                    parentUpdateListener.onClick(event);
                    return;
                }

                CallbackAction okAction = new CallbackAction() {

                    @Override
                    public void doAction() {
                        enableEdit(editable);
                        if (!editable) {
                            loadData();
                        }
                        parentUpdateListener.onClick(event);
                    }
                };

                CallbackAction cancelAction = new CallbackAction() {

                    @Override
                    public void doAction() {
                        // Cancelling flips the toggle back, so its state again matches the fields,
                        // which are still editable.
                        toggleEditObsoleteImage.toggleEdit();
                    }
                };

                PopupBuilder.confirm(constants.abortEditAlert(), okAction, cancelAction);
            }
        });
        horizonPanel.add(toggleEditObsoleteImage);
        horizonPanel.setCellHorizontalAlignment(toggleEditObsoleteImage, HasHorizontalAlignment.ALIGN_RIGHT);
    }

    protected abstract boolean isEditable();

    @Override
    public boolean save(T dataObj) {
        if (dataObj == null) {
            return false;
        }
        if (this.toggleEditObsoleteImage == null) {
            return true;
        }
        if (!toggleEditObsoleteImage.isEdit()) {
            return false;
        }
        return true;
    }

    /**
     * Check whether the widget is in edit mode
     * 
     * @return
     */
    public boolean isEdit() {
        if (this.toggleEditObsoleteImage == null) {
            return false;
        }
        return this.toggleEditObsoleteImage.isEdit();
    }

    @Override
    public void setHeight(String height) {
        captionPanel.setHeight(height);
    }

    public String getCaptionPanelStyleName() {
        return "epg-pg-detail-s-caption-panel";
    }

}
