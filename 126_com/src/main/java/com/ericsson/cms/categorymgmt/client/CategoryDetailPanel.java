/*
 * Shows the details of one category and lets the user edit and save them. It builds a breadcrumb,
 * the name and version fields, one input widget per metadata node, and action buttons that depend
 * on the user's security roles. showCategory rebuilds the panel and starts a fresh valueMap, which
 * ties each metadata node (plus the keys "NewName" and "InternalVersion") to its input widget. The
 * save handler walks the metadata through handleMetadataNode, copying widget values into the node
 * contents and validating them, then checks for duplicate values before it calls the saveCategory
 * RPC. ArgButton, ArgClickHandler and NewInstanceEntryBox add or remove occurrences in both the
 * node lists and the form or grid widgets.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstants;
import com.ericsson.cms.categorymgmt.client.model.CategoryDateFormat;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchemaDefault;
import com.ericsson.cms.categorymgmt.client.model.UICategoryHyperlink;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerServiceAsync;
import com.ericsson.cms.categorymgmt.client.validation.CategoryValidationView;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryGeneralMessage;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryMessage;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryValidationException;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateTimeInputWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state of the category on screen. valueMap and m_categoryNode are replaced on each
 * showCategory call and then read by the save and add/remove handlers, so those handlers only work
 * after showCategory has run for a non-null node.
 */
public class CategoryDetailPanel extends Composite implements IsSerializable{

	/**
	 * A new category name may not contain this separator; the save handler rejects such names with
	 * a validation message.
	 */
	private static final String  PATH_SEPARATOR       = "/";
	
	/**
	 * Role checks against this handle decide which action buttons and add/remove controls are
	 * built.
	 */
	private NeptuneSecurity			security;

	// top container
	private FlowPanel 				detailPanel;

	/**
	 * Used to reload, select and delete categories in the tree after saves, deletes and loads.
	 */
	private CategoryTreePanel 		treePanel;
	/**
	 * Supplies the feedback area and the layout pass that follow each rebuild, save and delete.
	 */
	private CategoryViewPanel 		parentPanel;

	private CategoryHeaderPanel     headerPanel;

	private CategoryDetailPanel 	detailView;

	/**
	 * Collects validation messages; the save handler sends nothing to the server while hasErrors
	 * reports true.
	 */
	private CategoryValidationView  validationView;

	/**
	 * Recreated for each shown category around the metadata panel, and sized only when the
	 * category has metadata.
	 */
	private ScrollContainer 		scrollContainer;

	/**
	 * Shared with the caller; showCategory clears it and refills it with the buttons the current
	 * user may use.
	 */
	private FlowPanel 				buttonPanel;

	/**
	 * Centered while selectCategory waits for the server and hidden when either callback runs.
	 */
	private BusyIndicator 			busyIndicator = new BusyIndicator();

	/**
	 * RPC proxy used to load a category by id and to save the edited category.
	 */
	private ICategoryFieldSchemaManagerServiceAsync metadataService =
		(ICategoryFieldSchemaManagerServiceAsync) GWT.create(ICategoryFieldSchemaManagerService.class);

	// Localization handle
	private CategoryConstants	constants = (CategoryConstants) GWT.create(CategoryConstants.class);

	// handle to all the value widgets 
	// first is the metadata node, second is the textbox
	private Map<Object,Widget> valueMap = null;

	// current category node
	private UICategoryNode m_categoryNode = null;

	// flag indicating new category
	private boolean newCategory = false;

	// invalid User Interface nodes
	private List<UIMetadataNode> invalidNodes = new ArrayList<UIMetadataNode>();

	/**
	 * One handler serves every ArgButton. It reads the action and the node from the clicked
	 * button, so it keeps no state of its own.
	 */
	private ArgClickHandler argClickHandler = new ArgClickHandler();

	// Category name has a max length of 1024
	public static final int CATEGORY_NAME_MAX_LENGTH = 1024;
	
	/**
	 * Used by getMaxLength when a schema gives a maximum length of zero or less.
	 */
	public static final int TEXTBOX_DEFAULT_MAX_LENGTH = 1024;

	// constructor with tree, header panel, validation view, button panel and application properties info
	public CategoryDetailPanel(CategoryViewPanel parentPanel, CategoryTreePanel treePanel,
			CategoryHeaderPanel headerPanel, CategoryValidationView validationView, FlowPanel buttonPanel, Map<String,String> info){
		// The constructor only stores its collaborators and builds an empty top container; content
		// appears when showCategory runs.
		this.parentPanel = parentPanel;
		this.treePanel = treePanel;
		this.headerPanel = headerPanel;
		this.validationView = validationView;
		this.buttonPanel = buttonPanel;
		this.info = info;
		// The security handle is taken from the running application when the panel is constructed.
		security = NeptuneApplication.getApplication().getSecurity();

		// container of the detail panel
		detailPanel = new FlowPanel();
		// Removes the padding around the detail content.
		detailPanel.addStyleName( "zero-padding" );

		detailPanel.setWidth("100%");
		// initWidget must run before the composite is attached, and it makes detailPanel the root
		// that showCategory clears and refills.
		initWidget(detailPanel);
	}

	private Map<String,String> info;

	
	/**
	 * Builds the breadcrumb row. Each ancestor becomes a history hyperlink followed by a separator
	 * label. The current category comes last as plain text, or as the localized temporary name
	 * when it has no name.
	 */
	private VerticalContainer showHyperlinks(List<UICategoryHyperlink> links, String categoryName, boolean newCategory) {

		VerticalContainer result = new VerticalContainer();
		HorizontalPanel hLinkPanel = new HorizontalPanel();

		// one hyperlink per ancestor category
		for(UICategoryHyperlink link : links) {

			String categoryParent = " " + link.getName();  

			// For example, an ancestor with id 42 gets the token "CategoryManager.View.id=42".
			// Clicking it changes the history token rather than calling this panel directly.
			String token = "CategoryManager.View.id=" + link.getId();

			hLinkPanel.add( new Hyperlink(categoryParent, token));
			hLinkPanel.add( new LabelWidget(" >  "));
		}  

		// current category last, no hyperlink, test for null because root category has no name
		if ( categoryName != null )
			hLinkPanel.add( new LabelWidget( categoryName));
		else
			hLinkPanel.add( new LabelWidget( constants.newCategoryTempName()));

		// All links share a single horizontal row inside the returned vertical container.
		result.add(hLinkPanel);

		return result;

	}

    
    
	// creates the widgets for a metadata node; the value widget is recorded in the value map
	private VerticalContainer showMetadataNode(UIMetadataNode metadata){
		
		// Renders one top-level metadata node. A "Set" is handed whole to display(schema, node),
		// which registers its own child widgets. For any other data type, a bare value widget with
		// no add/remove buttons is built and registered.
		VerticalContainer result =  new VerticalContainer();

		// A null node, or a node that lacks a schema or content, yields an empty container and
		// nothing in valueMap.
		if ( metadata != null) {
			UICategoryFieldSchema uiSchema = metadata.getSchema();
			UIMetadataContent uiMetadataContent = metadata.getContent();
			if ( uiSchema == null || uiMetadataContent == null )
				return result;

			// The data type decides which content getter supplies the value. String, String Choice
			// and Boolean use getString, Integer and Number Choice use getLong, and DateTimeZone
			// uses getDate.
			String dataType = uiSchema.getDataType();

			if ("Set".equals(dataType)) {
				result.add( display( uiSchema, metadata));
			} else {
				Widget displayWidget = null;

				if ( "String".equals(dataType))
				{
					displayWidget = display( uiSchema, uiMetadataContent.getString());
				}
				else if ( "String Choice".equals(dataType))  
				{
					displayWidget = display( uiSchema, uiMetadataContent.getString() );
				}
				else if ( "Integer".equals(dataType) ) 
				{
					displayWidget = display( uiSchema, uiMetadataContent.getLong() );
				}
				else if ( "Number Choice".equals(dataType) ) 
				{
					displayWidget = display( uiSchema, uiMetadataContent.getLong() );
				}
				else if ( "DateTimeZone".equals(dataType) ) {
					displayWidget = display( uiSchema, uiMetadataContent.getDate() );
				}
				else if ( "Boolean".equals(dataType) ) {
					displayWidget = display( uiSchema, uiMetadataContent.getString() );
				}
				else if ( "Decimal".endsWith(dataType) ) {
					displayWidget = display( uiSchema, uiMetadataContent.getDouble() );
				}

				// The display overloads return null for a display type they do not handle. Such a
				// node gets no valueMap entry and no widget.
				if ( displayWidget != null) {
					valueMap.put( metadata, displayWidget);
					result.add( displayWidget);
				}
			}

		}

		return result;
	}

	// return a Widget corresponding to the UI Metadata node value
	private Widget display(UIMetadataNode value)
	{
		Widget result = null;
		
		if ( value != null) 
		{
			UICategoryFieldSchema uiSchema = value.getSchema();
			UIMetadataContent uiMetadataContent = value.getContent();
			if ( uiSchema == null || uiMetadataContent == null ) {
				return result;
			}
	
			String dataType = uiSchema.getDataType();
			
			if ("Set".equals( dataType)) 
			{
				// Nested sets come back as a section or table without the wrapping panel or
				// buttons.
				result = display( uiSchema, value);
			} 
			else 
			{
				Widget resultWidget = null;
	
				// Test for type of metadata content
				if ( "String".equals( dataType))
				{
					resultWidget = display( uiSchema, uiMetadataContent.getString());
				}
				else if ( "String Choice".equals( dataType))
				{
					resultWidget = display( uiSchema, uiMetadataContent.getString() );
				}
				else if ( "Integer".equals( dataType) )
				{
					resultWidget = display( uiSchema, uiMetadataContent.getLong() );
				}
				else if ( "Number Choice".equals( dataType) ) 
				{
					resultWidget = display( uiSchema, uiMetadataContent.getLong() );
				}
				else if ( "DateTimeZone".equals( dataType) ) 
				{
					resultWidget = display( uiSchema, uiMetadataContent.getDate() );
				}
				else if ( "Image".equals( dataType) ) 
				{
					// Image content is not read; a fixed text is passed as the value, so only
					// display types that accept a String produce a widget.
					resultWidget = display( uiSchema, "ImageValue");
				}
				else if ( "Boolean".equals( dataType) ) 
				{
					resultWidget = display( uiSchema, uiMetadataContent.getString() );
				}
				else if ( "Decimal".endsWith( dataType) ) 
				{
					resultWidget = display( uiSchema, uiMetadataContent.getDouble() );
				}
	
				if ( resultWidget == null )
				{
					// The empty label keeps an entry in valueMap, so later lookups for this node
					// find a widget.
					resultWidget = new LabelWidget();
				}
				// The bare widget is registered before it is wrapped. updateAddRemoveButtons and
				// findWidgetRow depend on it being the first child of the panel, with the button
				// panel as the last child.
				valueMap.put( value, resultWidget);
	
				// add value and buttons to a panel
				HorizontalPanel valuePanel = new HorizontalPanel();
				valuePanel.add( resultWidget );

				// The add/remove buttons are shown only to users in the modify role.
				if ( security.isUserInRole("CategoryManager_Modify")) {
					valuePanel.add(showAddRemoveButtons( value) );
				}
				result = valuePanel;
			}
		}
		return result;
	}


	/**
	 * Decimal values support only Text and TextArea display types; any other display type returns
	 * null.
	 */
	private Widget display(UICategoryFieldSchema uiSchema, Double value) 
	{
		Object o = null;

		String strValue = null;
		if ( value != null) 
		{
			strValue = value.toString();
		}
		
		String displayType = uiSchema.getDisplayType();

		// for each type of widget, create the widget, load its value
		//
		if ( "Text".equals( displayType) )
		{ 
			TextBox textBox = new TextBox();
			textBox.setText( strValue);
			o = textBox;
		}
		else if ( "TextArea".equals( displayType) ) 
		{
			TextArea textArea = new TextArea();
			textArea.setText( strValue);
			o = textArea;
		}

		return (Widget) o;
	}

	/**
	 * Integer values support Text, TextArea and ComboBox; a null value leaves the box empty.
	 */
	private Widget display(UICategoryFieldSchema uiSchema, Long value) 
	{
		Object o = null;

		String displayType = uiSchema.getDisplayType();

		// for each type of widget, create the widget, load its value
		//
		if ( "Text".equals( displayType) )
		{ 
			TextBox textBox = new TextBox();
			if ( value != null) {
				textBox.setText( value.toString());
			}
			o = textBox;
		}
		else if ( "TextArea".equals( displayType) ) 
		{
			TextArea textArea = new TextArea();
			if ( value != null) {
				textArea.setText( value.toString());
			}
			o = textArea;
		}
		else if ( "ComboBox".equals( displayType) ) 
		{
			// The ComboBox is built only when the schema has defaults. Without defaults the method
			// returns null and the node gets no widget.
			List<UICategoryFieldSchemaDefault> defaults = uiSchema.getDefaults();
			if ( defaults != null)
			{
				ListBox nameBox = new ListBox();
				nameBox.setSize("250px", "20px");
				// The placeholder occupies index 0, so each default sits at its position plus one.
				// handleMetadataNode treats an index of 0 or less as no value.
				nameBox.addItem("Select...");
				int i = 0;
				for (UICategoryFieldSchemaDefault schemaDefault : defaults) {
					i = i+1;
					String defaultValue = schemaDefault.getKeyValue();
					String numberValue = String.valueOf(schemaDefault.getNumberValue());
					if ((defaultValue != null)&&(numberValue != null))
					{
						nameBox.addItem(numberValue);   
						// Selects the entry whose default number equals the stored value. For
						// example, defaults 5, 10 and 20 with value 10 select index 2.
						if ((value != null)&&(value.equals(schemaDefault.getNumberValue().longValueExact())))
						{
							nameBox.setSelectedIndex(i);
						}
					} 
				}
				o = nameBox;
			}
		}

		return (Widget) o;
	}

	/**
	 * String values support the most display types; a missing display type falls back to a plain
	 * text box.
	 */
	private Widget display(UICategoryFieldSchema uiSchema, String value) 
	{
		Object o = null;

		String displayType = uiSchema.getDisplayType() == null ? "Text" : uiSchema.getDisplayType();

		// for each type of widget, create the widget, load its value
		if ( "Text".equals( displayType) )
		{ 
			TextBox textBox = new TextBox();
			// The schema's maximum length is applied, or 1024 when the schema gives zero or less.
			textBox.setMaxLength( getMaxLength(uiSchema.getMaxLen()) );   

			if ( value != null) 
			{
				textBox.setText( value);
			}
			o = textBox;
		}
		else if ( "TextArea".equals( displayType) ) 
		{
			TextArea textArea = new TextArea();
			if ( value != null) {
				textArea.setText( value);
			}
			o = textArea;
		}
		else if ( "ComboBox".equals( displayType) ) 
		{
			// Same layout as the numeric combo. Defaults "A", "B" and "C" with stored value "B"
			// select index 2, and a value that matches no default leaves "Select..." selected.
			List<UICategoryFieldSchemaDefault> defaults = uiSchema.getDefaults();
			if ( defaults != null)
			{
				ListBox nameBox = new ListBox();
				nameBox.setSize("250px", "20px");
				nameBox.addItem("Select...");
				
				int i = 0;
				for (UICategoryFieldSchemaDefault schemaDefault : defaults) 
				{
					i = i+1;
					String defaultValue = schemaDefault.getStringValue();
					if (defaultValue != null)
					{
						nameBox.addItem(defaultValue);      
						
						if ((defaultValue.equals(value)))
						{
							nameBox.setSelectedIndex(i);
						}
					} 
				}
				
				o = nameBox;
			}
		}
		else if ( "CheckBox".equals( displayType))
		{
			CheckBox nameBox = new CheckBox();
			
			// Only the exact value "T" ticks the box; null and any other text leave it unchecked.
			if (("T".equals(value)))
			{
				nameBox.setValue(true);
			}
			
			o = nameBox;
		}
		else if ( "Hyperlink".equals( displayType))
		{
			Hyperlink nameLink = new Hyperlink(); 
			if ( value != null)
			{
				// The stored value is sanitized before it is set as HTML, so only markup the
				// sanitizer allows reaches the page.
				nameLink.setHTML(SimpleHtmlSanitizer.sanitizeHtml(value));
			}
			o = nameLink;
		}

		return (Widget) o;
	}

	
	/**
	 * Date values support two display types. DatePicker uses a picker widget and Text shows a
	 * formatted string; any other type returns null. Both use the schema's validation regex as the
	 * pattern for CategoryDateFormat.
	 */
	private Widget display(UICategoryFieldSchema uiSchema, Date value) 
	{
		String displayType = uiSchema.getDisplayType();
		
		Object o = null;

		if ( "DatePicker".equals( displayType)) 
		{
			
			DateTimeInputWidget dateTimeWidget = new DateTimeInputWidget( new DatePicker(), value, new CategoryDateFormat(uiSchema.getValidationRegex()) );
			o = dateTimeWidget;
		} 
		else if ( "Text".equals( displayType)) 
		{
			TextBox textBox = new TextBox();
			CategoryDateFormat dateFormat = new CategoryDateFormat(uiSchema.getValidationRegex());
			if ( value != null)
			{
				String strDate = dateFormat.format(value);
				textBox.setValue(strDate);
			}
			o = textBox;
		}

		return (Widget) o;
	}
	
	/**
	 * Turns a table cell's content into text for its TextBox, by data type. It returns null when
	 * there is no content or the type is not listed. For DateTimeZone the validation regex serves
	 * as the DateTimeFormat pattern.
	 */
	private String convertToString(UIMetadataNode node)
    {
    	if(node.getContent() != null)
    	{
    		if("String".equals(node.getSchema().getDataType()))
    		{
    		    return node.getContent().getString();
    		}
    		else if("String Choice".equals(node.getSchema().getDataType()))
    		{
    			return node.getContent().getString();
    		}
    		else if("Integer".equals(node.getSchema().getDataType()))
    		{
    		    return node.getContent().getLong().toString();
    		}
    		else if("Number Choice".equals(node.getSchema().getDataType()))
    		{
    			return node.getContent().getLong().toString();
    		}
    		else if("Decimal".equals(node.getSchema().getDataType()))
    		{
    			return node.getContent().getDouble().toString();
    		}
    		else if("Boolean".equals(node.getSchema().getDataType()))
    		{
    			return node.getContent().getBoolean().toString();
    		}
    		else if("DateTimeZone".equals(node.getSchema().getDataType()))
    		{
    			DateTimeFormat dtf = DateTimeFormat.getFormat(node.getSchema().getValidationRegex());
    			return dtf.format(node.getContent().getDate());
    		}
    	}
    	return null;
    }

	/**
	 * Renders a "Set" node. Section gives a disclosure container with one form row per child, and
	 * Table gives a Grid. Any other display type returns null.
	 */
	private Widget display(UICategoryFieldSchema uiSchema, UIMetadataNode parentNode) {

		List<UIMetadataNode> values = parentNode.getContent().getList();

		Object o = null;
		String displayType = uiSchema.getDisplayType();

		// for each metadata node--test for type of values.Widget, create the widget, load its value
		// if the display type is a "section", create a new disclosure panel & display
		if ( "Section".equals( displayType) ) 
		{
			RoundedDisclosureContainer disPanel = new RoundedDisclosureContainer( uiSchema.getName() );
			disPanel.setOpen(true);

			// Only the two named top-level sections get a fixed width.
			if("Standard Fields".equals(uiSchema.getName()) || 
					"Custom Fields".equals(uiSchema.getName())){
				disPanel.setWidth("600px");
			}
			FormContainer fPanel = new FormContainer(HorizontalContainer.ALIGN_LEFT); 
			
			for (UIMetadataNode value : values) {

				LabelWidget name = new LabelWidget( value.getSchema().getName() );
				long minOcc = value.getSchema().getMinOcc();
				// required fields are marked in the form
				boolean req = value.getSchema().isRequiredCreate(); 

				// A row is marked required when its minimum occurrence is positive or it is
				// required on create.
				if ( minOcc <= 0 && !req)
				{
					// Each child goes through display(UIMetadataNode), so a nested Set is rendered
					// recursively as its own section or table.
					fPanel.addRow( name, display( value));
				} 
				else
				{
					fPanel.addRow( name, display( value), true);
				}
			}
			disPanel.add(fPanel);
			o = disPanel;
		} 
		else if ( "Table".equals( displayType) ) 
		{
			// First get a list of all distinct tags
			HashSet<String> colvals = new HashSet<String>();
			// The grid has one column per distinct child name and one row per distinct occurrence
			// number, plus a header row. For example, nodes A1, A2, B1, B2 give a 3 by 2 grid.
			HashSet<Long>   rowvals = new HashSet<Long>(); 
			List<UIMetadataNode> leftMostNodes = new ArrayList<UIMetadataNode>();
			for (UIMetadataNode value : values) {
				colvals.add(value.getSchema().getName());
				rowvals.add(value.getOccNum());
			}

			int colct  = colvals.size();
			int rowct  = rowvals.size();
			
			Grid nameBox = new Grid(rowct + 1, colct);

			// iterate through the metadata nodes = allowing them to control
			// where the values put within the panel
			int c=0;
			int r=0;
			// Cells are filled column by column, so the children must be ordered with all
			// occurrences of one name before the next. r rises before each placement, so the first
			// value lands in row 1 below the header. Once r reaches the row count, it resets and
			// the column advances. With A1, A2, B1, B2 the cells are (1,0), (2,0), (1,1), (2,1).
			for (UIMetadataNode column : values) {

				// set the name of the column as the header
				nameBox.setText(0, c, column.getSchema().getName());
				nameBox.getCellFormatter().setStyleName( 0, c, "category-table-row-header");
				nameBox.getCellFormatter().addStyleName( 0, c, "category-table-header-text");
				nameBox.getCellFormatter().setWidth(0, c, "100px");

				// get the value
				TextBox textBox = new TextBox();

				// Each cell becomes an editable text box using the schema's maximum length or the
				// default.
				textBox.setText( convertToString( column) ); 
				textBox.setMaxLength( getMaxLength(column.getSchema().getMaxLen()) );

				
				// put the widget in the map and flex table
				r++;
				nameBox.setWidget( r, c, textBox );
				nameBox.getCellFormatter().setWidth(r, c, "100px");
				valueMap.put( column, textBox );

				// The first column holds one node per row. Those nodes decide how many delete
				// buttons the grid gets and which rows they sit on.
				if ( c == 0 ) {
					leftMostNodes.add(column);
				}

				// move to the next column after the last row
				if ( r == rowct ) {
					r = 0;
					c++;
				}
			}
			
			// set borders and padding and add buttons
			nameBox.setBorderWidth(1);
			nameBox.setCellPadding(10);

			o = nameBox;

			// Add buttons for the first column--zero relative
			// These should only appear once per occurrence node
			showAddRemoveButtons( parentNode, leftMostNodes, nameBox );
		}

		return (Widget) o;
	}
		
	/**
	 * Rebuilds the whole panel for a category. It updates the header, resets valueMap and the
	 * current node, and clears feedback and validation messages. Then it shows a message or the
	 * full detail view. createCategory makes the name editable and changes which buttons appear.
	 */
	public void showCategory(UICategoryNode categoryNode, boolean createCategory)
	{
		// Create Category header
		headerPanel.updateCategoryHeaderView(categoryNode);
		
		// reset the value map
		valueMap = new HashMap<Object,Widget>();

		// set the category node and status of the category
		m_categoryNode = categoryNode;
		newCategory = createCategory;

		parentPanel.initFeedback();
		parentPanel.showFeedback();
		validationView.clearMessages();

		// A missing category shows a message and stops before any fields are built.
		if ( categoryNode == null) {
			detailPanel.clear();
			detailPanel.add( new LabelWidget(constants.defaultCategoryDoesNotExistMessage()));
			return;
		}

		// the root category only shows the default message
		if ( categoryNode != null && !createCategory && categoryNode.getName().equals("Categories") ) {
			detailPanel.clear();
			detailPanel.add( new LabelWidget(constants.defaultDetailPanelMessage()));
			return;
		}

		// Any exception while building is shown in an alert and logged, and the panel is left as
		// far as it got.
		try {

			detailPanel.clear();
			FlowPanel detailMainPanel = new FlowPanel();
			detailPanel.add( detailMainPanel);

			if ( categoryNode != null ) {

				List<UICategoryHyperlink> links = categoryNode.getHyperlinks();
				List<UIMetadataNode> metadata = categoryNode.getMetadata();
				String categoryName = categoryNode.getName();

				if(links != null) {
					detailMainPanel.add( showHyperlinks( links, categoryName, newCategory));
				}

				FormContainer categoryPanel = new FormContainer(HorizontalContainer.ALIGN_LEFT);

				/*
				 * Add the category display area
				 */
				LabelWidget nameLabel = new LabelWidget( constants.categoryNameLabel());		        		
				TextBox nameBox = new TextBox();
				
				nameBox.setText( categoryNode.getName() );
				nameBox.setReadOnly(true);
				nameBox.setMaxLength(CATEGORY_NAME_MAX_LENGTH);
				nameBox.setWidth("450px");
				
				LabelWidget internalVersionLabel = new LabelWidget( constants.internalVersionLabel());
				TextBox  versionBox = new TextBox();
				
				versionBox.setText( String.valueOf(categoryNode.getInternalVersion()));
				versionBox.setReadOnly(true);
				
				// For a new category the name becomes editable and the version is shown as 1.
				if ( newCategory )
				{
					nameBox.setReadOnly(false);
					versionBox.setText("1");
				}
				
				// These string keys sit in valueMap beside the node keys so the save handler can
				// read the name and version back.
				valueMap.put( "NewName", nameBox);
				valueMap.put("InternalVersion", versionBox);
				
				categoryPanel.addRow( nameLabel, nameBox , true );
				categoryPanel.addRow( internalVersionLabel, versionBox, false );

				LabelWidget associatedCatLabel = new LabelWidget(constants.categoryTitleLable());
				// An associated package id becomes a link to the content search, carrying the
				// current token as the return anchor; otherwise "-" is shown.
				if (categoryNode.getAssociateCatPackageId() != null ) 
				{
					String associateId = categoryNode.getAssociateCatPackageId().toString();
					Map<String, String> anchorTokens = new HashMap<String, String>();
					anchorTokens.put("Id", associateId);
					anchorTokens.put("returnAnchor", History.getToken());
					String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);
					Hyperlink associatedCatLink = new Hyperlink(categoryNode.getAssociateCatPackageId().toString(), token);
					categoryPanel.addRow( associatedCatLabel, associatedCatLink, false );
				} 
				else 
				{
					categoryPanel.addRow( associatedCatLabel, new LabelWidget("-"), false);
				}

				detailMainPanel.add( categoryPanel );

				FlowPanel vPanel = new FlowPanel();
				scrollContainer = new ScrollContainer(vPanel);

				// set height based on available height
				int height = Window.getClientHeight() - 405;

				// only add metadata if there is any
				if ( metadata != null) {

					scrollContainer.setWidth("620px");
					scrollContainer.setHeight( height + "px"); 

					// Each top-level metadata node is rendered through showMetadataNode, which
					// registers its value widgets.
					for (UIMetadataNode m : metadata) {
						vPanel.add(showMetadataNode(m));
					}
				}

				detailMainPanel.add(vPanel);

			}
			
			// The shared button panel is emptied so buttons from the previous category do not
			// remain.
			buttonPanel.clear();
			buttonPanel.setStyleName("category-button-panel");
			
			// Save is offered to users who may modify, and also to users who may create when a new
			// category is shown.
			if ((newCategory && security.isUserInRole("CategoryManager_Create")) ||
					security.isUserInRole("CategoryManager_Modify")) {
				//track the save button widget
				buttonPanel.add(createSaveButton()); 
				
			}
			
			// Creating a category package needs the create role, an existing category, and no
			// package already associated.
			if (security.isUserInRole("CategoryManager_Create") && 
					categoryNode.getAssociateCatPackageId() == null && 
					newCategory == false) {
				//track the create category package button widget
				buttonPanel.add(createCreateCategoryPackageButton()); 
			}
			
			// The target button appears only when a package is associated and the user holds the
			// target role.
			if (security.isUserInRole("CategoryManager_TargetCategoryTitle") && categoryNode.getAssociateCatPackageId() != null )
			{
				buttonPanel.add(targetButton(categoryNode.getAssociateCatPackageId()));
			}
			
			// Delete is offered only for a selected tree item that has no children and carries a
			// user object.
			if (security.isUserInRole("CategoryManager_Delete") && treePanel.getSelectedItem() != null 
					&& treePanel.getSelectedItem().getChildCount() == 0 &&
					treePanel.getSelectedItem().getUserObject() != null) {
				//track the delete button widget
				buttonPanel.add(deleteButton(categoryNode)); 
			}
			
			if ( parentPanel != null) {
				parentPanel.layout();
			}

		} catch (Exception e) {
			Window.alert(e.getMessage());
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
		}
	}  
	
	//returns the create category package button
	public Button createCreateCategoryPackageButton() {
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
        Button createCategoryPackageButton = new Button(constants.createCategoryPackageButton());
        createCategoryPackageButton.addStyleDependentName("action-button");
        createCategoryPackageButton.addStyleName("float-left");
        createCategoryPackageButton.setWidth("200px");
        
        createCategoryPackageButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
			
            	if (!Window.confirm(constants.createCategoryPackageConfirmMessage()))
        			return;
            	
            	clearMessages();
            	
    			Map<String, String> anchorTokens = new HashMap<String, String>();
    			anchorTokens.put("type", "category");
    			anchorTokens.put("returnAnchor", History.getToken());
    			// The token is the fixed prefix followed by the tokenizer's encoding of both
    			// parameters.
    			String token = "Content.Create." + new AnchorTokenizer().buildAnchor(anchorTokens);
    			History.newItem(token);
    		}    
        });
        
        buttonPanel.add(createCategoryPackageButton);
        return createCategoryPackageButton;
	}
	
	//returns the button that opens the sites tab of the associated category package
	public Button targetButton(final Long id)
	{
		HorizontalPanel buttonPanel = new HorizontalPanel();
		// The id is captured as a string when the button is built, so a click always targets that
		// package.
		final String catId = id.toString();
        Button targetButton = new Button(constants.targetButton());
        targetButton.addStyleDependentName("action-button");
        targetButton.addStyleName("float-left");
        
		targetButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
            	if (!Window.confirm(constants.targetConfirmMessage()))
        			return;
        
            	clearMessages();
    			Map<String, String> anchorTokens = new HashMap<String, String>();
    			anchorTokens.put("Id", catId);
    			anchorTokens.put("returnAnchor", History.getToken());
    			String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens) + "&Tab=Sites";
    			History.newItem(token);
    		}
      });
		
        buttonPanel.add(targetButton);
        return targetButton;
	}
	
	//returns the delete button
	public Button deleteButton(final UICategoryNode categoryNode)
	{
		HorizontalPanel buttonPanel = new HorizontalPanel();
		final String catName = categoryNode.getName();
		
        Button deleteButton = new Button(constants.deleteButton());
        deleteButton.addStyleDependentName("action-button");
        deleteButton.addStyleName("float-left");
        
		deleteButton.addClickHandler(new ClickHandler() 
        {
            public void onClick(ClickEvent event) 
            {
    			if (!Window.confirm(constants.deleteCategoryConfirmMessage(catName)))
    				return;
    		
            	clearMessages();
    			treePanel.deleteCategory();
    			parentPanel.layout();
    		}    
        });
		
        buttonPanel.add(deleteButton);
        return deleteButton;
	}
	
	//returns the save button
	public Button createSaveButton()
	{
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
        Button saveButton = new Button(constants.saveButton());
        saveButton.addStyleDependentName("commit-button");
        saveButton.addStyleName("float-left");
        
        saveButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
				// do confirmation
			    if (!Window.confirm(constants.saveCategoryConfirmMessage()))
				     return;
			    
			    validationView.clearMessages();
			    clearMessages();
			
			    if ( newCategory ) 
			    {
				    // test for new name
				    TextBox txtName = (TextBox)valueMap.get( "NewName");

				    // The name is reduced to null when the box is missing or blank, and is trimmed
				    // otherwise; "  News " becomes "News".
				    String categoryName =
						    txtName == null ? null
						    : txtName.getValue() == null ? null
				                    : txtName.getValue().trim().length() == 0 ? null : txtName.getValue().trim();
				
				    txtName.removeStyleName("field-ValidationError");
				
				    // name can not be null
			        if ( categoryName != null)
			        {
				        // check for invalid character in the category name
				        if (categoryName.contains(PATH_SEPARATOR))
				        {
				        	txtName.addStyleName("field-ValidationError");
					        validationView.addValidationMessage(
							        new UICategoryValidationException(constants.categoryName(),
							        		constants.invalidCategoryNameMessage()));
				        }
				        else if ((m_categoryNode.getSiblings() != null) &&
				                 (m_categoryNode.getSiblings().contains(categoryName)))
				        {
					        txtName.addStyleName("field-ValidationError");
					        validationView.addValidationMessage(
							        new UICategoryValidationException(constants.categoryName(),
							        		constants.duplicateNameValidationMessage()));
				        }
				        else
				        {
					        // The node's name changes only when both checks pass.
					        m_categoryNode.setName(categoryName);
				        }
				
				    }
				    else 
				    {
					    txtName.addStyleName("field-ValidationError");
					    validationView.addValidationMessage(
						        new UICategoryValidationException(constants.categoryName(),
						        		constants.emptyNameValidationMessage()));
				    }
			    }
			    
			    TextBox txtInternalVersion = (TextBox)valueMap.get( "InternalVersion");

			    // The version goes through the same blank-to-null step. A blank version skips the
			    // metadata validation and the save entirely.
			    String intVersion =
					    txtInternalVersion == null ? null
					    : txtInternalVersion.getValue() == null ? null
			                    : txtInternalVersion.getValue().trim().length() == 0 ? null : txtInternalVersion.getValue().trim();
			    		
			    if (intVersion != null) 
			    {
    	    		try {
    	    			m_categoryNode.setInternalVersion(Long.valueOf(txtInternalVersion.getValue()));
    	    		} 
    	    		catch (NumberFormatException numExc) 
    	    		{
    	    			//nothing, do nothing
    	    			return;
    	    		}

			        try {
			            // check for null value map
			            if ( valueMap != null && m_categoryNode != null ) 
			            {
				            // recursively handle each node, gather the values, assign the value to the widget,
				            // and validate each node
					        for ( UIMetadataNode curMetadataNode : new ArrayList<UIMetadataNode>(m_categoryNode.getMetadata()))
				            {
					            try 
					            {
						            // validate each node
							        handleMetadataNode( curMetadataNode);
						        }
						        catch ( UICategoryValidationException ucve) 
						        {
							        // A validation exception from one node is recorded and the
							        // loop goes on to the next node, so every field is checked in
							        // one pass.
							        validationView.addValidationMessage( ucve);   
						        }
				            }
			            }
								
						// check duplicate value and add error message
				        try
				        {
						    // Duplicates are compared on content, not widgets, so this check must
						    // come after every node's value has been copied in.
						    validateCategoryUnique( m_categoryNode);
				        }
    			        catch (UICategoryValidationException ucve)
    			        {
    	                    // Each duplicated field name arrives as a child exception and becomes
    	                    // its own message.
    	                    for (UICategoryValidationException curExc : ucve.getChildren())
    	                    {
							    validationView.addValidationMessage(curExc);
    	                    }
						}
					
					    // validateUnique has finished reading the list, so it is emptied for the
					    // next save.
					    invalidNodes.clear();
					
			        }
			        catch ( UICategoryManagerException ucme ) 
			        {
					    validationView.addValidationMessage(
				            new UICategoryGeneralMessage( UICategoryMessage.MessageLevel.ERROR, ucme.getMessage()));
			        }
			        catch ( Exception e) 
			        {
					    validationView.addValidationMessage(
				            new UICategoryGeneralMessage( UICategoryMessage.MessageLevel.ERROR, constants.unanticipatedException() + e.getMessage()));
			        }

				    // stop if any errors were logged
			        if ( validationView.hasErrors() ) 
			        {
				        validationView.refresh();
				        return;
			        }

			        //SAVE
				    // send m_categoryNode to GWT service that saves the category
				    metadataService.saveCategory(m_categoryNode, newCategory, new NeptuneAsyncCallback<Long>() 
				    {

		                public void onNeptuneFailure(Throwable caught) 
		                {
		                	// Server validation exceptions are expanded recursively, so nested
		                	// child messages are shown as well.
		                	if (caught instanceof UICategoryValidationException)
		                	{
		                		UICategoryValidationException ucve = (UICategoryValidationException)caught;
			                	addValidationMessages(ucve);
		                	}
		                	else
		                	{
						        validationView.addValidationMessage(
								        new UICategoryGeneralMessage( UICategoryMessage.MessageLevel.ERROR, constants.unableToSaveCategory() + caught.getMessage()));
		                	}
					        validationView.refresh();
		                }

					    @Override
					    public void onNeptuneSuccess(Long result) 
					    {
				            // report feedback for success in the Category Manager
						    parentPanel.setFeedbackMessage(constants.saveCategorySuccessMessage(m_categoryNode.getName()));
				
						    History.getToken().replace("CategoryManager.View.id=99999", "CategoryManager.View.id=" + m_categoryNode.getId());
				        
						    // check for new category success
						    if (newCategory)
						    {
							    // Only a new category takes its id from the reply; an existing one
							    // keeps its id.
							    m_categoryNode.setId(result);
						    }
						
						    if ( m_categoryNode.getId() != null) 
						    {
							    // The tree reloads around the saved category. For an existing
							    // category, the current history state is also fired again so the
							    // view is redrawn.
							    treePanel.reload( m_categoryNode.getId(), m_categoryNode.getParentId());
							
							    if (!newCategory)
							    {
								    History.fireCurrentHistoryState();
							    }
						    } 
					    }
				    }); // end call to the "saveCategory()" RPC service

			        // The layout runs as soon as the request is sent, before the reply arrives.
			        parentPanel.layout();
			    }
			}
		                
		});
		
		
        
        buttonPanel.add(saveButton);
        return saveButton;
	}

	// recursive method which calls appropriate method to handle metadata value based on display type
	private void handleMetadataNode(UIMetadataNode parentNode) throws UICategoryValidationException, UICategoryManagerException 
	{
		UICategoryFieldSchema curFieldSchema = parentNode.getSchema();
		UIMetadataContent curContent = parentNode.getContent();

		if ( "Set".equals( curFieldSchema.getDataType()))
		{
			// The children are visited from a copy, and an exception from one child does not stop
			// its siblings.
			List<UIMetadataNode> childMetadataNodes = (List<UIMetadataNode>)new ArrayList<UIMetadataNode>(curContent.getList());
			for (UIMetadataNode curMetadataNode : childMetadataNodes )
			{
				try
				{
					handleMetadataNode( curMetadataNode);
				}
				catch ( UICategoryValidationException ucve)
				{
			        validationView.addValidationMessage( ucve);   
				}
			}
		}
		// handle text
		else if ( "Text".equals( curFieldSchema.getDisplayType()))
		{
		 
			// text validation performed here
			
			TextBox textWidget = (TextBox)valueMap.get( parentNode);
			// The error style is cleared first, so only problems found in this pass stay marked.
			textWidget.removeStyleName("field-ValidationError");
			 
			// Blank or whitespace-only input counts as no value; other input is trimmed.
			String strValue = textWidget.getValue() == null ? null 
			    	: textWidget.getValue().trim().length() == 0 ? null : textWidget.getValue().trim();
			
			// check required field
			if (( curFieldSchema.getMinOcc() > 0 ||
				 curFieldSchema.isRequiredCreate()) && 
				  strValue == null) 
			{
				textWidget.addStyleName("field-ValidationError");
				validationView.addValidationMessage(
					new UICategoryValidationException(curFieldSchema.getName(), 
							constants.requiredFieldMissingMessage()));
			}
			
			//  length validation
			if ( strValue != null ) {
            
				// The minimum length is always checked, but the maximum only when it is positive.
				// With a maximum of 10, a 12-character value gets a message.
				if (strValue.length() < curFieldSchema.getMinLen() ) {
				    textWidget.addStyleName("field-ValidationError");
					validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(), 
								constants.minLengthMessage(curFieldSchema.getMinLen())));
				}
		
				if (curFieldSchema.getMaxLen() > 0 && strValue.length() > curFieldSchema.getMaxLen()) 
				{
				    textWidget.addStyleName("field-ValidationError");
					validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(), 
								constants.maxLengthMessage(curFieldSchema.getMaxLen())));
				}
				
				if ( "String".equals( curFieldSchema.getDataType()) )
				{
					String strPattern = curFieldSchema.getValidationRegex();

					if ( strPattern != null)  
					{
						// RegExp.test succeeds when the pattern matches anywhere in the value, so
						// only a pattern with ^ and $ anchors constrains the whole string.
						RegExp pattern = RegExp.compile( strPattern );
						boolean validated = pattern.test( strValue );

						if ( !validated) 
						{
							invalidNodes.add( parentNode);
							        textWidget.addStyleName("field-ValidationError");
									validationView.addValidationMessage(
										new UICategoryValidationException(curFieldSchema.getName(), 
												constants.invalidFormatMessage("text",strPattern)));
						}

					} // end pattern test
					
					// The text is stored even when the pattern fails; the recorded error keeps it
					// from being saved.
					curContent.setString( strValue );
				}
				else if ( "Integer".equals( curFieldSchema.getDataType()) )
				{
					try 
					{
						// Text outside the int range, such as 3000000000, fails the parse and is
						// reported as an invalid integer.
						curContent.setNumber( Integer.parseInt( strValue ));
					}
					catch (NumberFormatException nfe) 
					{
							invalidNodes.add( parentNode);
							textWidget.addStyleName("field-ValidationError");
							validationView.addValidationMessage(
								new UICategoryValidationException(curFieldSchema.getName(), 
										constants.invalidValueMessage("integer")));
					}
				}
				else if ( "Decimal".equals( curFieldSchema.getDataType()) )
				{
					try 
					{
						curContent.setNumber( Double.parseDouble( strValue ) );
					}
					catch (NumberFormatException nfe) 
					{
						textWidget.addStyleName("field-ValidationError");
						validationView.addValidationMessage(
								new UICategoryValidationException(curFieldSchema.getName(), 
										constants.invalidValueMessage("decimal")));
					}
				}
				else if ( "DateTimeZone".equals( curFieldSchema.getDataType()) )
				{
					String strPattern = curFieldSchema.getValidationRegex();
					// The validation regex serves as the date pattern, and parseStrict throws
					// IllegalArgumentException for text that does not fit it.
					CategoryDateFormat cdf = new CategoryDateFormat(strPattern);
					
					try 
					{
						Date dateValue = cdf.parseStrict(strValue);
						if ( dateValue != null)
						{
							curContent.setDate(dateValue);
						} 
					}
					catch (IllegalArgumentException iae) 
					{
						invalidNodes.add( parentNode);
							textWidget.addStyleName("field-ValidationError");
							validationView.addValidationMessage(
								new UICategoryValidationException(curFieldSchema.getName(), 
										constants.invalidFormatMessage("Date",strPattern)));
					}
				}
			}
			else // strValue is null
			{
				// A blank box clears all three value slots, so no earlier value stays in the
				// content.
				curContent.setDate(null);
				curContent.setString( null );
				curContent.setNumber( (BigDecimal)null );
			}
			
			
			
		}
		else if ( "DatePicker".equals( curFieldSchema.getDisplayType())) 
		{
			
			// For a date picker, the raw text and the parsed value are checked separately. Text
			// that does not parse gives a format message even when the widget holds no date.
			DateTimeInputWidget widget = (DateTimeInputWidget)valueMap.get( parentNode);
			widget.getTextBox().removeStyleName("field-ValidationError");
			String strDate = widget.getTextBox().getValue() == null ? null : widget.getTextBox().getValue().trim().length() == 0 ? null : widget.getTextBox().getValue();
			Date dateValue = widget.getValue(); 
		
			// date must be required create && no value
			if (( curFieldSchema.isRequiredCreate()) && 
					  dateValue == null) 
				{
					widget.getTextBox().addStyleName("field-ValidationError");
					validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(), 
								constants.requiredFieldMissingMessage()));
				}
			
			// check for valid date
			if ( strDate != null)
			{
				// The final argument requests a strict parse; null means the text does not fit the
				// pattern.
				Date validDate = widget.getFormat().parse(widget, strDate, true);
				if ( validDate == null )
				{
					invalidNodes.add( parentNode);
						widget.getTextBox().addStyleName("field-ValidationError");
						CategoryDateFormat cdf = (CategoryDateFormat) widget.getFormat();
						String pattern = cdf.getPattern();
						validationView.addValidationMessage(
							new UICategoryValidationException(curFieldSchema.getName(), 
									constants.invalidFormatMessage("Date",pattern)));
				}
			}
			
			// check required date not set
			if (( curFieldSchema.isRequiredCreate()) && 
					  dateValue == null) 
			{
				widget.getTextBox().addStyleName("field-ValidationError");
				// The message was recorded above, so this node stops here.
				return;
			}
			
			if ( dateValue != null)
			{
				curContent.setDate( dateValue);
			}
			else 
			{
				curContent.setDate(null);
			}
	}
		else if ( "ComboBox".equals( curFieldSchema.getDisplayType())) 
		{
			// Index 0 is the "Select..." placeholder and -1 means nothing is selected; both count
			// as no value.
			ListBox comboWidget = (ListBox) valueMap.get( parentNode);
			
			comboWidget.removeStyleName("field-ValidationError");
			Integer selectedIndex = comboWidget.getSelectedIndex();
			
			if ((curFieldSchema.isRequiredCreate()) && selectedIndex <= 0)
			{
				comboWidget.addStyleName("field-ValidationError");
				validationView.addValidationMessage(new UICategoryValidationException(curFieldSchema.getName(), constants.requiredFieldMissingMessage()));
			}
			
			if (selectedIndex > 0)
			{
				if ("Number Choice".equals(curFieldSchema.getDataType()))
				{
					// ListBox.addItem(text) uses the text as the item value, so a number choice is
					// parsed back from the text shown.
					curContent.setNumber(Integer.parseInt(comboWidget.getValue(selectedIndex)));
				}
				else if ("String Choice".equals(curFieldSchema.getDataType()))
				{
					curContent.setString(comboWidget.getValue(comboWidget.getSelectedIndex()));
				}
			}
			else
			{
				curContent.setNumber((BigDecimal)null);
				curContent.setString( null );
			}
		}
		else if ( "CheckBox".equals( curFieldSchema.getDisplayType())) 
		{
			// A check box is never marked required; its state is copied as it is.
			CheckBox checkWidget = (CheckBox) valueMap.get( parentNode);
			curContent.setBoolean(checkWidget.getValue());
		}
		else if ( "Hyperlink".equals(curFieldSchema.getDisplayType()))
		{
			// hyperlinks carry no editable value
		}
		// handle image
		else if ( "Image".equals(curFieldSchema.getDisplayType()))
		{
			// images carry no editable value
		}
		// handle text area
		else if ( "TextArea".equals( curFieldSchema.getDisplayType())) 
		{
			// A text area is checked for required input and the pattern only; it has no length
			// checks.
			TextArea textWidget = (TextArea)valueMap.get( parentNode);
			textWidget.removeStyleName("field-ValidationError");
			String strValue = textWidget.getValue() == null ? null 
			    	: textWidget.getValue().trim().length() == 0 ? null : textWidget.getValue().trim();
			
			// check required field
			if ((( curFieldSchema.getMinOcc() > 0 ) ||
					( curFieldSchema.isRequiredCreate() )) && 
					( strValue == null )) 
					{
						textWidget.addStyleName("field-ValidationError");
						validationView.addValidationMessage(
							new UICategoryValidationException(curFieldSchema.getName(), 
									constants.requiredFieldMissingMessage()));
					}
			
				// check for valid nodes
				if ( strValue != null )
				{
					String strPattern = curFieldSchema.getValidationRegex();

					if ( strPattern != null)  
					{
						RegExp pattern = RegExp.compile( strPattern );
						boolean validated = pattern.test( strValue );

						if ( !validated) 
						{
							invalidNodes.add( parentNode);
							textWidget.addStyleName("field-ValidationError");
							validationView.addValidationMessage(
								new UICategoryValidationException(curFieldSchema.getName(), 
										constants.invalidFormatMessage("text",strPattern)));
						}
					}
					curContent.setString( strValue );
				}
				else
				{
					curContent.setString( null );
				}
			}
		// handle Unknown type
		else 
		{ 
			throw new UICategoryManagerException(constants.unknownDisplayType() +
					curFieldSchema.getDisplayType());
		}

	}
    	
	/**
	 * Counts nodes with the given schema name anywhere in the tree. It descends into every node
	 * whose content has a list. For example, three "Genre" occurrences inside a section give 3.
	 */
	private int nodeCount(List<UIMetadataNode> nodeList, String name)
	{
		int count = 0;
		// recursively count the metadata nodes with the given name
		for (UIMetadataNode curNode : nodeList)
		{
			UIMetadataContent content = curNode.getContent();
			UICategoryFieldSchema fieldSchema = curNode.getSchema();

			// if this is another set, then recursively count sub-nodes 
			if (content.getList() != null)
			{
				count += nodeCount(content.getList(),name);
			}
				
			if ( name.equals( fieldSchema.getName()))
			{
				count++;
			}
		}

		return count;
	}
	
	/**
	 * Rebuilds the add/remove buttons for every node with the given name, at any depth. It relies
	 * on display(UIMetadataNode) putting the buttons panel last in the value widget's
	 * HorizontalPanel, so that panel is removed and a fresh one appended.
	 */
	private void updateAddRemoveButtons(List<UIMetadataNode> nodeList, String fieldName)
	{
		// recursively replace the add/remove buttons of every node with the given name
		for (UIMetadataNode curNode : nodeList)
		{
			UIMetadataContent content = curNode.getContent();
			UICategoryFieldSchema fieldSchema = curNode.getSchema();

			// if this is another set, then recursively update sub-nodes 
			if (content.getList() != null)
			{
				updateAddRemoveButtons(content.getList(),fieldName);
			}
				
			if ( fieldName.equals( fieldSchema.getName()))
			{
				Widget entryWidget = valueMap.get(curNode);
				HorizontalPanel horizPanel = (HorizontalPanel)entryWidget.getParent();
				horizPanel.remove(horizPanel.getWidgetCount()-1);
				horizPanel.add(showAddRemoveButtons(curNode));
			}
		}

	}
	
	/**
	 * Collects the nodes in the given list whose schema name matches the field name; only this
	 * level of the list is searched.
	 */
	private List<UIMetadataNode> getNodesByFieldName(List<UIMetadataNode> metadataList, String fieldName)
	{
		List<UIMetadataNode> fieldNodes = new ArrayList<UIMetadataNode>();
		
		for (UIMetadataNode curNode : metadataList)
		{
			UIMetadataContent content = curNode.getContent();
			UICategoryFieldSchema fieldSchema = curNode.getSchema();

			if (content.getList() != null)
			{
				updateAddRemoveButtons(content.getList(),fieldName);
			}
				
			if ( fieldName.equals( fieldSchema.getName()))
			{
				fieldNodes.add(curNode);
			}
		}
		return fieldNodes;
	}
	
	/**
	 * A horizontal panel that holds a single absolute panel.
	 */
	class DisclosurePanelHeader extends HorizontalPanel {

		public DisclosurePanelHeader( AbsolutePanel myPanel) {
			add( myPanel );
		}
	}

	/**
	 * Reacts to a new anchor. A blank anchor clears the detail view and feedback, resets the
	 * header and reloads the tree at 0. Otherwise the "id" parameter is parsed and that category
	 * is loaded.
	 */
	public void anchorChanged( String anchor ) {
		if ( isBlank( anchor )) {
			// Empty anchor clears everything
			detailPanel.clear();
			headerPanel.refreshHeading();
			parentPanel.hideFeedback();
			treePanel.reload( new Long("0"), new Long("0"));
		}    
		else {
			// Ids are strings when passed on anchor
			AnchorTokenizer at = new AnchorTokenizer();
			Map<String,String> paramMap = at.parseAnchor(anchor); 
			Long id = Long.parseLong(paramMap.get("id"));

			if ( id != null && id >= 0 ) {
				selectCategory(id);
			}
		}
	}

	/**
	 * Only null or zero length counts as blank; whitespace does not.
	 */
	private boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Builds the add/remove buttons for one occurrence. "-" appears when the same name occurs more
	 * than once in the whole category and the maximum is not 1. "+" appears only on the occurrence
	 * whose number equals that count, while under the maximum, and a maximum of 0 means no limit.
	 * With three occurrences and a maximum of 5, all get "-" and the third also gets "+".
	 */
	private Panel showAddRemoveButtons(UIMetadataNode metadataNode)
	{
		HorizontalPanel buttonPanel = new HorizontalPanel();

		UIMetadataContent metadataContent = metadataNode.getContent();
		UICategoryFieldSchema metadataSchema = metadataNode.getSchema();

		List<UIMetadataNode> categoryMetadataList = m_categoryNode.getMetadata();
		int nodeCount = -1;
		    
		if ("Table".equals(metadataSchema.getDisplayType()))
		{
			// A table node is counted by its first child's name, so the count covers the cells of
			// that name.
			nodeCount  = nodeCount(categoryMetadataList, metadataContent.getList().get(0).getSchema().getName());
		}
		else
		{
			nodeCount  = nodeCount(categoryMetadataList, metadataSchema.getName());
		}
		    
		// add delete button if there are more than one of this occurrence
		if (nodeCount > 1 && metadataSchema.getMaxOcc() != 1)
		{
			ArgButton deleteButton = new ArgButton("-", ArgButton.DELETE_INSTANCE, metadataNode );
			deleteButton.addClickHandler(argClickHandler);
			deleteButton.addStyleName("dataloss-button");
			deleteButton.setTitle(constants.datalossButtonTitle());
			buttonPanel.add( deleteButton);
		}
						
		// add an add button if the item is a leaf node, containing a value of the latest
		// occurrence and if node count is less than max occurrence
		if (metadataNode.getOccNum() != null && metadataNode.getOccNum() == nodeCount &&
			(metadataNode.getOccNum() < metadataSchema.getMaxOcc() || metadataSchema.getMaxOcc() == 0) )
		{
			ArgButton addButton = new ArgButton("+", ArgButton.ADD_INSTANCE, metadataNode );

			addButton.addStyleName("commit-button");
			addButton.addClickHandler(argClickHandler);

			addButton.setTitle(constants.commitButtonTitle());

			buttonPanel.add( addButton);
		}
		
		return buttonPanel;
	}

    /**
     * Adds button columns to a table grid. A "-" column with one delete button per row is added
     * when there is more than one row and the maximum is not 1. A "+" column with one add button
     * in the last row is added while more rows are allowed, and a maximum of 0 means no limit.
     * removeButtonColumns strips these columns before they are rebuilt.
     */
    public void showAddRemoveButtons(UIMetadataNode parentNode, List<UIMetadataNode> metadataList, Grid grid)
    {
    	if (metadataList != null)
    	{
    		UIMetadataNode masterNode = metadataList.get(0);

    		UICategoryFieldSchema fieldSchema = masterNode.getSchema();
    		UICategoryFieldSchema parentSchema = parentNode.getSchema();

    		if (fieldSchema != null)
    		{
    			int i = 1;
    			
    			// only add delete buttons if more than one occurrence is allowed and there are more than one occurrence
    			if (fieldSchema.getMaxOcc() != 1 && metadataList.size() > 1)
    			{
    			    grid.resizeColumns(grid.getColumnCount() + 1);
    			    grid.setText(0, grid.getColumnCount() - 1, "-");
    			    grid.getCellFormatter().setStyleName(0, grid.getColumnCount() - 1, "category-table-row-header");
    			    grid.getCellFormatter().addStyleName(0, grid.getColumnCount() - 1, "category-table-header-text");

    			    for (UIMetadataNode curMetadataNode : metadataList)
    			    {
    			    	// Linking each cell's schema to the table schema lets ArgClickHandler
    			    	// recognize a table cell and delete the whole row.
    			    	curMetadataNode.getSchema().setParent(parentSchema);
    				    ArgButton removeButton = new ArgButton("-", ArgButton.DELETE_INSTANCE, curMetadataNode, parentNode );
    				    removeButton.addClickHandler(argClickHandler);

    								removeButton.addStyleName("dataloss-button");
    						    	removeButton.setTitle(constants.datalossButtonTitle());
    			    	    grid.setWidget(i, grid.getColumnCount() - 1, removeButton );
    			    	    i++;
    			    }
    			}
    			
    			// add the add button & resize the column
    			if (fieldSchema.getMaxOcc() == 0 ||	fieldSchema.getMaxOcc() > metadataList.size())
    			{
    				grid.resizeColumns(grid.getColumnCount() + 1);
    			    grid.setText(0, grid.getColumnCount() - 1, "+");
    			    grid.getCellFormatter().setStyleName(0, grid.getColumnCount() - 1, "category-table-row-header");
    			    grid.getCellFormatter().addStyleName(0, grid.getColumnCount() - 1, "category-table-header-text");
    			    ArgButton addButton = new ArgButton("+", ArgButton.ADD_INSTANCE, parentNode);
    			    addButton.addClickHandler(argClickHandler);
    				addButton.addStyleName("commit-button");
    				addButton.setTitle(constants.commitButtonTitle());
    			    // The add button goes in the bottom row of the new column.
    			    grid.setWidget(grid.getRowCount() - 1, grid.getColumnCount() - 1, addButton);
    			}
    		}
    	}
    }

	/**
	 * Adds one new occurrence for the node whose "+" was clicked, updating both the node lists and
	 * the widgets at once.
	 */
	class NewInstanceEntryBox {

		private UIMetadataNode metadataNode = null;

		private Widget newValueBox = null;

		private PopupPanel addPanel;

		public NewInstanceEntryBox( UIMetadataNode metadataNode) {
			this.metadataNode = metadataNode;
		}

		/**
		 * Table nodes get a new grid row with one node per child column. Other nodes get a new
		 * empty sibling inserted just after the clicked node and a new form row just below its
		 * row.
		 */
		public void handleSaveEvent() 
		{
			UIMetadataNode newNode;
		
			newNode = new UIMetadataNode();
			
			// set the schema to the parent schema
			newNode.setSchema( metadataNode.getSchema());
			UIMetadataContent newContent = new UIMetadataContent();

			String displayType = metadataNode.getSchema().getDisplayType();
			String dataType = metadataNode.getSchema().getDataType();

			try {
				if ( "Table".equals( displayType)) 
				{

					List<UICategoryFieldSchema> childrenSchema = metadataNode.getSchema().getChildren();
					
					HorizontalPanel horizPanel = new HorizontalPanel();
					
					// get highest occ number
					Long prevOccNum = 0L;
					List<UIMetadataNode> parentList = metadataNode.getContent().getList();
					if (parentList.size() > 0)
					{
						prevOccNum = parentList.get(parentList.size() - 1).getOccNum(); 
					}
					
					// get first metdata node in first child in parent list
					UIMetadataNode firstChild = metadataNode.getContent().getList().get(0);
					Widget entryWidget = valueMap.get(firstChild);
					Widget parentWidget = entryWidget.getParent();
					Grid flexTable = (Grid)parentWidget; 

					int row = flexTable.getRowCount();
					// The new row is appended below the existing rows.
					flexTable.insertRow(row);

					for ( int i = 0; i < 2; i++ ) 
					{
										
						VerticalPanel valuePanel = new VerticalPanel();
						UICategoryFieldSchema curSchema = childrenSchema.get(i);
						UIMetadataNode curMetadataNode = new UIMetadataNode();
						
						curMetadataNode.setSchema(curSchema);
						
						UIMetadataContent curContent = new UIMetadataContent();
						
						TextBox curTextBox = new TextBox();
						curContent.setString(curTextBox.getValue());
						
						curMetadataNode.setOccNum(prevOccNum + 1);
						curMetadataNode.setContent(curContent);
						
						// The new cell goes just after the run of cells that share its name. With
						// A1, A2, B1, B2, a new A goes at index 2, while a new B reaches the end
						// and is appended.
						int curIndex = 0;
						boolean foundLikeName = false;
						for (UIMetadataNode searchNode : parentList)
						{
						    if (!foundLikeName && searchNode.getSchema().getName().equals(curSchema.getName()))
						    {
							    foundLikeName = true;
						    }
						    else if (foundLikeName && !searchNode.getSchema().getName().equals(curSchema.getName()))
						    {
							    break;
						    }
						    curIndex++;
						}
						
						if (curIndex < parentList.size())
						{
							// insert into list
							parentList.add(curIndex,curMetadataNode);
						}
						else
						{
							parentList.add(curMetadataNode);
						}

						curMetadataNode.setParentList(parentList);

						TextBox valueWidget = new TextBox();
						valueWidget.setValue(curMetadataNode.getContent().getString());
						flexTable.setWidget(row, i, valueWidget);

						valueMap.put( curMetadataNode, valueWidget);
					}

					// Old button columns are stripped and rebuilt from the current first-column
					// nodes, so the delete buttons match the new row count.
					removeButtonColumns(flexTable);
					showAddRemoveButtons(metadataNode, getNodesByFieldName(parentList, firstChild.getSchema().getName()), flexTable );
					
				}
				else {

					if ( "Text".equals( displayType) ) {
						new TextBox();
					}
					else if ( "TextArea".equals( displayType) ) {
						new TextArea();
					}
					else if ( "ComboBox".equals( displayType) ) {
						new ListBox();
					}
					else if ("CheckBox".equals(displayType))
					{
						new CheckBox();
					}
					else if ( "DatePicker".equals( displayType) ) 
					{
						new DateTimeInputWidget( new DatePicker(), null, new CategoryDateFormat(metadataNode.getSchema().getValidationRegex()));
					}
					else if ( "Hyperlink".equals(displayType))
					{
					}
					 // The new node starts with empty content and the occurrence number just after
					 // the clicked one.
					 newNode.setContent( newContent );
					 newNode.setOccNum(metadataNode.getOccNum()+1);

					 // insert the new node in the same parent node set list
					 for (int i = 0; i < metadataNode.getParentList().size(); i++)
					 {
						 if (metadataNode.equals(metadataNode.getParentList().get(i)))
						 {
							 metadataNode.getParentList().add(i+1, newNode);
						 }
					 }
					 
					 // store reference to parent list
					 newNode.setParentList(metadataNode.getParentList());
					 
					// The cast assumes the registered widget sits in a HorizontalPanel whose
					// parent is the FlexTable behind the form.
					Widget entryWidget = valueMap.get(metadataNode);
					Widget horizWidget = entryWidget.getParent();
					Widget fcWidget = horizWidget.getParent();
					FlexTable flexTable = (FlexTable)fcWidget;

					// The new row goes directly below the clicked node's row.
					int row = findWidgetRow( flexTable, valueMap.get(metadataNode)) + 1;

					flexTable.insertRow(row);

					
					LabelWidget label = new LabelWidget( newNode.getSchema().getName() );

					// The new row gets the required marker under the same rule as the form rows.
					boolean required =  metadataNode.getSchema().isRequiredCreate() ||
					metadataNode.getSchema().getMinOcc() > 0;

					FieldLabel fieldLabel = new FieldLabel(label, required);

							label.setStyleName("nwt-FormContainer-label");
							

							// display builds the wrapped value with its buttons. Its first child
							// is then registered, matching how existing rows are registered.
							Widget valueWidget = display(newNode);
							valueWidget.setStyleName("nwt-FormContainer-value");
													       															
							flexTable.setWidget(row, 0, fieldLabel );

							flexTable.setWidget(row, 1, valueWidget );

							flexTable.getCellFormatter().addStyleName(row, 0, "nwt-FormContainer-label-cell" );
							flexTable.getCellFormatter().addStyleName(row, 1, "nwt-FormContainer-value-cell" );
							
							HorizontalPanel valuePanel = (HorizontalPanel)valueWidget;
							valueWidget = valuePanel.getWidget(0);

					valueMap.put( newNode, valueWidget );
					// The buttons of every occurrence with this name are rebuilt, since the count
					// has changed.
					updateAddRemoveButtons(metadataNode.getParentList(), newNode.getSchema().getName());
				}
			}
			catch ( NumberFormatException nfe) 
			{
				Window.alert("Invalid number format");
			}
			catch ( IllegalArgumentException iae) 
			{
				Window.alert("Invalid date format");
			}
			catch (Exception e) 
			{
				Window.alert(e.getMessage());
			}
					}
				}

	/**
	 * A button that carries its action code and the node it acts on. parentNode is set only for
	 * table row deletes, where it is the table node needed to rebuild the grid buttons.
	 */
	class ArgButton extends Button {

		public static final int ADD_INSTANCE    = 1;
		public static final int DELETE_INSTANCE = 2;

		private int function = -1;

		private UIMetadataNode metadataNode = null;
		
		private UIMetadataNode parentNode = null;

		public ArgButton( String label, int function, UIMetadataNode metadataNode ) {
			super( label );
			this.function = function;
			this.metadataNode = metadataNode;
		}

		public ArgButton( String label, int function, UIMetadataNode metadataNode, UIMetadataNode parentNode ) {
			super( label );
			this.function = function;
			this.metadataNode = metadataNode;
			this.parentNode = parentNode;
		}

		public int getFunction() {
			return function;
		}

		public UIMetadataNode getMetadataNode() {
			return metadataNode;
		}
		
		public UIMetadataNode getParentNode()
		{
			return parentNode;
		}
	}

	/**
	 * Runs the action stored on the clicked ArgButton; buttons without a node do nothing.
	 */
	class ArgClickHandler implements ClickHandler {
		public void onClick( ClickEvent event ) {

			// Get the arg button
			ArgButton argButton = (ArgButton)event.getSource();
			int buttonFunction = argButton.getFunction();
			UIMetadataNode metadataNode = argButton.getMetadataNode();

			if ( metadataNode != null) {
				switch ( buttonFunction) {
				case ArgButton.ADD_INSTANCE:
				{
					NewInstanceEntryBox entryBox = new NewInstanceEntryBox( metadataNode );
					entryBox.handleSaveEvent();
					break;
				}
				case ArgButton.DELETE_INSTANCE:
				{
					// rows of a table are removed as a whole
					UICategoryFieldSchema fieldSchema = metadataNode.getSchema();
					
					// A cell whose schema parent is a Table is deleted as a whole row; any other
					// node is removed on its own.
					if (fieldSchema != null && fieldSchema.getParent() != null &&
						fieldSchema.getParent().getDisplayType() != null &&
						"Table".equals(fieldSchema.getParent().getDisplayType()))
					{
						// The parent list is copied, so the removals below do not change the list
						// being iterated.
						List<UIMetadataNode> parentList = new ArrayList<UIMetadataNode>(metadataNode.getParentList());

						if (parentList != null)
						{
							// iterate through and remove all nodes with same occ num
							HashSet<Long> rowvals = new HashSet<Long>(); 
							for (UIMetadataNode value : parentList) 
							{				
								rowvals.add(value.getOccNum());
							}
							int rowct  = rowvals.size();
							
							int r = 0;
							int rowToRemove = -1;
							for (UIMetadataNode curMetadataNode : parentList) 
							{					
							        if (curMetadataNode.getOccNum() != null &&
							            curMetadataNode.getOccNum().equals(metadataNode.getOccNum()))
							        {
							    	    // Cells are removed without renumbering, so the remaining
							    	    // rows keep their occurrence numbers.
							    	    removeNodeFromParent(curMetadataNode, false);

							    	    if (rowToRemove < 0)
							    	    {
							    	    	// compensate for header row
					    				    rowToRemove = r + 1;
							    	    }
							        }
							        r++;

									// wrap around after the last row
									if ( r == rowct ) {
										r = 0;
									}
								}

							// The first node of the copy locates the grid through its registered
							// widget.
							UIMetadataNode refNode = parentList.get(0);
							Widget entryWidget = valueMap.get(refNode);
							Widget gridWidget = entryWidget.getParent();
							Grid grid = (Grid)gridWidget; 
							
							grid.removeRow(rowToRemove);
							
							removeButtonColumns(grid);
							
							UIMetadataNode parentNode = argButton.getParentNode();
							
							if ( parentNode != null)
							{
							    showAddRemoveButtons(parentNode, getNodesByFieldName(refNode.getParentList(), refNode.getSchema().getName()), grid );
							}
						}
					}
					else
					{
	    				// delete the node and renumber the remaining occurrences
	    				removeNodeFromParent(metadataNode, true);

	    	    		Widget entryWidget = valueMap.get(metadataNode);
	    	    		Widget horizWidget = entryWidget.getParent();
	    	    		Widget fcWidget = horizWidget.getParent();
	    	    		FlexTable flexTable = (FlexTable)fcWidget;

	    	    		int rowToRemove = findWidgetRow(flexTable, entryWidget);

	    	    		flexTable.removeRow(rowToRemove);
	    	    		updateAddRemoveButtons(metadataNode.getParentList(), metadataNode.getSchema().getName());
						
					}
					break;
				}
				default :
					break;
				}
							}
		}
	}

	/**
	 * Removes the node from its shared parent list. When asked, it then renumbers the remaining
	 * occurrences of the same name.
	 */
	protected void removeNodeFromParent(UIMetadataNode metadataNode, boolean updateOccNum) {
	
		List<UIMetadataNode> parentList = metadataNode.getParentList();
		if (parentList != null)							{
			parentList.remove(metadataNode);
			}
		// update occnums
		if (updateOccNum)
		{
			updateOccNums(metadataNode.getSchema().getName(),parentList);
			}
					}

	/**
	 * Same-name nodes are renumbered from 1 in list order; occurrences 1 and 3 become 1 and 2.
	 */
	protected void updateOccNums(String fieldSchemaName, List<UIMetadataNode> metadataList) {
	
		long curOccNum = 1;
		
		for (UIMetadataNode curMetadataNode : metadataList)
		{
			if (fieldSchemaName.equals(curMetadataNode.getSchema().getName()))
			{
				curMetadataNode.setOccNum(curOccNum++);
			}
		}
	}

	/**
	 * Adds the exception and then each child, depth first, so nested server messages are all
	 * shown.
	 */
	private void addValidationMessages(UICategoryValidationException ve)
	{
		validationView.addValidationMessage(ve);
		if (ve.getChildren() != null)
		{
			for (UICategoryValidationException child : ve.getChildren())
			{
				addValidationMessages(child);
			}
		}

	}
	// validate that all category nodes are unique
	private Set<String> validateUnique( List<UIMetadataNode> metadataList) 
	{
		Set<String> duplicateOccs = new HashSet<String>();

		for (UIMetadataNode metadataNode : metadataList) {
			if ( "Set".equals( metadataNode.getSchema().getDataType()) ) {
				duplicateOccs.addAll(validateUnique(metadataNode.getContent().getList()));
			}
			else {
				if (!invalidNodes.contains( metadataNode) ) 
				{
					UIMetadataContent umc = metadataNode.getContent();
					String strNode = metadataNode.getSchema().getName() + ":" + umc.getString() + ":" + umc.getNumber() + 
							":" + umc.getBoolean() + ":" + umc.getImage() + ":" + umc.getDate();
					if (findDuplicateValues( metadataNode, metadataList)) 
					{
						Widget mappedWidget = valueMap.get(metadataNode);
						Widget duplicateWidget;
						// For a date picker the error style goes on its text box.
						if ("DatePicker".equals(metadataNode.getSchema().getDisplayType()))
						{
							DateTimeInputWidget dtiw = (DateTimeInputWidget) mappedWidget;
							duplicateWidget = dtiw.getTextBox();
						} 
						else 
						{
							duplicateWidget = mappedWidget;
						}
						
						if (duplicateWidget != null)
						{
							duplicateWidget.addStyleName("field-ValidationError");
						}
						// Keying on the schema id keeps fields that share a name separate;
						// validateCategoryUnique strips everything up to "]".
						duplicateOccs.add(metadataNode.getSchema().getId() + "]" + metadataNode.getSchema().getName());
					}
			    }
			}
		}
		
		return duplicateOccs;
	}

	// compare the metdata node passed in to other nodes in the metadata list and determine if it is unique in the metadata list
	private boolean findDuplicateValues( UIMetadataNode metadataNode, List<UIMetadataNode> metadataList) 
	{
		boolean foundDuplicate = false;

		UIMetadataContent umc = metadataNode.getContent();
		if (umc.hasValue()) 
		{
			String metadataStr = metadataNode.getSchema().getName() + ":" + umc.getString() + ":" + umc.getNumber() + 
					":" + umc.getBoolean() + ":" + umc.getImage() + ":" + umc.getDate();

			// find if the metadata node occurs again in the metadatalist
			for ( UIMetadataNode curMetadataNode: metadataList) 
			{
				// Identity comparison skips the node itself.
				if (metadataNode != curMetadataNode) 
				{
					if ( "Set".equals( curMetadataNode.getSchema().getDataType()) ) 
					{
						foundDuplicate = foundDuplicate || findDuplicateValues( metadataNode, curMetadataNode.getContent().getList());
					} 
					else 
					{
						UIMetadataContent curUmc = curMetadataNode.getContent();
						if (curUmc.hasValue()) {

							String strNode = curMetadataNode.getSchema().getName() + ":" + curUmc.getString() + ":" + curUmc.getNumber() + 
									":" + curUmc.getBoolean() + ":" + curUmc.getImage() + ":" + curUmc.getDate();

						    if (metadataStr.equals(strNode)) 
						    {
						    	foundDuplicate = true;
						    	
						    	// no need to look further
					    		break;
						    }
						}
					}
				}
			}
		}
		return foundDuplicate;
	}

	// check the metadata values of the category for duplicates
	private void validateCategoryUnique( UICategoryNode categoryNode) throws UICategoryValidationException 
	{
		Set<String> duplicates = new HashSet<String>();
		
		duplicates = validateUnique( categoryNode.getMetadata());
		
		UICategoryValidationException ucve = new UICategoryValidationException();
		List<UICategoryValidationException> validationList = new ArrayList<UICategoryValidationException>();
		
		for (String duplicateField : duplicates)
		{
			
			
			// The key "17]Genre" becomes the field name "Genre".
			String duplicateName = duplicateField.substring(duplicateField.indexOf("]") + 1);
			validationList.add(new UICategoryValidationException(duplicateName, constants.uniqueMessage()));
		}
		
		if (validationList.size() > 0)
		{
			ucve.setChildren(validationList);
			throw ucve;
		}
	}

	/**
	 * Hides the validation view and the feedback without removing their messages.
	 */
	private void clearMessages()
	{
		validationView.setVisible(false);
		parentPanel.hideFeedback();
	}

	/**
	 * Shows the busy indicator and loads the category by id. On success it selects the category in
	 * the tree and shows it as an existing category. A null result only hides the indicator, and a
	 * failure is shown in an alert.
	 */
	protected void selectCategory(long id) {

		busyIndicator.center();

		metadataService.getUICategoryNode(id, new NeptuneAsyncCallback<UICategoryNode>() {

			public void onNeptuneFailure(Throwable caught) {
				Window.alert(caught.toString());
				StringBuffer strBuff = new StringBuffer();

				StackTraceElement[] stackTrace = caught.getStackTrace();

				for ( int i = 0; i < stackTrace.length; i++) {
					strBuff.append(stackTrace[i].toString());
				}
				busyIndicator.hide();
			}

			@Override
			public void onNeptuneSuccess(UICategoryNode result) {
				if ( result != null ) {
					treePanel.select(result.getId(), result.getParentId());
					showCategory(result, false);
				}
				busyIndicator.hide();
			}
		});

	}

	/**
	 * Gives the text box maximum length. Zero or less means the default, so 0 gives 1024 and 255
	 * gives 255.
	 */
	private int getMaxLength(long len)
	{
		if (len <= 0)
		{
			return CategoryDetailPanel.TEXTBOX_DEFAULT_MAX_LENGTH;
		}
		
		return (int)len;
	}
	
	/**
	 * Counts header cells labeled "+" or "-" and drops that many columns from the right. This
	 * relies on button columns being the rightmost; two data columns and two button columns shrink
	 * to two.
	 */
	private void removeButtonColumns(Grid grid)
	{
		int colsToPare = 0;
	
		for (int i = 0; i < grid.getCellCount(0); i++)
		{
			if ("+".equals(grid.getText(0, i)) || "-".equals(grid.getText(0,i)))
			{
            	colsToPare++;
			}
		}
	
		grid.resizeColumns(grid.getColumnCount() - colsToPare);
	}

	/**
	 * Returns the row whose column 1 holds a HorizontalPanel with the given widget as its first
	 * child, or -1 when none matches; rows holding a Grid are passed over.
	 */
	private int findWidgetRow(FlexTable table, Widget widget)
	{
		int row = -1;
		
		// iterate through rows looking for widget.  to do this, we must get second column widget which might
		// be either a horizontal panel or a grid
		for (int i = 0; i < table.getRowCount(); i++)
		{
			Widget valueWidget = table.getWidget(i, 1);
			if (valueWidget instanceof HorizontalPanel)
			{
				HorizontalPanel horizPanel = (HorizontalPanel)table.getWidget(i, 1);
				
				if (horizPanel.getWidget(0) != null && horizPanel.getWidget(0).equals(widget))
				{
					row = i;
					break;
				}
			}
			else if (valueWidget instanceof Grid)
			{
			}
		}
		
		return row;
	}
	
    /**
     * A form label with a required marker cell in front of it. The marker shows "*" with a width
     * of 10 when required, and is empty otherwise.
     */
    private static final class FieldLabel extends Composite 
    {
      private static final String STYLE_REQUIRED = "nwt-FormContainer-required";

      private final HorizontalPanel panel;

      private final Label requiredLabel;

      private boolean required = false;

      public FieldLabel(Label label, boolean required) 
      {
        panel = new HorizontalPanel();
        requiredLabel = new LabelWidget();
        requiredLabel.setStyleName(STYLE_REQUIRED);
        panel.add(requiredLabel);
        panel.add(label);
        initWidget(panel);
        setRequired(required);
      }

      public boolean isRequired() 
      {
        return this.required;
      }

      public void setRequired(boolean required) 
      {
        this.required = required;

        String text = this.required ? "*" : "";
        requiredLabel.setText(text);

        String width = this.required ? "10" : "";
        panel.setCellWidth(requiredLabel, width);
      }
    }

 }
