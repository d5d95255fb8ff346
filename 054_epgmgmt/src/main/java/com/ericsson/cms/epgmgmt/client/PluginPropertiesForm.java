/*
 * Loads a task's plug-in properties over RPC and shows them as a name-sorted table in which each
 * value can be edited in a popup or reset to its default. It also reads the current values back
 * out of that table. Each row keeps the label in column 0 and the visible, shortened value in
 * column 1. Columns 3 to 7 hold hidden copies of the default value, property name, tooltip, id and
 * current value, and the private getters read back by those same positions, so the layout and the
 * readers must change together. The table field is replaced on every initializeProperties call, so
 * reading back only ever sees the latest rendering.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetLatestFormatIdAction;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByIdAction;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByNameAction;
import com.ericsson.cms.epgmgmt.shared.PluginPropertyListResult;
import com.ericsson.cms.epgmgmt.shared.StringResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is responsible for showing plug-in properties in tabular format.
 */
public class PluginPropertiesForm extends Composite {

    /**
     * Shown in place of a null value by both shortening helpers.
     */
    private static final String UNDEFINED = "NA";
    private static final String STYLE_HEAD = "table-header-row epg-plugin-form-header";
    private static final String STYLE_ODD_ROW = "table-data-odd-row";
    private static final String STYLE_EVEN_ROW = "table-data-even-row";

    /**
     * Null until initializeProperties first runs; while null, getPluginProperties(String) returns
     * an empty list. When there are properties, row 0 is the header and data starts at row 1.
     */
    private FlexTable table;

    private final VerticalContainer mainPanel;
    
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    
    
    /**
     * Constructor of a plug-in Properties Form
     */
    public PluginPropertiesForm() {
    	
        mainPanel = new VerticalContainer();
        mainPanel.clear();
        
        this.initWidget(mainPanel);
        
    }
    
    /**
     * Sets plug-in properties.
     *
     * @param uiTask the ui task associated with this plug-in property
     * @param formatName the format name associated with this plug-in property
     */
    public void setPluginProperties(UITask uiTask, String formatName) {
    	
    	// getPluginRecords clears the panel first, so a blank format name leaves the form empty.
    	getPluginRecords(uiTask, formatName);
        
    }
    
    /**
     * Sets plug-in properties when save or refresh.
     *
     * @param uiTask the ui task associated with this plug-in property
     * @param pluginPropertyValues the plugin propert values
     */
    public void setPluginPropertiesForUpdate(final UITask uiTask, final List<UIPluginProperty> pluginPropertyValues) {
    	
    	final JobType type		= uiTask.getType();
    	final String formatName = uiTask.getFormatName();
    	
    	// Asks the server for the latest format id for this task's type and format name. It then
    	// prefers the caller's values for that format and falls back to the stored values only
    	// when none match.
    	rpc.execute(new GetLatestFormatIdAction(type, formatName), new UIHandler<StringResult>() {
			
			@Override
			public void onSuccess(final StringResult result) {
				
				// A blank format id gives an empty list here, so the fallback fetch below runs
				// with that same blank id.
				List<UIPluginProperty> props = filterProperties(pluginPropertyValues, result.getValue());
				
				if (props.isEmpty()) {
					
				    rpc.execute(new GetPluginPropertiesByIdAction(uiTask.getId(), result.getValue()), 
				    		new UIHandler<PluginPropertyListResult>() {
								
								@Override
								public void onSuccess(PluginPropertyListResult result) {
									initializeProperties(result.getProperties());
								}
				    });
					
				} else {
				
					initializeProperties(props);
				}
			}
		});
    	
    }
	
    /**
     * Initialize properties plus title.
     *
     */
	public void initializeProperties(List<UIPluginProperty> props) {
		
		// Clears the panel and builds a fresh table. An empty list therefore shows an empty table
		// with no header row.
		mainPanel.clear();
		
		table = new FlexTable();
		table.addStyleName("epg-dialog-tab-table");
		table.removeAllRows();

		if (!props.isEmpty()) {
		
			LabelWidget fieldName = new LabelWidget(constants.pluginFieldName());
	    	fieldName.addStyleName("table-header-nonSortable-text");
			table.setWidget(0, 0, fieldName);
	
			LabelWidget fieldValue = new LabelWidget(constants.pluginFieldValue());
	    	fieldValue.addStyleName("table-header-nonSortable-text");
			table.setWidget(0, 1, fieldValue);

			table.getRowFormatter().addStyleName(0, STYLE_HEAD);
			
			table.getFlexCellFormatter().getElement(0, 0).addClassName("epg-dialog-tab-table-name-col");
			table.getFlexCellFormatter().getElement(0, 1).addClassName("epg-dialog-tab-table-value-col");
			
			// Sorts the caller's list in place by property name, not by the displayed label. Every
			// property name must be non-null, or compareTo throws.
			Collections.sort(props, new Comparator<UIPluginProperty>() {
				
				@Override
				public int compare(UIPluginProperty o1, UIPluginProperty o2) {
					return o1.getPropertyName().compareTo(o2.getPropertyName());
				}
			});
			
			for (UIPluginProperty p : props) {
				this.addPluginProperty(p);
			}
		}

		mainPanel.add(table);

	}
    
    private void addPluginProperty(UIPluginProperty pp){
    
        // Appends after the existing rows, so the first property lands on row 1, directly under
        // the header.
        int rowIndex = table.getRowCount();
    	
        // A blank or null tooltip becomes the empty string, which is also what the tooltip column
        // stores.
        String tip = StringUtils.isNotBlank(pp.getUiToolTip()) ? pp.getUiToolTip().trim() : "";
        
		// FieldName
        LabelWidget uiPropertyNameWidget = new LabelWidget(pp.getUiLabel());
        uiPropertyNameWidget.setWordWrap(true);
        // The hover text shows the label, then the tooltip on the next line.
        uiPropertyNameWidget.setTitle(pp.getUiLabel() + "\n" + tip);
        table.setWidget(rowIndex, 0, uiPropertyNameWidget);
        setRowEvenStyle(rowIndex);

		// Field Value		
		final LabelWidget actualValueLabel = new LabelWidget(subBeforeString(pp.getPropertyValue()));
		actualValueLabel.setWidth("435px");
		actualValueLabel.setTitle(pp.getPropertyValue());
		actualValueLabel.setStyleName("epg-properties-text-textbox-wrap");
		
		// This hidden field holds the authoritative current value. The edit popup and reset button
		// write to it, and getConfigValue reads it from column 7.
		final Hidden actualHiddenValue = createHiddenWidget(pp.getPropertyValue());
		HorizontalPanel valuePanel = new HorizontalPanel();
		valuePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		valuePanel.add(actualValueLabel);
		// The popup later treats widget 0 of valuePanel as the value label, so the label must stay
		// first in this panel.
		valuePanel.add(addEditButtonWidget(actualHiddenValue,valuePanel));	
		valuePanel.add(addResetButtonWidget(pp, actualValueLabel,actualHiddenValue));
		
		// Stays empty and hidden; it only occupies column 2 so the hidden fields keep their column
		// positions.
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setWidth("100%");
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		buttonPanel.setVisible(false);
		
		table.setWidget(rowIndex, 1, valuePanel);
		table.setWidget(rowIndex, 2, buttonPanel);

		
		Hidden defaultHiddenValue = createHiddenWidget(pp.getPropertyDefaultValue());
		Hidden propertyNameHiddenValue = createHiddenWidget(pp.getPropertyName());
		Hidden uiTooltipHiddenValue = createHiddenWidget(tip);
		// Stores the id as decimal text, which getId parses back into a long.
		Hidden id = new Hidden("pluginPropertyValueId", String.valueOf(pp.getId()));
		
		table.setWidget(rowIndex, 3, defaultHiddenValue);
		table.setWidget(rowIndex, 4, propertyNameHiddenValue);
		table.setWidget(rowIndex, 5, uiTooltipHiddenValue);
		table.setWidget(rowIndex, 6, id);
		table.setWidget(rowIndex, 7, actualHiddenValue);
		
		// Must run after columns 3 to 7 are set, because it hides exactly those cells.
		hideInvisibleWidgetInTable(rowIndex);
    }
    
    
	private Hidden createHiddenWidget(String value) {
		
		Hidden defaultHiddenValue = new Hidden();
		defaultHiddenValue.setValue(value);
		return defaultHiddenValue;
	}

    /**
     * Row 1 gets the odd style, row 2 the even style, and so on, since data rows start at 1.
     */
    private void setRowEvenStyle(int rowIndex) {
    	
		table.getRowFormatter().addStyleName(rowIndex, rowIndex % 2 == 0 ? STYLE_EVEN_ROW : STYLE_ODD_ROW);
	}
    

	private ButtonWidget addResetButtonWidget(final UIPluginProperty pp ,final LabelWidget actualValueLabel,final Hidden actualHiddenValue) {
		
		
		// Restores the default into both the visible label and the hidden current value. After the
		// reset, the label shows the start of the default, like the initial rendering.
		return ButtonFactory.createResetSmallImageButton(constants.pluginDefaultMsg(), new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				actualValueLabel.setText(subBeforeString(pp.getPropertyDefaultValue()));
				actualValueLabel.setTitle(pp.getPropertyDefaultValue());
				actualHiddenValue.setValue(pp.getPropertyDefaultValue());
			}
		});
	}
    
    private ButtonWidget addEditButtonWidget(Hidden actualHiddenValue,HorizontalPanel valuePanel){
    	
    	ClickHandler op = new OpenEditPanelClickHandler(valuePanel,actualHiddenValue);
    	
    	return ButtonFactory.createModifySmallImageButton(constants.pluginPropertyesEditTip(),op);
    }
    
    private void hideInvisibleWidgetInTable(int rowIndex){
        // The range 3..7 must match the hidden columns written in addPluginProperty.
        for (int i = 3; i <= 7; i++) {
            table.getFlexCellFormatter().setVisible(rowIndex, i, false);
        }
	}
    
    /**
     * The Class OpenEditPanelClickHandler open edit panel.
     */
    final private class OpenEditPanelClickHandler implements ClickHandler{
    	
    	final private HorizontalPanel widget ;
    	
    	final private Hidden actualHiddenValue;
    	
    	public OpenEditPanelClickHandler(HorizontalPanel valuePanel,Hidden actualHiddenValue){
    		
    		this.widget = valuePanel;
    		this.actualHiddenValue = actualHiddenValue;
    	}
    	

		@Override
		public void onClick(ClickEvent event) {
			
			TextEditPopup tep  = new TextEditPopup(this.widget,this.actualHiddenValue);
			tep.show(this.widget);
			// Focus is requested again after showing, because the popup is not attached yet when
			// the constructor sets it.
			tep.setFocus();
		}
    }
    
    
    private String subBeforeString(String str){
    	
        // Returns "NA" for null. For example, a 130-character string becomes its first 120
        // characters plus "...", 123 characters in total.
        if (str == null){
            return UNDEFINED;
        }
        
        String sb = str;
        int len = 120;
        if (str.length() > len){
        	sb = str.substring(0,len);
        	sb += "...";
        }
        return sb;
    }

    /**
     * Gets the plug-in properties and set also the format Id.
     *
     * @param model the model
     * @param formatId the format id
     */
    public void getPluginProperties(UITask model, String formatId){
    
        // Rows read from the table are tagged with the current format. The task's properties from
        // other formats are then appended, and the combined list replaces the task's list. With a
        // null formatId, both parts are empty, so the task's list becomes empty.
        List<UIPluginProperty> properties = getPluginProperties(formatId);
        
        // keep the task's properties that belong to other formats
        List<UIPluginProperty> allProps = model.getPluginPropertyValues();
        List<UIPluginProperty> notCurrentFormatProps = filterNotProperties(allProps, formatId);
        properties.addAll(notCurrentFormatProps);
        
    	model.setPluginPropertyValues(properties);
    }
    
    /**
     * Gets the plug-in properties based on format Id.
     *
     * @param formatId the format id
     * @return the plug-in properties
     */
    public List<UIPluginProperty> getPluginProperties(String formatId)
    {

        List<UIPluginProperty> properties = new ArrayList<UIPluginProperty>();

        if(formatId == null){
            return properties;
        }
        
        // Every rebuilt property gets this value derived from formatId, whatever format it was
        // originally loaded with.
        final String frameworkFormat = EpgFormatUtil.getFrameworkFormat(formatId);


        if (table != null)
        {
            // Starts at 1 to skip the header row.
            for (int i = 1; i < table.getRowCount(); i++)
            {
                UIPluginProperty pp = new UIPluginProperty();
                pp.setId(getId(i));
                pp.setPropertyName(getUIPropertyName(i));
                // Reads the hidden full value from column 7, not the shortened text in column 1.
                pp.setPropertyValue(getConfigValue(i));
                pp.setPropertyDefaultValue(getConfigDefaultValue(i));
                pp.setUiLabel(getFieldName(i));
                pp.setUiToolTip(getToolTipValue(i));

                pp.setFormat(frameworkFormat);
                properties.add(pp);
            }
        } 

        return properties;
    }
    
    private long getId(int row)
    {

        // Stays 0 when the hidden field holds no value.
        long id = 0;
        Hidden nameWidget = (Hidden) table.getWidget(row, 6);

        String idStr = nameWidget.getValue();
        if (idStr != null) {
            id = Long.parseLong(idStr.trim());
        }

        return id;
    }
    
    private String getFieldName(int rowIndex)
    {
    	
        // Reads back the displayed label text, which was set from the property's UI label.
        LabelWidget nameWidget = (LabelWidget) table.getWidget(rowIndex, 0);
        String name = nameWidget.getText();
        if (name != null) {
            name = name.trim();
        }
        return name;
    }
    
    private String getUIPropertyName(int rowIndex){

        Hidden propertyNameWidget = (Hidden) table.getWidget(rowIndex, 4);
     
        String value = propertyNameWidget.getValue();
        if (value != null) {
            value = value.trim();
        }

        return value;
    }

    private String getConfigValue(int rowIndex)
    {

        Hidden vp = (Hidden) table.getWidget(rowIndex, 7);

        String value = vp.getValue();
        if (value != null) {
            value = value.trim();
        }

        return value;
    }

    private String getConfigDefaultValue(int rowIndex)
    {

        Hidden defaultvalueWidget = (Hidden) table.getWidget(rowIndex, 3);

        String value = defaultvalueWidget.getValue();
        if (value != null) {
            value = value.trim();
        }

        return value;
    }

    private String getToolTipValue(int rowIndex)
    {
    
    	Hidden toolTipValueWidget = (Hidden) table.getWidget(rowIndex, 5);

        String value = toolTipValueWidget.getValue();
        if (value != null) {
            value = value.trim();
        }

        return value;
    }
    
    /**
     * Auto-hides on an outside click. There is no confirm or cancel step: every keystroke is
     * applied immediately, so closing the popup keeps whatever was typed.
     */
    private final class TextEditPopup extends PopupPanel {

    	private TextArea textArea;
    	
        public TextEditPopup(HorizontalPanel valueWidget, Hidden actualHiddenValue) {
            super(true);
                       
            textArea = createTextArea(valueWidget, actualHiddenValue);
            textArea.setFocus(true);
            this.setWidth("440px");
            this.setHeight("280px");
            
        	this.setStyleName("popupContent");
        	this.add(textArea);
        }
        
        public void setFocus(){
        	textArea.setFocus(true);
        }
        
        public void show(Widget relativeTo) {

            showRelativeTo(relativeTo);

        }
        
        private TextArea createTextArea(final HorizontalPanel valueWidget,
				final Hidden actualHiddenValue) {
        	
        	final TextArea area = new TextArea();
        	// The browser's maxlength attribute caps typed input at 1800 characters. The initial
        	// value set below is not shortened to fit.
        	area.getElement().setAttribute("maxlength", "1800");
			area.setFocus(true);
			area.setSize("440px", "280px");
			area.setValue(actualHiddenValue.getValue());
			area.addKeyUpHandler(new KeyUpHandler() {
				
				@Override
				public void onKeyUp(KeyUpEvent event) {
					// Copies the whole text into the hidden current value on each key release,
					// then refreshes the row's label from it.
					String value = area.getValue();
					actualHiddenValue.setValue(value);
					
					// Relies on the value label being the first widget in the row's value panel.
					Label viewLabel = (Label)valueWidget.getWidget(0);
					viewLabel.setText(subBehindString(value));
					viewLabel.setTitle(value);
					
					area.setFocus(true);
				}
			});
			
			return area;
		}

        
        private String subBehindString(String str){
        	
            // Unlike subBeforeString, this helper keeps the end of the text. For example, a
            // 130-character value becomes "..." followed by its last 120 characters, so edited
            // values display their tail.
            if (str == null){
                return UNDEFINED;
            }
            
            String sb = str ;
            int len = 120;
            if (str.length() > len){
            	sb = str.substring(str.length() - len);
            	sb = "..." + sb;
            }
            return sb;
	    }

    }
    
    
    /**
     * Gets the plug-in records.
     *
     * @param uiTask the ui task
     * @param formatName the format name
     */
    public void getPluginRecords(UITask uiTask, String formatName)
    {

    	// Clears the panel before the blank check, so a blank format name leaves the form empty
    	// rather than showing stale rows.
    	mainPanel.clear();
    	
    	if (StringUtils.isBlank(formatName)) {
        	return;
        }
    	
    	rpc.execute(new GetPluginPropertiesByNameAction(uiTask.getId(), 
    						uiTask.getType(), formatName), 
    						new UIHandler<PluginPropertyListResult>() {
    	
    		@Override
    		public boolean handleFailure(Throwable caught) {
    			
    			// Builds the alert text from the loading-error and reason constants plus the
    			// exception's message. A null throwable leaves the reason empty.
    			String errMsg = constants.loadingError() + " | " 
    					+ constants.reason() + ": " 
    					+ (caught != null ? caught.getLocalizedMessage() : "");
    			
    			PopupBuilder.alert(errMsg);
			
    			return false;
    		}
		
    		@Override
    		public void onSuccess(PluginPropertyListResult result) {
			
    			initializeProperties(result.getProperties());
    		}
    	});
    }
    
    private List<UIPluginProperty> filterProperties(List<UIPluginProperty> props, String formatId) {
    	// Blank ids match nothing. Otherwise formatId must contain at least one underscore, or
    	// parts[1] throws.
    	if (StringUtils.isBlank(formatId)) return new ArrayList<UIPluginProperty>();
    	
    	// Only the first two underscore-separated parts are compared. For example, "X_Y_3" gives
    	// "X_Y", which must equal a property's format exactly.
    	String[] parts = formatId.split("_");
    	String format = parts[0] + "_" + parts[1];
    	
    	List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();
    	for (UIPluginProperty prop : props) {
    		if (format.equals(prop.getFormat())) {
    			result.add(prop);
    		}
    	}
    	
    	return result;
    }
    
    private List<UIPluginProperty> filterNotProperties(List<UIPluginProperty> props, String formatId) {
    	// A null or empty list or a null formatId returns an empty list. A blank but non-null
    	// formatId still reaches the split below.
    	if (props == null || props.isEmpty() || formatId == null) {
    		return new ArrayList<UIPluginProperty>();
    	}
    	    	
    	String[] parts = formatId.split("_");
    	String format = parts[0] + "_" + parts[1];
    	
    	List<UIPluginProperty> result = new ArrayList<UIPluginProperty>();
    	for (UIPluginProperty prop : props) {
    		// Keeps the opposite set to filterProperties: the properties whose format differs from
    		// the first two parts of formatId.
    		if (!format.equals(prop.getFormat())) {
    			result.add(prop);
    		}
    	}
    	
    	return result;
    }
}
