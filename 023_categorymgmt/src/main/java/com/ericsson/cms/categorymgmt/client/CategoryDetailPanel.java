/*
 * Builds and runs the category detail view. showCategory renders a breadcrumb of ancestor links, a
 * name and version form, and one input widget per metadata node, and it records each
 * node-to-widget pairing in valueMap. The Save button reads those widgets back into the node's
 * metadata content through handleMetadataNode and its per-display-type helpers. It then checks the
 * date, provider-version and duplicate-value rules, and calls the save service only when no
 * validation errors remain. Plus and minus buttons add or remove repeated field instances,
 * changing both the node lists and the form or grid rows in place. showCategory must run before
 * any save or add/remove, because it resets valueMap and m_categoryNode, which all of them read.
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
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerServiceAsync;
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
import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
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
 * A Composite that wraps one FlowPanel. The header, tree, feedback, validation and button
 * components passed in belong to the surrounding view, and this class updates them as categories
 * are shown, saved and deleted.
 */
public class CategoryDetailPanel extends Composite implements IsSerializable 
{
	/** This is the path separator for the category name. */
    private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

	private final NeptuneSecurity security;
	/**
	 * Root widget of the composite. Every showCategory call clears and refills it, and a blank
	 * anchor clears it.
	 */
	final private FlowPanel detailPanel; 
	final private CategoryTreePanel treePanel;
	final private CategoryViewPanel parentPanel;
	final private CategoryHeaderPanel headerPanel;
	final private CategoryValidationView validationView;
    /**
     * Rebuilt on every showCategory around that call's metadata panel. Its height comes from the
     * browser window height.
     */
    private ScrollContainer scrollContainer;
    /**
     * Owned by the caller. Each showCategory empties it and refills it with only the buttons the
     * user's roles allow.
     */
    final private FlowPanel buttonPanel;

    /**
     * Centered while selectCategory fetches a category, and hidden in both of that fetch's
     * callbacks.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();
    private final ICategoryFieldSchemaManagerServiceAsync metadataService = (ICategoryFieldSchemaManagerServiceAsync) GWT.create(ICategoryFieldSchemaManagerService.class);
    private final ICategoryManagerServiceAsync categoryManagerService = (ICategoryManagerServiceAsync) GWT.create(ICategoryManagerService.class);

    private final CategoryConstants constants = (CategoryConstants) GWT.create(CategoryConstants.class);

    /**
     * Keys are UIMetadataNode objects or the string keys "NewName" and "InternalVersion". Values
     * are the input widget for that key. It stays null until the first showCategory, which
     * replaces it, so widgets of a previously shown category are no longer reachable through it.
     */
    private Map<Object, Widget> valueMap = null;
    /**
     * The category being shown. Save writes the edited values into it, and the add/remove buttons
     * read its metadata list to count instances.
     */
    private UICategoryNode m_categoryNode = null;
	/**
	 * True while a category is being created. It makes the name editable, adds name validation to
	 * Save, and makes a successful save store the returned id.
	 */
	private boolean newCategory = false;
	/**
	 * Nodes whose value failed a format or parse check during the current save. validateUnique
	 * skips them, and Save clears the list after the uniqueness check.
	 */
	private final List<UIMetadataNode> invalidNodes = new ArrayList<UIMetadataNode>();

	/**
	 * One handler shared by every plus and minus button. It reads the action and target node from
	 * the clicked ArgButton.
	 */
	private final ArgClickHandler argClickHandler = new ArgClickHandler();
	public static final int CATEGORY_NAME_MAX_LENGTH = 1024;
	/**
	 * Fallback length limit that getMaxLength uses when a schema's maximum length is zero or
	 * negative.
	 */
	public static final int TEXTBOX_DEFAULT_MAX_LENGTH = 1024;

	public CategoryDetailPanel(CategoryViewPanel parentPanel, CategoryTreePanel treePanel, CategoryHeaderPanel headerPanel,
	                           CategoryValidationView validationView, FlowPanel buttonPanel)
	{
		// Only stores collaborators and sets up the empty root panel. Content appears when
		// showCategory is first called.
		this.parentPanel = parentPanel;
    	this.treePanel = treePanel;
    	this.headerPanel = headerPanel;
    	this.validationView = validationView;
    	this.buttonPanel = buttonPanel;

    	// Read once here. Every later role check in button building and in display(UIMetadataNode)
    	// uses this instance.
    	security = NeptuneApplication.getApplication().getSecurity();
    	detailPanel = new FlowPanel();
    	detailPanel.addStyleName("zero-padding");
    	detailPanel.setWidth("100%");
    	// A Composite needs initWidget with its root widget before it can be attached, so this
    	// runs after detailPanel is set up.
    	initWidget(detailPanel);
	}

    /**
     * This shows all hyperlinks in this category hierarchy.
     *
     * @param links All links - should not be null
     * @param categoryName Category name - can be null
     * @param newCategory Indicates if this is the new leaf of the hierarchy
     * @return VericalContainer with row for links
     */
    private VerticalContainer showHyperlinks (List<UICategoryHyperlink> links, String categoryName,boolean newCategory)
	{
    	// Builds a breadcrumb: each ancestor link becomes a history hyperlink followed by a " >  "
    	// separator, and the current name is plain text at the end. For example, links A (id 3)
    	// and B (id 7) with name C give "A > B > C", and the first link's token is
    	// "CategoryManager.View.id=3".
    	VerticalContainer result = new VerticalContainer();
    	HorizontalPanel hLinkPanel = new HorizontalPanel();

    	for (UICategoryHyperlink link : links)
        {
    		// The leading space keeps the link text apart from the previous separator label.
    		String categoryParent = " "+ link.getName(); //$NON-NLS-1$
    		String token = "CategoryManager.View.id=" + link.getId();
    		hLinkPanel.add(new Hyperlink(categoryParent,token));
    		hLinkPanel.add(new LabelWidget(" >  ")); //$NON-NLS-1$
        }
    	// A category that has no name yet, such as one being created, ends the trail with the
    	// localized temporary name instead.
    	if(categoryName!=null){
    		hLinkPanel.add(new LabelWidget(categoryName));
    	
    	}else{
    		hLinkPanel.add(new LabelWidget(constants.newCategoryTempName()));
    	}

        result.add(hLinkPanel);
        return result;
	}

    /**
     * Returns a widget that contains the metadata value
     * @param metadata The node for the metadata value
     * @return The widget that will be used to allow the user to edit the metadata value
     */
    private VerticalContainer showMetadataNode(UIMetadataNode metadata)
	{

    	// A null node, or one without schema or content, yields an empty container, so the caller
    	// can always add the result.
    	VerticalContainer result = new VerticalContainer();

        if (metadata == null)
        {
            return result;
        }

        UICategoryFieldSchema uiSchema = metadata.getSchema();
        UIMetadataContent uiMetadataContent = metadata.getContent();

        if ( (uiSchema == null) || (uiMetadataContent == null) )
        {
            return result;
        }

        String dataType = uiSchema.getDataType();

        // A "Set" node becomes a section or table through display(schema, parentNode), which
        // registers its own child widgets in valueMap.
        if ("Set".equals(dataType))
        {
    		result.add(display(uiSchema, metadata ) );
    	}
        else
        {
        	// For single values the overload is picked by data type. String, String Choice and
        	// Boolean pass the string content, Integer and Number Choice pass the Long,
        	// DateTimeZone passes the Date, and Decimal passes the Double.
        	Widget displayWidget = null;
	    	if ("String".equals(dataType))
	    	{
	    		displayWidget = display(uiSchema, uiMetadataContent.getString());
	       	}
		    else if ("String Choice".equals(dataType))
	        {
	            displayWidget = display(uiSchema, uiMetadataContent.getString());
	        }
	        else if ("Integer".equals(dataType))
	        {
	            displayWidget = display(uiSchema, uiMetadataContent.getLong());
	        }
	        else if ("Number Choice".equals(dataType))
	        {
	            displayWidget = display(uiSchema, uiMetadataContent.getLong());
	        }
	        else if ("DateTimeZone".equals(dataType))
	        {
	            displayWidget = display(uiSchema, uiMetadataContent.getDate());
	        }
	        else if ("Boolean".equals(dataType))
	        {
	        	displayWidget = display(uiSchema, uiMetadataContent.getString());
	        }
	        else if ("Decimal".endsWith(dataType))
	        {
	            displayWidget = display(uiSchema, uiMetadataContent.getDouble());
	        }

	    	// Only a widget that was actually produced is shown and registered. A data and display
	    	// type pair with no matching widget leaves the node out of valueMap.
	    	if (displayWidget != null)
	    	{
			    valueMap.put(metadata, displayWidget);
    	    	result.add(displayWidget);
	    	}
        }

        return result;
    }

    /**
     * Returns a widget that contains the metadata value along with a button that allows the user
     * to add another value of this type
     * @param value The node for the metadata value
     * @return The widget that will be used to allow the user to edit the metadata value
     */
    private Widget display(UIMetadataNode value)
    {
    	// Used for fields inside sections and for newly added instances. Unlike showMetadataNode,
    	// it handles the Image type and falls back to an empty label. It also wraps the widget in
    	// a HorizontalPanel that gets add/remove buttons for users with the modify role.
    	Widget result = null;
    	if (value == null)
    	{
    		return result;
    	}

        UICategoryFieldSchema uiSchema = value.getSchema();
        UIMetadataContent uiMetadataContent = value.getContent();

        if ( (uiSchema == null) || (uiMetadataContent == null) )
        {
            return result;
        }
        String dataType = uiSchema.getDataType();

        if ("Set".equals(dataType))
        {
    		result = display(uiSchema, value );
    	}
        else
        {
        	Widget resultWidget = null;
            if ("String".equals(dataType))
            {
        		resultWidget = display(uiSchema, uiMetadataContent.getString());
            }
            else if ("String Choice".equals(dataType))
            {
                resultWidget = display(uiSchema, uiMetadataContent.getString());
            }
            else if ("Integer".equals(dataType))
            {
                resultWidget = display(uiSchema, uiMetadataContent.getLong());
            }
            else if ("Number Choice".equals(dataType))
            {
                resultWidget = display(uiSchema, uiMetadataContent.getLong());
            }
            else if ("DateTimeZone".equals(dataType))
            {
        		resultWidget = display(uiSchema,uiMetadataContent.getDate());
            }
            else if("Image".equals(dataType))
            {
            	// For images, the fixed text "ImageValue" is passed to the string overload in
            	// place of the node's content.
            	resultWidget = display(uiSchema, "ImageValue");
            }
            else if ("Boolean".equals(dataType))
            {
            	resultWidget = display(uiSchema, uiMetadataContent.getString());
            }
            else if ("Decimal".endsWith(dataType))
            {
                resultWidget = display(uiSchema, uiMetadataContent.getDouble());
            }
            // The empty-label fallback makes sure every non-Set node here gets a valueMap entry
            // and a row widget.
            if (resultWidget == null)
            {
                resultWidget = new LabelWidget();
            }
		    // The bare input widget is registered, not the panel. updateAddRemoveButtons,
		    // findWidgetRow and NewInstanceEntryBox navigate from this widget to its parent panel
		    // and from there to the form table.
		    valueMap.put(value, resultWidget);
            HorizontalPanel valuePanel = new HorizontalPanel();
            valuePanel.add(resultWidget);
            // The button panel is appended last. updateAddRemoveButtons replaces the panel's last
            // child on the assumption that it holds these buttons.
            if (security.isUserInRole("CategoryManager_Modify"))
            {
                valuePanel.add(showAddRemoveButtons(value));
            }

            result = valuePanel;
        }

        return result;
    }

    /**
     * Returns a widget that can be used to display/edit the metadata value
     * @param uiSchema Category field schema
     * @param value Double value
     * @return Widget based on the schema display type
     */
    private Widget display (UICategoryFieldSchema uiSchema, Double value)
    {
        // Only the Text and TextArea display types produce a widget; any other returns null. The
        // value appears in Double.toString form, so 2.5 shows as "2.5", and a null value leaves
        // the box empty.
        Object o = null;
        String strValue = null;
        if (value!=null)
        {
        	strValue = value.toString();
        }

        String displayType = uiSchema.getDisplayType();

        if ("Text".equals(displayType))
        {
            TextBox textBox = new TextBox();
            textBox.setText(strValue);
            o = textBox;
        }
        else if ("TextArea".equals(displayType))
        {
            TextArea textArea = new TextArea();
            textArea.setText(strValue);
            o = textArea;
        }

        return (Widget) o;
    }

    /**
     * Returns a widget that can be used to display/edit the metadata value
     * @param uiSchema Category field schema
     * @param value Long value
     * @return Widget based on the schema display type
     */
    private Widget display(UICategoryFieldSchema uiSchema, Long value)
    {
        // Handles whole numbers. Text and TextArea show the number's string form, and ComboBox
        // lists the schema's numeric defaults. Any other display type, or a ComboBox without
        // defaults, returns null.
        Object o = null;

        String displayType = uiSchema.getDisplayType();
        if ("Text".equals(displayType))
        {
            TextBox textBox = new TextBox();
            if (value != null)
            {
                textBox.setText(value.toString());
            }
            o = textBox;
        }
        else if ("TextArea".equals(displayType))
        {
            TextArea textArea = new TextArea();
            if (value != null)
            {
                textArea.setText(value.toString());
            }
            o = textArea;
        }
        else if ("ComboBox".equals(displayType))
        {
            List<UICategoryFieldSchemaDefault> defaults = uiSchema.getDefaults();
            if (defaults != null)
            {
                ListBox nameBox = new ListBox();
                nameBox.setSize("250px", "20px");
                // Index 0 is the "Select..." prompt, so the first default sits at index 1. The
                // handlers treat an index of 0 or less as no choice.
                nameBox.addItem("Select...");
                int i = 0;
                for (UICategoryFieldSchemaDefault schemaDefault : defaults)
                {
                    // i is incremented for every default before the checks below, so it tracks the
                    // default's position in the list plus one.
                    i++;
                    String defaultValue = schemaDefault.getKeyValue();
                    /* Default value of combo box item (Number Choice) is stored 
                     * as number in number_value(big number in Java)
                     * So extract the number and convert it to string
                     */
                    
                    String numberValue = schemaDefault.getNumberValue() == null ? null : String.valueOf(schemaDefault.getNumberValue());
                    
                    // A default is listed only when it has both a key value and a number value.
                    // Its item text is the number's string form, for example "5".
                    if ((defaultValue != null) && (numberValue != null))
                    {
                        nameBox.addItem(numberValue);
                        // The item is pre-selected when the stored Long equals the default's
                        // number converted with longValueExact.
                        if ((value != null) && value.equals(schemaDefault.getNumberValue().longValueExact()))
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
     * Returns a widget that can be used to display/edit the metadata value
     * @param uiSchema Category field schema
     * @param value String value
     * @return Widget based on the schema display type
     */
    private Widget display(UICategoryFieldSchema uiSchema, String value)
    {
        Object o = null;

        // A null display type is treated as Text here. The other overloads compare it directly and
        // return null.
        String displayType = uiSchema.getDisplayType() == null ? "Text" : uiSchema.getDisplayType();
        if ("Text".equals(displayType))
        {
            TextBox textBox = new TextBox();
            // The box length comes from the schema. A maximum length of 0 or less falls back to
            // 1024, while 50 stays 50.
            textBox.setMaxLength(getMaxLength(uiSchema.getMaxLen()));
            if (value != null)
            {
                textBox.setText(value);
            }
            o = textBox;
        }
        else if ("TextArea".equals(displayType))
        {
            TextArea textArea = new TextArea();
            if (value != null)
            {
                textArea.setText(value);
            }
            o = textArea;
        }
        else if ("ComboBox".equals(displayType))
        {
            List<UICategoryFieldSchemaDefault> defaults = uiSchema.getDefaults();
            if (defaults != null)
            {
                ListBox nameBox = new ListBox();
                nameBox.setSize("250px", "20px");
                // Same layout as the numeric combo: the prompt at index 0, then the string
                // defaults, with the one equal to the stored string pre-selected.
                nameBox.addItem("Select...");
                int i = 0;
                for (UICategoryFieldSchemaDefault schemaDefault : defaults)
                {
                    i++;
                    String defaultValue = schemaDefault.getStringValue();
                    if (defaultValue != null)
                    {
                        nameBox.addItem(defaultValue);
                        if (defaultValue.equals(value))
                        {
                            nameBox.setSelectedIndex(i);
                        }
                    }
                }
                o = nameBox;
            }
        }
        else if ("CheckBox".equals(displayType))
        {
            CheckBox nameBox = new CheckBox();
            // Only the exact string "T" checks the box. Any other value, including null, leaves it
            // unchecked.
            if ("T".equals(value))
            {
                nameBox.setValue(true);
            }
            o = nameBox;
        }
        else if ("Hyperlink".equals(displayType))
        {
            Hyperlink nameLink = new Hyperlink();
            if (value != null)
            {
                // The stored string goes through SimpleHtmlSanitizer before it becomes the link's
                // HTML, so only markup the sanitizer keeps is rendered.
                nameLink.setHTML(SimpleHtmlSanitizer.sanitizeHtml(value).asString());
            }
            o = nameLink;
        }

        return (Widget) o;
    }

    /**
     * Returns a widget that can be used to display/edit the metadata value
     * @param uiSchema Category field schema
     * @param value Date value
     * @return Widget based on the schema display type
     */
    private Widget display (UICategoryFieldSchema uiSchema, Date value)
    {
        // Both supported display types take their date pattern from the schema's validation regex
        // field through CategoryDateFormat. Any other display type returns null.
        String displayType = uiSchema.getDisplayType();
        Object o = null;

        if ("DatePicker".equals(displayType))
        {
            // The picker widget receives the stored date, or null, together with the format it
            // uses to show and parse the text.
            DateTimeInputWidget dateTimeWidget = new DateTimeInputWidget(new DatePicker(),
                                                                         value,
                                                                         new CategoryDateFormat(uiSchema.getValidationRegex()));

            o = dateTimeWidget;
        }
        else if ("Text".equals(displayType))
        {
            TextBox textBox = new TextBox();
            CategoryDateFormat dateFormat = new CategoryDateFormat(uiSchema.getValidationRegex());
            if (value != null)
            {
                // A Text field shows the date formatted with that pattern. A null date leaves the
                // box empty.
                String strDate = dateFormat.format(value);
                textBox.setValue(strDate);
            }
            o = textBox;
        }

        return (Widget) o;
    }


	    /**
	     * This method converts the UIMetadataNode to it string value
	     *
	     * @param node The UIMetadataNode
	     * @return string value of the node
	     */
	    @SuppressWarnings("deprecation")
		private String convertToString (UIMetadataNode node)
	    {
	       	// Turns a leaf node's value into text for a table cell. It returns null when content
	       	// is missing or when the data type matches no branch. Concatenating with "" turns a
	       	// null data type into the text "null", which matches nothing.
	       	if (node.getContent() != null)
	    	{
        		if ("String".equals("" + node.getSchema().getDataType())) {
        			return node.getContent().getString();
        		} else if ("String Choice".equals ("" + node.getSchema().getDataType())) {
        			return node.getContent().getString();
        		} else if ("Integer".equals("" + node.getSchema().getDataType())) {
        			return node.getContent().getLong().toString();
      		    } else if ("Number Choice".equals ("" +node.getSchema().getDataType())) {
        			return node.getContent().getLong().toString();
        		} else if ("Decimal".equals ("" +node.getSchema().getDataType())) {
        			return node.getContent().getDouble().toString();
        		} else if ("Boolean".equals("" +node.getSchema().getDataType())) {
        			return node.getContent().getBoolean().toString();
        		} else if ("DateTimeZone".equals ("" +node.getSchema().getDataType())) {

                    // For dates the schema's validation regex is used as the DateTimeFormat
                    // pattern that formats the stored date.
                    DateTimeFormat dtf = DateTimeFormat.getFormat(node.getSchema().getValidationRegex());
        			return dtf.format(node.getContent().getDate());

        		}
	    	}
        	return null;
	    }


    /**
     * Returns a widget that can be used to display/edit the metadata value
     * @param uiSchema Category field schema
     * @param parentNode The parent node for the metadata value
     * @return Widget based on the schema display type. Null if there is an error
     */
    private Widget display(UICategoryFieldSchema uiSchema, UIMetadataNode parentNode)
    {

        // Renders a Set node. The child list is read first because both the Section and Table
        // layouts iterate it, and any other display type returns null.
        List<UIMetadataNode> values = parentNode.getContent().getList();
        Object o = null;

	    if ("Section".equals(uiSchema.getDisplayType()))
	    {
	    	// Sections start open. The two named top-level sections get a fixed 600px width.
	    	RoundedDisclosureContainer disPanel = new RoundedDisclosureContainer(uiSchema.getName());
	    	disPanel.setOpen(true);
	    	if ("Standard Fields".equals(uiSchema.getName()) || "Custom Fields".equals(uiSchema.getName())){
	    		disPanel.setWidth("600px");
	    	}
	    	FormContainer fPanel = new FormContainer(HorizontalContainer.ALIGN_LEFT);

            for (UIMetadataNode value : values)
            {
            	LabelWidget name = new LabelWidget(value.getSchema().getName());
            	long minOcc=value.getSchema().getMinOcc();
            	boolean req = value.getSchema().isRequiredCreate();
            	// A child row is marked required when its minimum occurrence is above 0 or the
            	// field is required on create. Otherwise it is added without the required marker.
            	if((minOcc<=0)&&(!req)){
            		fPanel.addRow(name, display(value));
            	}else{
            		fPanel.addRow(name, display(value),true);
            	}

            }

            disPanel.add(fPanel);
            o = disPanel;
	    }
	    else if ("Table".equals(uiSchema.getDisplayType()))
	    {
            // The grid size comes from the children: one column per distinct field name and one
            // row per distinct occurrence number, plus a header row. Children Name#1, Name#2,
            // Value#1 and Value#2 give 2 columns, 2 rows and a 3-by-2 grid.
            HashSet<String> colvals = new HashSet<String>();
            HashSet<Long> rowvals = new HashSet<Long>();
            List<UIMetadataNode> leftMostNodes = new ArrayList<UIMetadataNode>();

            for (UIMetadataNode value : values)
            {
            	colvals.add(value.getSchema().getName());
            	rowvals.add(value.getOccNum());
            }
            int colct=colvals.size();
            int rowct=rowvals.size();

            Grid nameBox = new Grid(rowct+1, colct);

            int c = 0;
            int r = 0;

            // Fills the grid column by column, assuming children are grouped by field name with
            // rowct entries each. r moves down one row per child and wraps after rowct. In the
            // example, Name#1 goes to (1,0) and Name#2 to (2,0), then r resets and Value#1 goes to
            // (1,1).
            for (UIMetadataNode column : values)
            {
            	// The header cell of the current column is rewritten for every child in that
            	// column, which is harmless because all of them share the field name.
            	nameBox.setText(0, c, column.getSchema().getName());
            	 nameBox.getCellFormatter().setStyleName(0, c,"category-table-row-header");
				 nameBox.getCellFormatter().addStyleName(0, c, "category-table-header-text");
				 nameBox.getCellFormatter().setWidth(0, c, "100px");

            	TextBox textBox = new TextBox();
            	// Table cells are always plain text boxes filled through convertToString, and each
            	// box is registered so Save can read it back.
            	textBox.setText(convertToString(column));
                textBox.setMaxLength(getMaxLength(column.getSchema().getMaxLen()));
            	r++;
            	nameBox.setWidget(r, c, textBox);
            	nameBox.getCellFormatter().setWidth(r, c, "100px");
                valueMap.put(column,textBox);
            	// The children of the first column stand for the rows. They are passed on so each
            	// row gets its own remove button.
            	if (c == 0)
            	{
                    leftMostNodes.add(column);
            	}
                if (r == rowct)
            	{
            		  r = 0;
                      c++;

            	}
            }

            nameBox.setBorderWidth(1);
            nameBox.setCellPadding(10);
            o = nameBox;
            // Appends the "-" and "+" button columns to this grid. The grid itself is still the
            // widget returned.
            showAddRemoveButtons(parentNode,leftMostNodes,nameBox);
	    }

	    return (Widget) o;
    }

	   /**
     * This method is called when the user selects a category from the category tree
     * panel.
     *
     * @param categoryNode Selected category
     * @param createCategory Indicates if the category is being created
     */
    @SuppressWarnings("deprecation")
	public void showCategory(UICategoryNode categoryNode, boolean createCategory)
    {
		// Resets the state every other method depends on before anything is built: a fresh
		// valueMap, the shown node and the creation flag. Feedback and validation messages from
		// earlier actions are cleared as well.
		headerPanel.updateCategoryHeaderView(categoryNode);
    	valueMap = new HashMap<Object, Widget>();
    	m_categoryNode = categoryNode;
    	newCategory = createCategory;


		parentPanel.initFeedback();
		parentPanel.showFeedback();
		validationView.clearMessages();

        // With no node, a "does not exist" message replaces the view. The method returns early, so
        // the button panel keeps its old content.
        if (categoryNode == null)
        {
            detailPanel.clear();
            detailPanel.add(new LabelWidget(constants.defaultCategoryDoesNotExistMessage()));
            return;
        }

        // The root node named "Categories" shows a default message in place of a form, unless a
        // category is being created.
        if (((categoryNode != null) && !createCategory)
		 	&& categoryNode.getName().equals("Categories"))
		 {
			 detailPanel.clear();
			 detailPanel.add(new LabelWidget(constants.defaultDetailPanelMessage()));
			 return;
	     }

		 // Any exception while building the view is shown in an alert and printed to the error
		 // stream, leaving whatever part was already built.
		 try
         {
             detailPanel.clear();
             FlowPanel detailMainPanel = new FlowPanel();
        	 detailPanel.add(detailMainPanel);

			 if (categoryNode != null)
			 {
		          List<UICategoryHyperlink> links = categoryNode.getHyperlinks();
		          List<UIMetadataNode> metadata = categoryNode.getMetadata();
		          String categoryName = categoryNode.getName();
		
		          if (links != null)
		          {
		            detailMainPanel.add(showHyperlinks(links,categoryName, newCategory));
		          }
		
		          /* First section -- category name, internal version, and associated title */
		          FormContainer categoryPanel = new FormContainer(HorizontalContainer.ALIGN_LEFT);
		          
		          LabelWidget nameLabel = new LabelWidget(constants.categoryNameLabel());
		          // The name box is read-only for existing categories. For a new category it
		          // becomes editable and the version box shows "1".
		          final TextBox nameBox = new TextBox();
		          nameBox.setText(categoryNode.getName());
		          nameBox.setReadOnly(true);
		          nameBox.setMaxLength(CATEGORY_NAME_MAX_LENGTH);
		          nameBox.setWidth("450px");
				  
				  LabelWidget internalVersionLabel = new LabelWidget(constants.internalVersionLabel());
				  
		          final TextBox versionBox = new TextBox();
		          versionBox.setText(String.valueOf(categoryNode.getInternalVersion()));
		          versionBox.setReadOnly(true);

		          if (newCategory)
		          {
		              nameBox.setReadOnly(false);
		              versionBox.setText("1");
		          }
				  // Save looks up these two string keys to read the name and internal version.
				  valueMap.put("NewName", nameBox);
		          valueMap.put("InternalVersion", versionBox);
		          
		          categoryPanel.addRow(nameLabel, nameBox,true);
				  categoryPanel.addRow(internalVersionLabel, versionBox, false);

                  LabelWidget associatedCatLabel = new LabelWidget(constants.categoryTitleLable());
                  // Whether the associated title still exists is checked asynchronously. The title
                  // row is added when the reply arrives, so it can appear after the rest of the
                  // form. A category without an associated package shows "-" at once.
                  if(categoryNode.getAssociateCatPackageId() != null)
                 {
                      categoryManagerService.isAssociatedTitleStillExists(categoryNode.getAssociateCatPackageId(),
                                                                          new AsyncCallback<Boolean>()
                         {
                              @Override
                              public void onSuccess(Boolean result)
                              {
                                   // An existing title gets a link to the content search page
                                   // carrying its id and the current history token as the return
                                   // anchor. Otherwise the row shows "-".
                                   if(result)
                                   {
                                       String id = categoryNode.getAssociateCatPackageId().toString();
                                       Map<String, String> anchorTokens = new HashMap<String, String>();
                                       anchorTokens.put("Id",id); //$NON-NLS-1$
                                       anchorTokens.put("returnAnchor", History.getToken()); //$NON-NLS-1$
                                       String token = "Content.Search."+new AnchorTokenizer().buildAnchor(anchorTokens); //$NON-NLS-1$
                                       Hyperlink associatedCatLink = new Hyperlink(categoryNode.getAssociateCatPackageId().toString(),token);
                                       categoryPanel.addRow(associatedCatLabel, associatedCatLink, false);

                                   }
                                   else
                                   {
                                       categoryPanel.addRow(associatedCatLabel, new LabelWidget("-"), false);
                                   }

                              }

                             // A failed check alerts the error text and hides the busy indicator,
                             // and no title row is added.
                             public void onFailure(Throwable caught)
        		            {
                                Window.alert(caught.toString());
        		                busyIndicator.hide();
        		            }


                         });
                 }
                 else
                  {
                       categoryPanel.addRow(associatedCatLabel, new LabelWidget("-"), false);

                  }

		
		          detailMainPanel.add(categoryPanel);
		
		          /* Second section - metadata values */
		          FlowPanel vPanel = new FlowPanel();
		          scrollContainer = new ScrollContainer(vPanel);
			      // The scroll height is the window height minus 405px, so a 900px window gives
			      // 495px. It is applied only when the category has metadata.
			      int height = Window.getClientHeight() - 405;
		
		          if (metadata != null)
		          {
		            scrollContainer.setWidth("620px");
		            scrollContainer.setHeight(height+"px");
		            for (UIMetadataNode m : metadata)
		            {
		              // Every top-level metadata node is rendered through showMetadataNode, which
		              // also fills valueMap for that node and its descendants.
		              vPanel.add(showMetadataNode(m));
		            }
		          }
		
		          detailMainPanel.add(vPanel);
			 }

              /* Display buttons as appropriate and based on roles */

              buttonPanel.clear();
              // Save appears for a creator working on a new category, or for any user with the
              // modify role.
              buttonPanel.setStyleName("cms_button_container"); //$NON-NLS-1$

              if ((newCategory && security.isUserInRole("CategoryManager_Create")) || security.isUserInRole("CategoryManager_Modify"))
              {
                 buttonPanel.add(createSaveButton());  //Save button
              }

              // The create-package button appears only for an existing category without an
              // associated package, and only for users with the create role.
              if (security.isUserInRole("CategoryManager_Create") && (categoryNode.getAssociateCatPackageId() == null) && (newCategory == false))
              {
                 buttonPanel.add(createCreateCategoryPackageButton());  //Create Category Package button

              }

              // The target button needs the target role and an associated package id, which
              // becomes the id in its history token.
              if (security.isUserInRole("CategoryManager_TargetCategoryTitle") && (categoryNode.getAssociateCatPackageId() != null))
              {
                     buttonPanel.add(targetButton(categoryNode.getAssociateCatPackageId()));    //Target button
              }

              // Delete is offered only for the selected tree item when it has no children and
              // carries a user object.
              if (security.isUserInRole("CategoryManager_Delete") && (treePanel.getSelectedItem() != null) && (treePanel.getSelectedItem()).getChildCount() == 0
		          && ((treePanel.getSelectedItem()).getUserObject() != null))
              {
                 buttonPanel.add(deleteButton(categoryNode));            //Delete category button
              }

	          if (parentPanel != null)
	          {
	            parentPanel.layout();
	          }


         }
         catch (Exception e)
         {
             Window.alert(e.getMessage());
             System.err.println(e.getMessage());
             e.printStackTrace(System.err);
         }
     

	}    
    
        public Button createCreateCategoryPackageButton()

    {

        // The button is put in a local panel and then returned. Adding it to the button panel
        // later moves it there, because a GWT widget has only one parent.
        HorizontalPanel horizonButtonPanel = new HorizontalPanel();

		Button createCategoryPackageButton = new Button(constants.createCategoryPackageButton());
        createCategoryPackageButton.removeStyleName("gwt-Button");
        createCategoryPackageButton.addStyleName("ebBtn");
        createCategoryPackageButton.addStyleName("ebBtn_color_green");
        createCategoryPackageButton.addStyleName("create_button_icon");
		createCategoryPackageButton.addStyleName("float-left");
		createCategoryPackageButton.addClickHandler(new ClickHandler()
        {

                 // Navigates by history token to content creation with type "category" and the
                 // current token as returnAnchor, so the create page can lead back here.
                 public void onClick(ClickEvent event)
                {
                    clearMessages();

                    Map<String, String> anchorTokens = new HashMap<String, String>();

                    anchorTokens.put("type", "category");
                    anchorTokens.put("returnAnchor", History.getToken());

                    String token = "Content.Create."+ new AnchorTokenizer().buildAnchor(anchorTokens); //$NON-NLS-1$

                    History.newItem(token);
                }
        });
        horizonButtonPanel.add(createCategoryPackageButton); 

		return createCategoryPackageButton;

    }


    public Button targetButton(Long id)
    {
        HorizontalPanel horizonButtonPanel = new HorizontalPanel();

		// The id is converted to text once, so it must be non-null when the button is built.
		final String catId = id.toString();

        Button targetButton = new Button(constants.targetButton());
        targetButton.removeStyleName("gwt-Button"); 
		targetButton.addStyleName("ebBtn");
        targetButton.addStyleName("ebBtn_color_green"); 
		targetButton.addStyleName("float-left");
        targetButton.addClickHandler(new ClickHandler()
        {
                public void onClick(ClickEvent event)
                {
                  clearMessages();
                  Map<String, String> anchorTokens = new HashMap<String, String>();
                  anchorTokens.put("Id",catId); //$NON-NLS-1$
                  anchorTokens.put("returnAnchor", History.getToken()); //$NON-NLS-1$
                  // Same navigation as the associated-title link, with "&Tab=Sites" appended to
                  // the token to open that tab.
                  String token = "Content.Search."+ 
                                 new AnchorTokenizer().buildAnchor(anchorTokens) + "&Tab=Sites"; //$NON-NLS-1$
                  History.newItem(token);
                }
         });
        
		horizonButtonPanel.add(targetButton);
		return targetButton;

    }
      //To delete a category
   public Button deleteButton(final UICategoryNode categoryNode)
   {
	   HorizontalPanel horizonButtonPanel = new HorizontalPanel();

       final String catName = categoryNode.getName();

       Button delButton = new Button(constants.deleteButton());
       delButton.removeStyleName("gwt-Button");
       delButton.addStyleName("ebBtn");
       delButton.addStyleName("delete_button_icon");
			   delButton.addStyleName("float-left");
       delButton.addClickHandler(new ClickHandler()
       {
            public void onClick(ClickEvent event)
            {
                // The confirmation names the category. Cancelling leaves the tree and view
                // unchanged.
                if (!(Window.confirm(constants.deleteCategoryConfirmMessage(catName))))
                {
                    return;
                }
               clearMessages();
   		       // The tree panel performs the deletion on its currently selected item, so this
   		       // button relies on that item still being the category it was built for.
   		       treePanel.deleteCategory();
   		       parentPanel.layout();

            }
       });
       horizonButtonPanel.add(delButton); 
       return delButton;
   }



	public Button createSaveButton()
	{
		HorizontalPanel horizonButtonPanel = new HorizontalPanel();
		Button saveButton = new Button(constants.saveButton());
        saveButton.removeStyleName("gwt-Button"); 
		saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green"); 
		saveButton.addStyleName("save_button_icon");
		saveButton.addStyleName("float-left");
		saveButton.addClickHandler(new ClickHandler()
		{
			// Save runs in fixed stages: name checks for new categories, version parsing, reading
			// every metadata widget back, cross-field checks, uniqueness, and finally the service
			// call. Validation failures only add messages, so one click reports as many problems
			// as possible, and the hasErrors check stops the call.
			public void onClick(ClickEvent event)
			{
				validationView.clearMessages();
				clearMessages();


				if (newCategory)
				{
				    /* Make sure name is filled in */
					String categoryName = null;

					// The name is trimmed, and a blank or missing text counts as no name.
					TextBox txtName = (TextBox) valueMap.get("NewName");
					categoryName = txtName == null ? null : 
						           (txtName.getValue() == null ? null : 
						           (txtName.getValue().trim().length() == 0 ? null : txtName.getValue().trim()));


					// The error style is removed first, so after this click the name box is marked
					// only if it fails again.
					txtName.removeStyleName("field-ValidationError");

					if (categoryName != null)
					{

                        // A name containing "/" is rejected because "/" separates path elements in
                        // category names.
                        if (categoryName.contains(PATH_SEPARATOR) == true)
                        {
                            txtName.addStyleName("field-ValidationError");

						     validationView.addValidationMessage(
						            new UICategoryValidationException(constants.categoryName(),
						        		constants.invalidCategoryNameMessage()));

                        }
                        else if (m_categoryNode.getSiblings() != null)
                        {
                        	// A name already used by a sibling is rejected. Only a name that
                        	// passes every check is written into the node.
                        	if (m_categoryNode.getSiblings().contains(categoryName))
                        	{
								txtName.addStyleName("field-ValidationError");
								validationView.addValidationMessage(
										new UICategoryValidationException(constants.categoryName(),
												constants.duplicateNameValidationMessage()));
                        	}
							else
							{
								/* Category Name passed all validation and can now be used. */
								m_categoryNode.setName(categoryName);

							}
                        }
						else
						{
							/* Category Name passed all validation and can now be used. */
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

				/* Make sure internal version is filled in and as a valid long */
				String intVersion = null;

				// The version follows the same trim-and-blank rule. When it is blank, every later
				// stage, including the save call, is skipped because they all sit inside this if.
				TextBox txtInternalVersion = (TextBox) valueMap.get("InternalVersion");
				intVersion = txtInternalVersion == null ? null :
	                          (txtInternalVersion.getValue() == null ? null :
	                          (txtInternalVersion.getValue().trim().length() == 0 ? null : txtInternalVersion.getValue().trim()));

				if (intVersion != null)
				{
					try
				    {
					   // The untrimmed text is parsed. If parsing throws, the click ends here
					   // without a message.
					   m_categoryNode.setInternalVersion(Long.valueOf(txtInternalVersion.getValue()));
				    }
	                catch (NumberFormatException nfe)
	                {
	                   return;
                    }

			     	try
			        {
						/* Loop through all metadata nodes and UI components to populate all metadata values */
						if ( (valueMap != null) && (m_categoryNode != null) )
						{
				            // Each top-level node is read back from its widget. A validation
				            // exception from one node becomes a message and the loop goes on with
				            // the rest.
				            for (UIMetadataNode curMetadataNode : m_categoryNode.getMetadata())
				            {
					            try
					            {
						            handleMetadataNode(curMetadataNode);
					            }
					            catch (UICategoryValidationException ucve)
					            {
                                    /* Add metadata node specific message */
						        	validationView.addValidationMessage(ucve);
					            }
				            }



	                        // The parser reads the values just written into the metadata, so these
	                        // cross-field checks see the user's edits.
	                        UIMetadataNodeParser parser = new UIMetadataNodeParser(m_categoryNode.getMetadata());

	                        long startDate = parser.geLongDateValue("Start Date");
	                        long endDate = parser.geLongDateValue("End Date");

	                        // An end date before the start date is reported; for example, start
	                        // 1000 and end 500 fail. A value of 0 or less is treated as unset.
	                        if ((endDate > 0) && (endDate < startDate))
	                        {
	                        	validationView.addValidationMessage(
	                        			new UICategoryValidationException(constants.endDate(),
						                    constants.invalidEndDateMessage()));
	                        }

	                        // An end date without a start date is also reported.
	                        if ((endDate > 0) && (startDate <= 0))
	                        {
	                        	validationView.addValidationMessage(
	                        			new UICategoryValidationException(constants.startDate(),
						                    constants.invalidStartDateMessage()));
	                        }

	                        Integer providerVersion = parser.getIntValue("Provider Version");
	                        // A provider version below 1 is reported. An absent value is not
	                        // checked.
	                        if ((providerVersion != null) && (providerVersion < 1) )
	                        {
	                        	validationView.addValidationMessage(
	                        			new UICategoryValidationException(constants.providerVersion(),
						                    constants.invalidProviderVersionMessage()));
	                        }

						}

                        /* Make sure the category is unique */
			            try
			            {
	                        validateCategoryUnique(m_categoryNode);
			            }
			            catch (UICategoryValidationException ucve)
			            {
								// The uniqueness check throws one parent exception, and each of
								// its children is added as a separate field message.
								for (UICategoryValidationException curExc : ucve.getChildren())
							validationView.addValidationMessage(curExc);
						}

                        // Clearing here means the next Save starts with no nodes excluded from the
                        // uniqueness check.
                        invalidNodes.clear();
			        }
			        catch (UICategoryManagerException ucme)
			        {
	                   validationView.addValidationMessage(
			            new UICategoryGeneralMessage(UICategoryMessage.MessageLevel.ERROR,
								                     ucme.getMessage()));
			        }
					catch (Exception e)
					{
					   validationView.addValidationMessage(
						    new UICategoryGeneralMessage(UICategoryMessage.MessageLevel.ERROR,
								                         constants.unanticipatedException() + e.getMessage()));
					}

					/* Display any validation errors */
					if (validationView.hasErrors())
					{
					   validationView.refresh();
					   return;
					}

					metadataService.saveCategory(m_categoryNode, newCategory, new NeptuneAsyncCallback<Long>()
				    {
					   public void onNeptuneFailure(Throwable caught)
					   {
						   // Server-side validation failures are added with all their nested
						   // children. Other failures show the localized prefix followed by the
						   // error text.
						   if (caught instanceof UICategoryValidationException)
						   {
							   UICategoryValidationException ucve = (UICategoryValidationException) caught;

							   addValidationMessages(ucve);
						   }
						   else
						   {
							   validationView.addValidationMessage(
									new UICategoryGeneralMessage(UICategoryMessage.MessageLevel.ERROR,
											                     constants.unableToSaveCategory() + caught.getMessage()));
						   }
						   validationView.refresh();
					   }

						@Override
						public void onNeptuneSuccess(Long result) {
						/* On save success, refresh the tree node and show message */
						parentPanel.setFeedbackMessage(constants.saveCategorySuccessMessage(m_categoryNode.getName()));

						// Only a new category takes the id returned by the service.
						if (newCategory)
						{
							m_categoryNode.setId(result);
						}

						// A history token that still carries the placeholder id 99999 gets the
						// real id. The false argument updates the token without firing a history
						// event.
						History.newItem(History.getToken().replace("CategoryManager.View.id=99999", "CategoryManager.View.id="
						+ m_categoryNode.getId()), false);

						if (m_categoryNode.getId() != null)
						{
							treePanel.reload(m_categoryNode.getId(), m_categoryNode.getParentId());
							// After the tree reloads, an existing category is re-shown by firing
							// the current history state. A new one relies on the reload alone.
							if (!newCategory)
							{
								History.fireCurrentHistoryState();
							}
						}
					}

                   });

				   // Runs as soon as the asynchronous save is issued, before its result arrives.
				   parentPanel.layout();
				}
			}

		});
		  horizonButtonPanel.add(saveButton); 
		  return saveButton;
	
	}

	/**
	 * Writes one node's widget value into its content. Set nodes are handled first, by data type,
	 * and recurse over a copy of their child list. Other nodes are dispatched on display type.
	 * Child validation exceptions become messages, and manager exceptions propagate to Save.
	 */
	private void handleMetadataNode(UIMetadataNode parentNode)
			throws UICategoryValidationException, UICategoryManagerException
            {
		UICategoryFieldSchema curFieldSchema = parentNode.getSchema();
		UIMetadataContent curContent = parentNode.getContent();

		if ("Set".equals(curFieldSchema.getDataType())) {
			List<UIMetadataNode> childMetadataNodes = new ArrayList<UIMetadataNode>(curContent.getList());
			for (UIMetadataNode curMetadataNode : childMetadataNodes) {
				try {
					handleMetadataNode(curMetadataNode);
				} catch (UICategoryValidationException ucve) {
					/* Add metadata node specific message */
					validationView.addValidationMessage(ucve);
				}
			}

		} else if ("Text".equals(curFieldSchema.getDisplayType())) {
			/* Handle text box widgets */
			handleTextNode(parentNode, curFieldSchema, curContent);
		} else if ("DatePicker".equals(curFieldSchema.getDisplayType())) {
			/* Handle date picker widgets */
			handleDatePickerNode(parentNode, curFieldSchema, curContent);
		} else if ("ComboBox".equals(curFieldSchema.getDisplayType())) {
			/* Handle combo box widgets */
			handleComboxNode(parentNode, curFieldSchema, curContent);
		} else if ("CheckBox".equals(curFieldSchema.getDisplayType())) {
			// A check box value is copied straight into the boolean content, with no required or
			// format check.
			CheckBox checkWidget = (CheckBox) valueMap.get(parentNode);
			curContent.setBoolean(checkWidget.getValue());
		} else if ("TextArea".equals(curFieldSchema.getDisplayType())) {
			handleTextAreaNode(parentNode, curFieldSchema, curContent);
		} else {
			// Any display type not listed, including Hyperlink and a null type, stops the
			// read-back with a manager exception.
			throw new UICategoryManagerException(constants.unknownDisplayType() + curFieldSchema.getDisplayType());
		}
	}

	/**
     * Handles a Text Area UI element
     * @param parentNode The metadata node containing the Text Area
     * @param curFieldSchema The category field schema
     * @param curContent The metadata content
     */
	private void handleTextAreaNode(UIMetadataNode parentNode,
			UICategoryFieldSchema curFieldSchema, UIMetadataContent curContent) {
		// Reads a text area into string content. The text is trimmed and a blank text becomes
		// null.
		TextArea textWidget = (TextArea) valueMap.get(parentNode);
		textWidget.removeStyleName("field-ValidationError");

			String strValue = textWidget.getValue() == null ? null
						: (textWidget.getValue().trim().length() == 0 ? null : textWidget.getValue().trim());

		// A field is required when its minimum occurrence is above 0 or it is required on create.
		// A missing value is marked and reported.
		if (((curFieldSchema.getMinOcc() > 0) || curFieldSchema.isRequiredCreate()) && (strValue == null)) {
			textWidget.addStyleName("field-ValidationError");
			validationView.addValidationMessage(
					new UICategoryValidationException(curFieldSchema.getName(), constants.requiredFieldMissingMessage()));
		         }

		if (strValue != null) {
			String strPattern = curFieldSchema.getValidationRegex();
			if (strPattern != null) {
				RegExp pattern = RegExp.compile(strPattern);

				// RegExp.test succeeds when the pattern matches anywhere in the text, unless the
				// pattern itself is anchored. A failure marks the node invalid, but the value is
				// still stored below.
				boolean validated = pattern.test(strValue);
				             if(!validated) {
								invalidNodes.add(parentNode);
				textWidget.addStyleName("field-ValidationError");
				validationView.addValidationMessage(
				new UICategoryValidationException(curFieldSchema.getName(),
				constants.invalidFormatMessage("text", strPattern)));
						 }
				    }
				curContent.setString(strValue);
				  } else {
					curContent.setString(null);
				}
                    }

			
				
	/**
     * Handles a combobox UI element
     * @param parentNode The metadata node containing the combobox
     * @param curFieldSchema The category field schema
     * @param curContent The metadata content
     */
	private void handleComboxNode(UIMetadataNode parentNode,
			UICategoryFieldSchema curFieldSchema, UIMetadataContent curContent) {
		// Reads a combo box. Index 0 is the prompt and -1 means no selection, so any index of 0 or
		// less counts as no choice.
		ListBox comboWidget = (ListBox) valueMap.get(parentNode);
		comboWidget.removeStyleName("field-ValidationError");

			Integer selectedIndex = comboWidget.getSelectedIndex();

		/* Check for required field */
		if (curFieldSchema.isRequiredCreate() && selectedIndex <= 0) {
			comboWidget.addStyleName("field-ValidationError");
			validationView.addValidationMessage(
					new UICategoryValidationException(curFieldSchema.getName(), constants.requiredFieldMissingMessage()));
				 }

		if (selectedIndex > 0) {
				if ("Number Choice".equals(curFieldSchema.getDataType())) {
				
				// For number choices the selected item's value, which is its text as added by
				// display(schema, Long), is parsed as an int, so "5" becomes 5.
				curContent.setNumber(Integer.parseInt(comboWidget.getValue(selectedIndex)));
			} else if ("String Choice".equals(curFieldSchema.getDataType())) {
				curContent.setString(comboWidget.getValue(comboWidget.getSelectedIndex()));
			}
				} else {
					// With no choice, both the number and the string content are cleared.
					curContent.setNumber((BigDecimal) null);
			curContent.setString(null);
		}
              }

	/**
     * Handles a Date Picker UI element
     * @param parentNode The metadata node containing the Date Picker
     * @param curFieldSchema The category field schema
     * @param curContent The metadata content
     * @throws UICategoryValidationException if a required date is missing
     */
	private void handleDatePickerNode(UIMetadataNode parentNode,
			UICategoryFieldSchema curFieldSchema, UIMetadataContent curContent)
			throws UICategoryValidationException {
		// Reads a date picker. The raw text is used for the format check, and the widget's own
		// parsed value is what gets stored.
		DateTimeInputWidget widget = (DateTimeInputWidget) valueMap.get(parentNode);
		widget.getTextBox().removeStyleName("field-ValidationError");

			// A blank text counts as absent. Non-blank text is kept untrimmed for parsing.
			String strDate = widget.getTextBox().getValue() == null ? null
					: (widget.getTextBox().getValue().trim().length() == 0 ? null : widget.getTextBox().getValue());

			Date dateValue = widget.getValue();

		/* Check for required field */
		if (curFieldSchema.isRequiredCreate() && (dateValue == null)) {
			widget.getTextBox().addStyleName("field-ValidationError");
		}

		/* Ensure date can be parsed as valid date */
		if (strDate != null) {
				// The text is parsed strictly with the widget's format. A null result marks the
				// node invalid and reports the expected pattern.
				Date validDate = widget.getFormat().parse(widget, strDate, true);
			if (validDate == null) {
				invalidNodes.add(parentNode);
				widget.getTextBox().addStyleName("field-ValidationError");
				CategoryDateFormat cdf = (CategoryDateFormat) widget.getFormat();
				String pattern = cdf.getPattern();
				validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(),
								constants.invalidFormatMessage("Date", pattern)));
			}
		}
		/* Check for required field */
		if (curFieldSchema.isRequiredCreate() && (dateValue == null)) {
				widget.getTextBox().addStyleName("field-ValidationError");
				throw new UICategoryValidationException(curFieldSchema.getName(), constants.requiredFieldMissingMessage());
			}

		if (dateValue != null) {
			curContent.setDate(dateValue);
			} else {
			curContent.setDate(null);
			}
    }

	/**
     * Handles a Text box UI element
     * @param parentNode The metadata node containing the Text box
     * @param curFieldSchema The category field schema
     * @param curContent The metadata content
     */
	private void handleTextNode(UIMetadataNode parentNode, UICategoryFieldSchema curFieldSchema,
			UIMetadataContent curContent) {
				// Reads a text box and converts it according to the data type: String with an
				// optional regex, Integer, Decimal, or DateTimeZone. A blank text clears the date,
				// string and number content.
				TextBox textWidget = (TextBox) valueMap.get(parentNode);
				textWidget.removeStyleName("field-ValidationError");

					String strValue = textWidget.getValue() == null ? null
					 : (textWidget.getValue().trim().length() == 0 ? null : textWidget.getValue().trim());

		if (((curFieldSchema.getMinOcc() > 0) || curFieldSchema.isRequiredCreate()) && (strValue == null)) {
			textWidget.addStyleName("field-ValidationError");
			validationView.addValidationMessage(
					new UICategoryValidationException(curFieldSchema.getName(), constants.requiredFieldMissingMessage()));
		                      }

		if (strValue != null) {
			// The length limits apply to the trimmed text. The maximum is checked only when it is
			// above 0, so a maximum of 10 rejects "hello world", which has 11 characters.
			if (strValue.length() < curFieldSchema.getMinLen()) {
				textWidget.addStyleName("field-ValidationError");
				validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(),
						constants.minLengthMessage(curFieldSchema.getMinLen())));
			}

			if ((curFieldSchema.getMaxLen() > 0) && (strValue.length() > curFieldSchema.getMaxLen())) {
				textWidget.addStyleName("field-ValidationError");
				validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(),
			 constants.maxLengthMessage(curFieldSchema.getMaxLen())));
			}

			if ("String".equals(curFieldSchema.getDataType())) {
				String strPattern = curFieldSchema.getValidationRegex();
				if (strPattern != null) {
					// The same anywhere-match regex check as for text areas. The string is stored
					// even when the check fails.
					RegExp pattern = RegExp.compile(strPattern);

					boolean validated = pattern.test(strValue);
							 if(!validated) {
								invalidNodes.add(parentNode);
								textWidget.addStyleName("field-ValidationError");
								validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(),
						constants.invalidFormatMessage("text", strPattern)));
					}
					                   }

				curContent.setString(strValue);

					} else if ("Integer".equals(curFieldSchema.getDataType())) {
				try {
					// Integer.parseInt rejects text such as "12a" and anything outside the int
					// range. The node is then marked invalid and no number is stored.
					curContent.setNumber(Integer.parseInt(strValue));
				} catch (NumberFormatException nfe) {
					invalidNodes.add(parentNode);
					textWidget.addStyleName("field-ValidationError");
					validationView.addValidationMessage(
						new UICategoryValidationException(curFieldSchema.getName(), constants.invalidValueMessage("integer")));
                      }
					} else if ("Decimal".equals(curFieldSchema.getDataType())) {
							try {
						// Decimal text is parsed as a double. A failure is reported, and the
						// number content is not changed.
						curContent.setNumber(Double.parseDouble(strValue));
					         } catch (NumberFormatException nfe) {
						textWidget.addStyleName("field-ValidationError");
						validationView.addValidationMessage(
							new UICategoryValidationException(curFieldSchema.getName(), constants.invalidValueMessage("decimal")));										
											}
					} else if ("DateTimeZone".equals(curFieldSchema.getDataType())) {
						String strPattern = curFieldSchema.getValidationRegex();

						// The schema's validation regex serves as the date pattern. A strict parse
						// failure surfaces as IllegalArgumentException and is reported with that
						// pattern.
						CategoryDateFormat cdf = new CategoryDateFormat(strPattern);
						try {
							Date dateValue = cdf.parseStrict(strValue);

							if (dateValue != null) {
								curContent.setDate(dateValue);
							}
						} catch (IllegalArgumentException iae) {
							invalidNodes.add(parentNode);
							textWidget.addStyleName("field-ValidationError");
							validationView.addValidationMessage(
								new UICategoryValidationException(curFieldSchema.getName(),
									  constants.invalidFormatMessage("Date", strPattern)));

						}
					}

				 } else {
					curContent.setDate(null);
					curContent.setString(null);
					curContent.setNumber((BigDecimal) null);
				}
                 }
	

				/**
				 * Counts, through every nested list, the nodes whose schema name equals name. A
				 * Set holding three "Actor" children plus one top-level "Actor" gives 4. Each node
				 * must have content.
				 */
				private int nodeCount(List<UIMetadataNode> nodeList, String name) {
		int count = 0;

				  /* Recursively loop through node list and find all places where name appears */
		for (UIMetadataNode curNode : nodeList) {
			UIMetadataContent content = curNode.getContent();
			UICategoryFieldSchema fieldSchema = curNode.getSchema();

			if (content.getList() != null) {
				count = count + nodeCount(content.getList(), name);
			}

			if (name.equals(fieldSchema.getName()))
            {
                count++;
            }
		}

		return count;
	              }
	    
    /**
     * Rebuilds the add/remove buttons of every instance of a field, at any depth, so the counts
     * and the last-instance plus button reflect the current lists.
     */
    private void updateAddRemoveButtons (List<UIMetadataNode> nodeList, String fieldName)
    {

        /* Recursively loop through node list and find all places where name appears
         * And then remove existing add/remove buttons and recreate them as needed
         */
        for (UIMetadataNode curNode : nodeList)
        {
            UIMetadataContent content = curNode.getContent();
            UICategoryFieldSchema fieldSchema = curNode.getSchema();

            if (content.getList() != null)
            {
                updateAddRemoveButtons(content.getList(), fieldName);
            }

            if (fieldName.equals(fieldSchema.getName()))
            {
                /* Recreate add/remove buttons */
                Widget entryWidget = valueMap.get(curNode);
                // Relies on the layout from display(UIMetadataNode): the registered widget sits in
                // a HorizontalPanel whose last child is the button panel being replaced.
                HorizontalPanel horizPanel = (HorizontalPanel) entryWidget.getParent();
                horizPanel.remove(horizPanel.getWidgetCount() - 1);

                horizPanel.add(showAddRemoveButtons(curNode));
            }
        }
    }


	/**
	 * Collects only the direct members of metadataList with the given name. Nested lists are not
	 * collected, but their buttons are refreshed as a side effect.
	 */
	private List<UIMetadataNode> getNodesByFieldName (List<UIMetadataNode> metadataList, String fieldName)
    {
        List<UIMetadataNode> fieldNodes = new ArrayList<UIMetadataNode>();

        /* Collect the nodes of this list with the given name; nested lists get their
         * add/remove buttons recreated
         */
        for (UIMetadataNode curNode : metadataList)
        {
            UIMetadataContent content = curNode.getContent();
            UICategoryFieldSchema fieldSchema = curNode.getSchema();

            if (content.getList() != null)
            {
                updateAddRemoveButtons(content.getList(), fieldName);
            }

            if (fieldName.equals(fieldSchema.getName()))
            {
                fieldNodes.add(curNode);
            }
        }

        return fieldNodes;

    }


	class DisclosurePanelHeader extends HorizontalPanel
    {
        public DisclosurePanelHeader(AbsolutePanel myPanel)
        {
            add(myPanel);
        }
    }

	/**
	 * Reacts to a history anchor. A blank anchor clears the view and reloads the tree from id 0.
	 * Otherwise the "id" token selects that category.
	 */
	public void anchorChanged(String anchor)
    {
		Map <String, String> paramMap = null;

		if (isBlank(anchor))
		{
		  detailPanel.clear();
		  headerPanel.refreshHeading();
	      parentPanel.hideFeedback();
	      treePanel.reload(new Long(0), new Long(0));
	      return;
		}

	    /* Parse the anchor tokens to determine the id of the category to display */
	    AnchorTokenizer at = new AnchorTokenizer();
	    paramMap = at.parseAnchor(anchor);

	    // The "id" token is parsed directly, so a missing or non-numeric id throws
	    // NumberFormatException here.
	    Long id = Long.parseLong(paramMap.get("id")); //$NON-NLS-1$
	    if ( (id != null) && (id >= 0) )
	    {
		   /* We got a valid id, find it and highlight it */
		   selectCategory(id);
	    }
    }


    private boolean isBlank (String s)
    {
     	// Whitespace-only text is not blank here; only null and the empty string are.
     	return ( (s == null) || s.isEmpty() );
    }


	/**
	 * Builds the buttons for one instance of a repeated field. Instances are counted across the
	 * whole category's metadata, and for a Table node the name of its first child is counted
	 * instead.
	 */
	private Panel showAddRemoveButtons(UIMetadataNode metadataNode)
    {
		HorizontalPanel horizonButtonPanel = new HorizontalPanel();
		UIMetadataContent metadataContent = metadataNode.getContent();
		UICategoryFieldSchema metadataSchema = metadataNode.getSchema();
		List<UIMetadataNode> categoryMetadataList = m_categoryNode.getMetadata();
		int nodeCount = -1;

        if ("Table".equals(metadataSchema.getDisplayType()))
        {
            nodeCount =  nodeCount(categoryMetadataList,metadataContent.getList().get(0).getSchema().getName());
        }
        else
        {
		    nodeCount =  nodeCount(categoryMetadataList,metadataSchema.getName());
        }

		/* Show delete button if SET element occurs more than once */
		if (nodeCount>1
				&& metadataSchema.getMaxOcc() != 1)
		{
		   ArgButton deleteButton = new ArgButton("-", ArgButton.DELETE_INSTANCE, metadataNode);

		   deleteButton.addClickHandler(argClickHandler);
		   deleteButton.removeStyleName("gwt-Button");
		   deleteButton.addStyleName("ebBtn");
		   deleteButton.addStyleName("minus_button_icon");
		   deleteButton.setTitle(constants.datalossButtonTitle());
		   horizonButtonPanel.add(deleteButton); 
		}

		/* Show add button if occurrence number is last instance */
		if ((metadataNode.getOccNum() != null)
				&& (metadataNode.getOccNum() == nodeCount)
				&& ((metadataNode.getOccNum() < metadataSchema.getMaxOcc()) || (metadataSchema.getMaxOcc() == 0)))
		{
		   ArgButton addButton = new ArgButton("+", ArgButton.ADD_INSTANCE, metadataNode);
		   addButton.removeStyleName("gwt-Button");
		   addButton.addStyleName("ebBtn");
		  
		   addButton.addStyleName("plus_button_icon");
		   addButton.addClickHandler(argClickHandler);
		   addButton.setTitle(constants.commitButtonTitle());
		   horizonButtonPanel.add(addButton); 
		}

		  return horizonButtonPanel;
	}


	/**
	 * Adds button columns to a table grid. metadataList holds one node per data row, taken from
	 * the first column, and must not be empty because its first node supplies the field schema.
	 */
	public void showAddRemoveButtons(UIMetadataNode parentNode, List<UIMetadataNode> metadataList, Grid grid)
    {

		if ((metadataList != null))
        {
            UIMetadataNode masterNode = metadataList.get(0);
            UICategoryFieldSchema fieldSchema = masterNode.getSchema();
            UICategoryFieldSchema parentSchema = parentNode.getSchema();

             if (fieldSchema != null)
            {
                /* Show delete button if SET element occurs more than once */
                int i = 1;
                // The "-" column is added only when the field may repeat and there is more than
                // one row. Counter i starts at 1 to skip the header row.
                if ((fieldSchema.getMaxOcc() != 1) && (metadataList.size() > 1))
                {
					grid.resizeColumns(grid.getColumnCount()+1);
					grid.setText(0, grid.getColumnCount() - 1, "-");
                    grid.getCellFormatter().setStyleName(0, grid.getColumnCount() - 1,"category-table-row-header");
					grid.getCellFormatter().addStyleName(0, grid.getColumnCount() - 1, "category-table-header-text");

                    for (UIMetadataNode curMetadataNode : metadataList)
                    {
                        // Linking the child schema to the table's schema is what lets
                        // ArgClickHandler recognize these buttons as table-row deletions.
                        curMetadataNode.getSchema().setParent(parentSchema);
                        ArgButton removeButton = new ArgButton("-", ArgButton.DELETE_INSTANCE, curMetadataNode, parentNode);
                        removeButton.addClickHandler(argClickHandler);
                        removeButton.removeStyleName("gwt-Button");
                        removeButton.addStyleName("ebBtn");
                        removeButton.addStyleName("minus_button_icon");
                        removeButton.setTitle(constants.datalossButtonTitle());

						grid.setWidget(i, grid.getColumnCount() - 1, removeButton);
                        i++;
                    }
                }

                // The "+" column is added when the maximum is unlimited (0) or above the current
                // row count. Its single button goes in the last grid row and carries the table's
                // parent node.
                if (fieldSchema.getMaxOcc() == 0 || fieldSchema.getMaxOcc() > metadataList.size())
                {
					grid.resizeColumns (grid.getColumnCount() + 1);
					grid.setText(0, grid.getColumnCount() - 1, "+");
                    grid.getCellFormatter().setStyleName(0, grid.getColumnCount() - 1,"category-table-row-header");
					grid.getCellFormatter().addStyleName(0, grid.getColumnCount() - 1, "category-table-header-text");
                    ArgButton addButton = new ArgButton("+", ArgButton.ADD_INSTANCE, parentNode);

                    addButton.addClickHandler(argClickHandler);
                    addButton.removeStyleName("gwt-Button");
                    addButton.addStyleName("ebBtn");
                    addButton.addStyleName("plus_button_icon");
                    addButton.setTitle(constants.commitButtonTitle());
                    grid.setWidget(grid.getRowCount()-1, grid.getColumnCount() - 1, addButton);

                }

            }
        }
	}

	/**
	 * Adds one new instance of a field after a given node and inserts a matching row into the
	 * table or form on screen.
	 */
	class NewInstanceEntryBox
    {
    	private UIMetadataNode metadataNode = null;

    	public NewInstanceEntryBox(UIMetadataNode metadataNode)
    	{
    		this.metadataNode = metadataNode;
    	}


        @SuppressWarnings("deprecation")
		public void handleSaveEvent()
    	{
	    	UIMetadataNode newNode = new UIMetadataNode();
	    	newNode.setSchema(metadataNode.getSchema());

	    	UIMetadataContent newContent = new UIMetadataContent();
	    	String displayType = metadataNode.getSchema().getDisplayType();

	    	try
	    	{
    		// For tables, the node is the table's parent node, because the grid's plus button
    		// carries it. The new row's occurrence number is one past that of the last child, so a
    		// list ending at occurrence 2 gives 3.
    		if ("Table".equals(displayType))
	    	{
    			List<UICategoryFieldSchema> childrenSchema = metadataNode.getSchema().getChildren();
    	    	Long prevOccNum = new Long(0);
    	    	List<UIMetadataNode> parentList = metadataNode.getContent().getList();

    	    	if (parentList.size() > 0)
        	    {
        	    	prevOccNum = parentList.get(parentList.size() - 1).getOccNum();
        	    }

    			UIMetadataNode firstChild  = metadataNode.getContent().getList().get(0);
    			// The grid is found through the widget of the first child, whose parent is the
    			// grid itself.
    			Widget entryWidget             = valueMap.get(firstChild);
	            Widget parentWidget    = entryWidget.getParent();
    			Grid flexTable   = (Grid) parentWidget;

	            int row = flexTable.getRowCount();
	            // Inserting at the current row count appends the new row at the bottom.
	            flexTable.insertRow(row);

	    		// The new row is built from exactly the first two child schemas, so the new row
	    		// holds two cells.
	    		for (int i = 0; i < 2; i++)
	    		{
	    			UICategoryFieldSchema curSchema = childrenSchema.get(i);

	    			UIMetadataNode curMetadataNode = new UIMetadataNode();
	    			curMetadataNode.setSchema(curSchema);
	    			UIMetadataContent curContent = new UIMetadataContent();

	    			TextBox curTextBox = new TextBox();
	    			// The new content takes its string from a fresh, empty text box, so the new
	    			// cells start empty.
	    			curContent.setString(curTextBox.getValue());

	    			curMetadataNode.setOccNum(prevOccNum + 1);
	    			curMetadataNode.setContent(curContent);

    			    /* Put newly added item in correct location */
	    			int curIndex = 0;
	    			boolean foundLikeName = false;
	    			// Each new node goes right after the last existing node with the same field
	    			// name, keeping the grouping by name that the table layout needs. For
	    			// [N1,N2,V1,V2], the new N is inserted at index 2 and the new V is appended at
	    			// the end.
	    			for (UIMetadataNode searchNode : parentList)
    			    {
	    				if (!foundLikeName && (searchNode.getSchema().getName().equals(curSchema.getName())) )
    			    	{
    			    		foundLikeName = true;
    			    	}
	    				else if (foundLikeName && !(searchNode.getSchema().getName().equals(curSchema.getName())))
    			    	{
    			    		break;
    			    	}

	    				curIndex++;
    			    }

    			    if (curIndex < parentList.size())
    			    {
    			    	parentList.add(curIndex, curMetadataNode);
    			    }
    			    else
    			    {
    			       parentList.add(curMetadataNode);
    			    }

	                curMetadataNode.setParentList(parentList);

    			   TextBox valueWidget = new TextBox();
    			   valueWidget.setValue(curMetadataNode.getContent().getString());
    			   flexTable.setWidget(row, i, valueWidget);

	    		  valueMap.put(curMetadataNode, valueWidget);
	    		}

	    		// The button columns are stripped and rebuilt so the "-" buttons and the "+" row
	    		// match the new row count.
	    		removeButtonColumns(flexTable);
	    		showAddRemoveButtons(metadataNode, getNodesByFieldName (parentList, firstChild.getSchema().getName()), flexTable);
	    	  }
	    	  else
	    	  {

		    	if ("Text".equals(displayType))
		    	{
		    		new TextBox();
		    	}
		    	else if ("TextArea".equals(displayType))
		    	{
		    		new TextArea();
		    	}
		    	else if ("ComboBox".equals(displayType))
		    	{
		    		new ListBox();
		    	}
		    	else if ("CheckBox".equals(displayType))
		    	{
		    		new CheckBox();
		    	}
		    	else if ("DatePicker".equals(displayType))
		    	{
		    		new DateTimeInputWidget(new DatePicker(), null,
		    			new CategoryDateFormat(metadataNode.getSchema().getValidationRegex()));
		    	}

		    	// The new instance starts with empty content and the occurrence number after the
		    	// clicked instance.
		    	newNode.setContent(newContent);

		    	newNode.setOccNum(metadataNode.getOccNum() + 1);

		       for (int i = 0; i < metadataNode.getParentList().size(); i++)
		       {
                  // The new node is placed right after the clicked node in the shared parent list,
                  // and it keeps that same list as its own parent list.
                  if (metadataNode.equals(metadataNode.getParentList().get(i)))
		          {
		        	  metadataNode.getParentList().add(i+1, newNode);
		         }
		       }

               newNode.setParentList(metadataNode.getParentList());

		    	// The form table is reached from the clicked node's input through its
		    	// HorizontalPanel. The new row goes directly below the clicked instance's row.
		    	Widget entryWidget = valueMap.get(metadataNode);
		    	Widget horizWidget = entryWidget.getParent();
		    	Widget fcWidget = horizWidget.getParent();
		        FlexTable flexTable = (FlexTable) fcWidget;
		    	int row = findWidgetRow(flexTable, valueMap.get(metadataNode)) + 1;
		    	flexTable.insertRow(row);

				LabelWidget label = new LabelWidget(newNode.getSchema().getName());
				// The new label carries the required marker under the same rule as the existing
				// instance.
				boolean required = metadataNode.getSchema().isRequiredCreate() || metadataNode.getSchema().getMinOcc() > 0;
				FieldLabel fieldLabel = new FieldLabel(label, required);

                label.setStyleName("nwt-FormContainer-label");
                Widget valueWidget = display(newNode);
                valueWidget.setStyleName("nwt-FormContainer-value");

                flexTable.setWidget(row, 0, fieldLabel);
                flexTable.setWidget(row, 1, valueWidget);
                flexTable.getCellFormatter().addStyleName(row, 0, "nwt-FormContainer-label-cell");
		    	flexTable.getCellFormatter().addStyleName(row, 1, "nwt-FormContainer-value-cell");

                // display(newNode) returns the HorizontalPanel built for non-Set nodes. Its first
                // child is the input widget, and that widget is registered so Save and later
                // lookups find it.
                HorizontalPanel valuePanel = (HorizontalPanel) valueWidget;
                Widget valueMapWidget = valuePanel.getWidget(0);
				valueMap.put(newNode, valueMapWidget);
	    		// All instances get new buttons, so the plus button moves to the new last
	    		// instance.
	    		updateAddRemoveButtons(metadataNode.getParentList(), newNode.getSchema().getName());
	    	  }

		    }
	    	catch (NumberFormatException nfe)
	        {
		       Window.alert("Invalid number format");
	        }
	    	catch (IllegalArgumentException iae)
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
     * A Button that carries its action, its target node and, for table rows, the table's parent
     * node, so one shared handler can serve every plus and minus button.
     */
    class ArgButton extends Button
    {
    	public final static int ADD_INSTANCE = 1;
    	public final static int DELETE_INSTANCE = 2;

    	private int function = -1;
    	private UIMetadataNode metadataNode = null;
    	private UIMetadataNode parentNode = null;

    	public ArgButton(String label, int function, UIMetadataNode metadataNode)
	    {
	   	    super(label);
	   	    this.function = function;
	   	    this.metadataNode = metadataNode;
	    }

        public ArgButton(String label, int function, UIMetadataNode metadataNode, UIMetadataNode parentNode)
        {
               super(label);
               this.function = function;
               this.metadataNode = metadataNode;
               this.parentNode = parentNode;
        }

    	public int getFunction()
	    {
	    	return this.function;
	    }

    	public UIMetadataNode getMetadataNode()
	    {
	    	return this.metadataNode;
	    }

        public UIMetadataNode getParentNode()
        {
           return this.parentNode;
        }
    }

    class ArgClickHandler implements ClickHandler
    {
        @SuppressWarnings("deprecation")
		public void onClick(ClickEvent event)
    	{
    		// Every button wired to this handler is an ArgButton, so the cast holds. A button
    		// without a node does nothing.
    		ArgButton argButton = (ArgButton) event.getSource();
    		int buttonFunction = argButton.getFunction();

    		UIMetadataNode metadataNode = argButton.getMetadataNode();

    		if (metadataNode == null)
    		{
    			return;
    		}

    		switch (buttonFunction)
    		{
    			case ArgButton.ADD_INSTANCE:

    				/* Add new instance of value after the current node (metadataNode) */
				    NewInstanceEntryBox entryBox = new NewInstanceEntryBox(metadataNode);
				    entryBox.handleSaveEvent();
    				break;
    			case ArgButton.DELETE_INSTANCE:
    				/* 'remove' and renumber all subsequent nodes */

    			    UICategoryFieldSchema fieldSchema = metadataNode.getSchema();

    				// A deletion counts as a table-row removal only when the field's schema has a
    				// parent schema displayed as "Table", which showAddRemoveButtons(grid) sets
    				// up.
    				if ( (fieldSchema != null) && (fieldSchema.getParent() != null) &&
    				     (fieldSchema.getParent().getDisplayType() != null) &&
    				     ("Table".equals(fieldSchema.getParent().getDisplayType())) )
    				{
    			       // Iterates over a copy because matching nodes are removed from the live
    			       // parent list during the loop.
    			       List<UIMetadataNode> parentList = new ArrayList<UIMetadataNode>(metadataNode.getParentList());

    			       if (parentList != null)
    			       {
	    				    HashSet<Long> rowvals = new HashSet<Long>();

	    				    for (UIMetadataNode value : parentList)
	    			        {
	    				      rowvals.add(value.getOccNum());
	    			        }

	    				    int rowct=rowvals.size();
	    				    int r = 0;
	    				    int rowToRemove = -1;

					        // r walks the copy in the same column-by-column order the grid was
					        // built in, so r + 1 at the first match is the grid row. For
					        // occurrences 1 to 3 in [N1,N2,N3,V1,V2,V3], deleting occurrence 2
					        // first matches N2 at r = 1, giving row 2.
					        for (UIMetadataNode curMetadataNode : parentList)
							{
    			    		   if ( (curMetadataNode.getOccNum() != null) && curMetadataNode.getOccNum().equals(metadataNode.getOccNum()) )
				    		   {
								  // Every node of the deleted occurrence is removed without
								  // renumbering, so the remaining rows keep their occurrence
								  // numbers.
								  removeNodeFromParent(curMetadataNode, false);
					    		  if (rowToRemove < 0)
					    		  {
					    		     rowToRemove = r + 1;
					    		  }
				    		   }

			    			    r++;
				     	        if (r == rowct)
					            {
				    	           r = 0;
					            }
					         }

					         // The grid is reached through the first node of the copy. Its widget
					         // is still in the grid at this point, even if that node was just
					         // removed from the list.
					         UIMetadataNode refNode = parentList.get(0);
							 Widget entryWidget         = valueMap.get(refNode);
							 Widget gridWidget = entryWidget.getParent();
					         Grid grid   = (Grid) gridWidget;
							 grid.removeRow(rowToRemove);

							 // The button columns are stripped and rebuilt from the remaining live
							 // list, so the "-" and "+" buttons match the new row count.
							 removeButtonColumns(grid);

							 UIMetadataNode parentNode = argButton.getParentNode();

							 if (parentNode != null)
							 {
							    showAddRemoveButtons(parentNode,
	    			                 getNodesByFieldName (refNode.getParentList(), refNode.getSchema().getName()), grid);

							 }
    			         }

    				}
    				else
    				{
    					// Outside tables the node is removed and its siblings renumbered. Its form
    					// row, found through its input widget, is deleted, and the remaining
    					// instances get new buttons.
    					removeNodeFromParent(metadataNode, true);
    					Widget entryWidget             = valueMap.get(metadataNode);
        	    	    Widget horizWidget     = entryWidget.getParent();
        	    	    Widget fcWidget = horizWidget.getParent();
        	            FlexTable flexTable = (FlexTable) fcWidget;

        	            int rowToRemove = findWidgetRow(flexTable, entryWidget);

        	            flexTable.removeRow(rowToRemove);
        	            updateAddRemoveButtons(metadataNode.getParentList(), metadataNode.getSchema().getName());

    				}
					break;
    		}
    	}
    }


    /**
     * Removes the node from its parent list. When updateOccNum is true, the remaining nodes of the
     * same field are numbered 1 to n in list order.
     */
    protected void removeNodeFromParent(UIMetadataNode metadataNode, boolean updateOccNum)
    {
        List<UIMetadataNode> parentList = metadataNode.getParentList();
        if (parentList != null)
        {
            parentList.remove(metadataNode);
        }

        if (updateOccNum)
        {
            updateOccNums (metadataNode.getSchema().getName(), parentList);
        }
    }


	/**
	 * Numbers in list order only the nodes whose schema name matches; occurrences 1, 3 and 4
	 * become 1, 2 and 3.
	 */
	protected void updateOccNums (String fieldSchemaName, List<UIMetadataNode> metadataList)
    {
    	long curOccNum = 1;
        for (UIMetadataNode curMetadataNode : metadataList)
        {
          if (fieldSchemaName.equals(curMetadataNode.getSchema().getName()))
          {
		     curMetadataNode.setOccNum(curOccNum);
		     curOccNum++;
          }
        }
    }

    /**
     * Adds an exception and then, depth first, every nested child, so each field-level problem
     * from the server is shown.
     */
    private void addValidationMessages (UICategoryValidationException ve)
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


	/**
	 * Collects duplicated fields as "schemaId]name" keys. Fields with the same name but different
	 * schemas stay separate, and each field is reported once. Set nodes are searched recursively,
	 * and nodes already marked invalid are skipped.
	 */
	private Set<String> validateUnique(List<UIMetadataNode> metadataList)
    {
            Set<String> duplicateOccs = new HashSet<String>();

            for (UIMetadataNode metadataNode : metadataList)
            {
               if ("Set".equals(metadataNode.getSchema().getDataType()))
               {
            	   duplicateOccs.addAll(validateUnique(metadataNode.getContent().getList()));
               }
               else
               {
            	   /* Don't compare again a node that is known to be invalid based on previous validation */
                  if (invalidNodes.contains(metadataNode) == false)
                  {
						 UIMetadataContent umc = metadataNode.getContent();
                      String strNode = metadataNode.getSchema().getName()
                                       + ":" + umc.getString()
                                       + ":" + umc.getNumber()
                                       + ":" + umc.getBoolean()
                                       + ":" + umc.getImage()
                                       + ":" + umc.getDate();

                      // A duplicate marks the field's widget. For date pickers the inner text box
                      // is marked, because that is where the error style shows.
                      if (findDuplicateValues(metadataNode, metadataList))
                      {
						Widget mappedWidget = valueMap.get(metadataNode);
                          Widget duplicateWidget;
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
						 duplicateOccs.add(metadataNode.getSchema().getId() +"]"+ metadataNode.getSchema().getName());
                      }
                  }
               }
            }

            return duplicateOccs;

    }

	/**
	 * Compares nodes by a text signature of name and all content parts, such as
	 * "Genre:Drama:null:null:null:null". A node without a value is never a duplicate. The node
	 * itself is skipped by identity, and Set siblings are searched recursively.
	 */
	private boolean findDuplicateValues(UIMetadataNode metadataNode, List<UIMetadataNode> metadataList)
	{
			 boolean foundDuplicate = false;

			 UIMetadataContent umc = metadataNode.getContent();

		  if (umc.hasValue())
		  {
			 String metadataStr = metadataNode.getSchema().getName() + ":"
					 + umc.getString() + ":"
					 + umc.getNumber() + ":"
					 + umc.getBoolean() + ":"
					 + umc.getImage() + ":"
					 + umc.getDate();

			for (UIMetadataNode curMetadataNode : metadataList)
			{
				if (metadataNode != curMetadataNode)
				{
					if ("Set".equals(curMetadataNode.getSchema().getDataType()))
                    {
						foundDuplicate = foundDuplicate ||
								findDuplicateValues(metadataNode, curMetadataNode.getContent().getList());
                    }
                    else
                    {
					UIMetadataContent curUmc = curMetadataNode.getContent();

					if (curUmc.hasValue())
					{
						String strNode = curMetadataNode.getSchema().getName() + ":"
								+ curUmc.getString() + ":"
								+ curUmc.getNumber() + ":"
								+ curUmc.getBoolean() + ":"
								+ curUmc.getImage() + ":"
								+ curUmc.getDate();

						if (metadataStr.equals(strNode))
						{
							foundDuplicate = true;
							break;
						}
					}
                }

				}
			}
			}
		   else
		   {
		     return foundDuplicate;
		   }

		 return foundDuplicate;

	 }



	
    /**
     * Reports every duplicated field as one exception with a child per field. The text after "]"
     * becomes the field name, so "12]Genre" gives "Genre". Nothing is thrown when there are no
     * duplicates.
     */
    private void validateCategoryUnique(UICategoryNode categoryNode) throws UICategoryValidationException
	{
        Set<String> duplicates = validateUnique(categoryNode.getMetadata());

        UICategoryValidationException ucve = new UICategoryValidationException();
        List<UICategoryValidationException> validationList = new ArrayList<UICategoryValidationException> ();

        for (String duplicateField : duplicates)
        {
        	String duplicateName = duplicateField.substring(duplicateField.indexOf("]")+1);
        	validationList.add(
                  new UICategoryValidationException(duplicateName,
                		  	   constants.uniqueMessage()));
        }

        if (validationList.size() > 0)
        {
        	ucve.setChildren(validationList);
            throw ucve;
        }
	}


	private void clearMessages()
    {
        // Hides the validation view and the feedback area without deleting their messages.
        validationView.setVisible(false);
        parentPanel.hideFeedback();
    }

    /**
     * Fetches a category by id with the busy indicator shown. A non-null result is selected in the
     * tree and displayed as an existing category, and a null result leaves the view as it was.
     */
    protected void selectCategory (long id)
    {
    	busyIndicator.center();

        metadataService.getUICategoryNode(id, new NeptuneAsyncCallback<UICategoryNode>()
    	{
            public void onNeptuneFailure(Throwable caught)
            {
                Window.alert(caught.toString());
                StringBuffer strBuff = new StringBuffer();
                StackTraceElement [] stackTrace = caught.getStackTrace();

                for (int i = 0; i < stackTrace.length; i++)
                {
                      strBuff.append(stackTrace[i].toString());
                }
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(UICategoryNode result)
            {
                if (result != null)
                {
                    treePanel.select(result.getId(), result.getParentId());
                    showCategory(result, false);
                }
                busyIndicator.hide();
            }
        });
    }

    /**
     * A length of 0 or less means no limit was set, so 0 gives 1024 and 50 gives 50.
     */
    private int getMaxLength(long len)
    {
        if (len <= 0)
        {
            return TEXTBOX_DEFAULT_MAX_LENGTH;
        }
        else
        {
            return (int) len;
        }

    }

    /**
     * Counts the header cells labelled "+" or "-" and shrinks the grid by that many columns. This
     * assumes the button columns are rightmost, as showAddRemoveButtons appends them, so two data
     * columns plus two button columns shrink back to two.
     */
    private void removeButtonColumns(Grid grid)
    {
        int colsToPare = 0;
        for (int i = 0; i < grid.getCellCount(0); i++)
    	{
    	    if ("+".equals(grid.getText(0, i)) || "-".equals(grid.getText(0, i)))
    		{
        	    colsToPare++;
    		}
    	}
        grid.resizeColumns(grid.getColumnCount() - colsToPare);
    }


    /**
     * Searches the form table's value column for the HorizontalPanel whose first child is the
     * given widget. It returns -1 when no row matches.
     */
    private int findWidgetRow(FlexTable table, Widget widget)
    {
	   int row = -1;

	   for (int i = 0; i < table.getRowCount(); i++)
	   {
		   Widget valueWidget = table.getWidget(i, 1);

		   if (valueWidget instanceof HorizontalPanel)
           {
			   HorizontalPanel horizPanel = (HorizontalPanel) table.getWidget(i, 1);
               if ((horizPanel.getWidget(0) != null) && horizPanel.getWidget(0).equals(widget))
               {
                  row = i;
                  break;
               }
           }
	   }

	   return row;
   }


	/**
	 * A form label with a required marker. A styled cell in front of the label shows "*" with
	 * width 10 when required, and is empty otherwise.
	 */
	private static final class FieldLabel extends Composite
    {
        private static final String STYLE_REQUIRED = "nwt-FormContainer-required"; //$NON-NLS-1$
        private final Label requiredLabel;
        private final HorizontalPanel panel;
        private boolean required = false;

        public FieldLabel (Label label, boolean required)
        {
            panel = new HorizontalPanel();
            requiredLabel = new LabelWidget();
            requiredLabel.setStyleName(STYLE_REQUIRED);
			panel.add(requiredLabel);
			panel.add(label);
            initWidget(panel);
            setRequired(required);
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
            String text = this.required ? "*" : ""; //$NON-NLS-1$ //$NON-NLS-2$
            requiredLabel.setText(text);
            String width = this.required ? "10" : ""; //$NON-NLS-1$ //$NON-NLS-2$
            panel.setCellWidth(requiredLabel, width);
        }

    }

}
