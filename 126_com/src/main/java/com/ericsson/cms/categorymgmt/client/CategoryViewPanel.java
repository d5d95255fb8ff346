/*
 * Builds the category management screen inside a pixel-unit dock panel: a header on top, a
 * "Metadata" tab in the middle, and a button row at the bottom. The tab holds a split pane with
 * the category tree on the left and the detail panel on the right. The tree and header panels are
 * handed the detail panel, and anchor changes clear validation messages before going to that same
 * panel. The root panel is also the window resize handler, so each resize calls layout(), which
 * clears the root and rebuilds every piece from the current window size. A feedback popup made by
 * initFeedback shows a message stored through setFeedbackMessage once and then clears it.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.ericsson.cms.categorymgmt.client.validation.CategoryValidationView;
import com.ericsson.cms.contractmgmt.client.tab.license.tree.TreeResource;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.Map;

/**
 * This is the main Category panel that contains all the other panels. It holds a header panel at the top,
 * a tab panel with the category tree and the detail panel in the middle, and a button panel at the bottom.
 */
public class CategoryViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener
{
    /*
     * Instance variables
     */
    ResizeableDockLayoutPanel   rootPanel = new ResizeableDockLayoutPanel(Style.Unit.PX);
    /**
     * Replaced with a new TabPanel on every layout() call, because rootPanel.clear() drops the old
     * one.
     */
    private TabPanel tabPanel;
    private CategoryTreePanel treePanel;
    private CategoryDetailPanel detailPanel;
    private CategoryHeaderPanel headerPanel;
    private FlowPanel buttonPanel;
    /**
     * Shared with the detail panel; its error state decides whether layout() adds a validation
     * area.
     */
    private CategoryValidationView validationView;
    private LabelWidget feedbackLabel;
    private PopupContainer feedbackContainer;
    /**
     * Set through setFeedbackMessage and read and reset by showFeedback, so a stored message is
     * shown only once.
     */
    private String feedbackMessage;
    /**
     * Kept so onUnload can remove the resize handler and onLoad can tell whether it must add it
     * again.
     */
    private HandlerRegistration resizeRegistration;

    /**
     * Default view tab panel constructor
     */
    public CategoryViewPanel(NeptuneSecurity security, Map<String,String> info)
    {
        headerPanel = new CategoryHeaderPanel(security);
        validationView = new CategoryValidationView(this);
        buttonPanel = new FlowPanel();

        // The tree panel is built before the detail panel because the detail panel's constructor
        // takes it.
        treePanel = new CategoryTreePanel(security, new TreeResource());
        detailPanel = new CategoryDetailPanel(this, treePanel, headerPanel,validationView, buttonPanel); 
        buttonPanel.setStyleName(UIConstants.STYLE_BUTTON_PANEL);
        
        // Registered here, so the first onLoad finds a non-null registration and does not add a
        // second handler.
        resizeRegistration = Window.addResizeHandler(rootPanel);

        // Need to pass this information back to the tree and header panels. 
        treePanel.setDetailView(detailPanel);
        headerPanel.setDetailView(detailPanel);
        
        rootPanel.addStyleName(UIConstants.STYLE_ROOT_PANEL);
        // layout() must fill rootPanel before initWidget wraps it as this composite's widget.
        layout();
        
        initWidget(rootPanel);
    }
    
    /**
     * @see com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem.AnchorChangeListener#anchorChanged(java.lang.String)
     */
    @Override
    public void anchorChanged(String anchor)
    {
    	// Messages from the previous anchor are cleared before the detail panel reacts to the new
    	// one.
    	validationView.clearMessages();
        detailPanel.anchorChanged(anchor);
    }

    protected String getFeedbackMessage()
    {
        return this.feedbackMessage;
    }

    protected void setFeedbackMessage(String message)
    {
        this.feedbackMessage = message;
    }
    
    /**
     * Sets up the layout panel which will contain all other panels
     */
    public void layout()
    {
    	// The argument is the splitter width in pixels between the tree and the detail area.
    	SplitLayoutPanel metadata = new SplitLayoutPanel(4);
        HTMLWidget br = new HTMLWidget("<BR>");

        FlowPanel northPanel = new FlowPanel();
        ScrollPanel treeScroll = new ScrollPanel();
        FlowPanel treeBox = new FlowPanel();
        ScrollPanel dataScroll = new ScrollPanel(); 
        
        // Clear the panel before we adjust it
        // to the size of the parent window.
    	rootPanel.clear();
        
    	long height, width;
    	// The panel takes the client height less 125px but never drops below 400px. A 1000px
    	// window gives 875px, while a 450px window gives 400px.
    	height = Window.getClientHeight() - 125 < 400 ? 400 : Window.getClientHeight() - 125;
        // Width works the same way with a 50px margin and a 900px floor: a 1200px window gives
        // 1150px, while an 800px window gives 900px.
        width  = Window.getClientWidth() - 50 < 900  ? 900 : Window.getClientWidth() - 50;

        rootPanel.setSize(width + "px", height + "px");

        northPanel.add(br);
        northPanel.add(headerPanel);
        northPanel.add(new HTMLWidget("<BR>"));        

        treeBox.add(treePanel);
        treeScroll.add(treeBox);
        dataScroll.add(detailPanel);
        dataScroll.addStyleName(UIConstants.STYLE_CATEGORY_METADATA_AREA);

        // The validation area is added only if errors exist when layout runs, so it appears or
        // disappears only when layout is run again.
        if (validationView.hasErrors())
        {
        	ScrollPanel validationScroll = new ScrollPanel();
        	validationScroll.add(validationView);
        	validationScroll.setHeight(UIConstants.WIDTH_100PX);
        	validationScroll.setWidth(UIConstants.WIDTH_100PC);
        	metadata.addNorth(validationScroll, 100);
        }

        // The tree gets a fixed 275px west pane and the detail scroll area fills the rest.
        metadata.addWest(treeScroll, 275);
        metadata.add(dataScroll);
        // The split pane is 25px narrower and 123px shorter than the root panel: a 1150x875 root
        // gives 1125x752.
        metadata.setSize(width - 25 + "px", height - 123 + "px");
        metadata.addStyleName(UIConstants.DEFAULT_MARGIN);
        
        treeBox.addStyleName(UIConstants.STYLE_TREE_PANEL);
        treeScroll.addStyleName(UIConstants.STYLE_TREE_PANEL);
        treeScroll.addStyleName(UIConstants.BASIC_BORDER);
        
        tabPanel = new TabPanel();
        tabPanel.add(metadata, "Metadata");
        tabPanel.selectTab(0);
        tabPanel.getDeckPanel().setStyleName(UIConstants.STYLE_MAIN_PANEL);
        tabPanel.getDeckPanel().addStyleName(UIConstants.NULL_BORDER);
        
        buttonPanel.setStyleName(UIConstants.STYLE_BUTTON_PANEL);
        buttonPanel.addStyleName(UIConstants.FLOAT_LEFT);

        // The root dock uses pixels, so the header takes 65px and the buttons 30px; with an 875px
        // root the tab panel gets the remaining 780px.
        rootPanel.addNorth(northPanel, 65);                
        rootPanel.addSouth(buttonPanel, 30);
        rootPanel.add(tabPanel);
     }

    /*
     * Dock layout panel that rebuilds the layout when the browser window is resized
     */
    private class ResizeableDockLayoutPanel extends DockLayoutPanel implements ResizeHandler
    {
        /**
         * Declared as a non-static inner class so onResize can call the enclosing panel's
         * layout().
         */
        public ResizeableDockLayoutPanel(Style.Unit unit)
        {
            super(unit);
        }

        public void onResize(ResizeEvent event)
        {
            // The whole layout is rebuilt on every resize event, not just resized.
            layout();
        }
    }
    
    /**
     * Positions the feedback popup near the right edge of the browser window.
     */
    public class FeedbackPositionCallback implements PopupPanel.PositionCallback 
    {
        public void setPosition(int offsetWidth, int offsetHeight) 
        {
            // The popup's top sits 40px below the root panel's top plus the popup's own height.
            int top = rootPanel.getAbsoluteTop() + offsetHeight + 40;
            int left = detailPanel.getAbsoluteLeft()+ UIConstants.WIDTH_DISCLOSURE_PANEL_INT + offsetWidth;
            // The popup's right edge sits 22px inside the window: a 1200px window and a 300px
            // popup give a left of 878.
            left =  Window.getClientWidth() - feedbackContainer.getOffsetWidth() - 22;
            if (feedbackContainer != null)
            {
            	feedbackContainer.setPopupPosition(left, top);
            }
        }
    }
    
    /**
     * Must run before showFeedback, which calls hide on feedbackContainer without checking it for
     * null.
     */
    public void initFeedback()
    {
        feedbackLabel = new LabelWidget("");
        feedbackLabel.addStyleName(UIConstants.STYLE_FEEDBACK_LABEL);
        feedbackContainer = new PopupContainer(true);
        feedbackContainer.addStyleName(UIConstants.STYLE_FEEDBACK_POPUP);
        feedbackContainer.add(feedbackLabel);
        feedbackContainer.addAutoHidePartner(getElement());
    }

    public void showFeedback()
    {
    	// Any earlier popup is hidden first, so an empty message leaves nothing on screen.
    	feedbackContainer.hide();
        String message = getFeedbackMessage();
        if (message != null && !message.isEmpty())
        {
            feedbackLabel.setText(message);
            feedbackContainer.setPopupPositionAndShow(new FeedbackPositionCallback());
        }
        // Cleared whether or not anything was shown, so the next call shows nothing until a new
        // message is set.
        setFeedbackMessage("");
    }

    public void hideFeedback()
    {
        // The null check lets this run before initFeedback has created the popup.
        if (feedbackContainer != null)
            feedbackContainer.hide();
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        // The handler is added back only after onUnload removed it, so a panel that is attached
        // again follows window resizes.
        if (resizeRegistration == null)
            resizeRegistration = Window.addResizeHandler(rootPanel);
    }

    @Override
    protected void onUnload()
    {
        if (feedbackContainer != null)
            feedbackContainer.hide();
        // Removing the handler stops a detached panel from being rebuilt on resizes; nulling it
        // lets onLoad register again.
        if (resizeRegistration != null)
        {
            resizeRegistration.removeHandler();
            resizeRegistration = null;
        }

        super.onUnload();
    }
}
