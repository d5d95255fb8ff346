/*
 * Shows a provider editor tab that switches its main panel between a "select a provider" prompt, a
 * blank create form and an edit form for an existing provider. Both forms reuse the same field
 * widgets and fill the format and retrieval lists from the provider service asynchronously. Save
 * runs validate() and then creates or updates the provider; delete asks for confirmation, removes
 * it and reloads the provider tree. The provider and endpoint ids stored by the edit path are what
 * update and delete send. Button permissions are applied only after a form build has created the
 * buttons.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider details page
 */
public class ProviderBasicTab extends Composite implements IProviderTab {

    private static final String STYLE_ERROR_MESSAGE = "epg-errorMessage";
    private static final String STYLE_INFO_MESSAGE = "epg-infoMessage";

    //security
    private NeptuneSecurity security;
    //widgets
    private VerticalContainer mainPanel;
    /**
     * Prompt shown when no provider is selected, both on first load and after a successful delete.
     */
    private LabelWidget providerMsgLabel;
    /**
     * Holds the retrieval type list with the endpoint widget under it, and forms a single
     * mandatory row in the form.
     */
    private VerticalContainer endPointOptionValueWidget;

    //Provider form
    private EPGFormContainer formContainer;
    /**
     * These field widgets are created once and re-added to every new form container, so any value
     * not set again carries over from the previous form.
     */
    private TextBoxWidget nameValueWidget = new TextBoxWidget();  
    private TextBoxWidget contactValueWidget = new TextBoxWidget();
    private TextBoxWidget emailValueWidget = new TextBoxWidget();
    private TextBoxWidget frequencyValueWidget = new TextBoxWidget();
    /**
     * Items map display names to format ids; the leading blank item carries null.
     */
    private TypedListBoxWidget<Long> formatTypeList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> retrievalTypeList  = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> rulesTypeList  = new TypedListBoxWidget<Long>(new IntegerConverter());
    /**
     * Both registrations are kept so that rebuilding a form can detach the previous handler from
     * the shared retrievalTypeList; otherwise each rebuild would add another listener.
     */
    private HandlerRegistration retrievalClickRegistration;
    private HandlerRegistration retrievalChangeRegistration;

    private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

    private UIProvider uiProvider = new UIProvider(); // provider built from the form for save/update

    /**
     * Async proxy for every provider, format and endpoint call made by this tab.
     */
    private IEPGManagerProviderServiceAsync service = (IEPGManagerProviderServiceAsync) GWT.create(IEPGManagerProviderService.class);
    private EPGComponentConstants providerConstants = (EPGComponentConstants)GWT.create(EPGComponentConstants.class);
    
    private EPGComponentMessages constantsMsg = (EPGComponentMessages)GWT.create(EPGComponentMessages.class);
    private CheckBoxWidget isProviderActive = new CheckBoxWidget();
    /**
     * Replaced with a fresh instance each time the create form values are set.
     */
    private EndPointWidget endPointWidget;

    //Buttons
    private ButtonWidget saveButton;
    private ButtonWidget deleteButton;

    /**
     * Ids of the provider shown in the edit form; they stay 0 until setProviderDeailsFormValues
     * runs and are read by onUpdate and onDelete.
     */
    private long existingProviderId = 0;
    private long existingEndPointID = 0;

    /**
     * Hidden from the delete and save callbacks.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * Both panels are re-added at the top of mainPanel on every view change, so messages stay
     * above the form.
     */
    final private SuccessPanel successPanel;
    final private ErrorPanel errorPanel;

    private ProviderTree providerTree; // reloaded after save or delete
    /**
     * Only read and written through its public getter and setter.
     */
    private Long formatID = 0L; // selected format id
    private Map<String, String> info;

    /**
     * Builds the containers, makes mainPanel the root widget through initWidget, then shows the
     * prompt.
     */
    public ProviderBasicTab(Map<String, String> info, ProviderTree providerTree2) {        
        this.providerTree = providerTree2;
        this.info= info;
        security = NeptuneApplication.getApplication().getSecurity();
        mainPanel = new VerticalContainer();
        endPointOptionValueWidget = new VerticalContainer();
        endPointWidget = new EndPointWidget();
        providerMsgLabel = new LabelWidget(constants.providerDisplayMsg());
        successPanel = new SuccessPanel();
        errorPanel = new ErrorPanel();        
        initWidget(mainPanel);
        //show select label message on intial load
        showSelectProviderLabel();
    }

	/**
	 * Clears the panel so that only the message panels and the prompt remain.
	 */
	private void showSelectProviderLabel() {
        mainPanel.clear();
        mainPanel.add(successPanel);
        mainPanel.add(errorPanel);          
        mainPanel.add(providerMsgLabel);
	}
	
	/*
	 * To display "Create New Provider" Page
	 */
    public void showCreateProviderForm()
    {
    	// Local blank provider that hides the field of the same name; its empty values clear the
    	// text boxes.
    	UIProvider uiProvider = new UIProvider();
    	clearMessagePanel();    	
    	// Sets the values, clears the old form's validation errors and lists through reset(), then
    	// builds a new container that requests fresh list contents.
    	setCreateProviderFormValues(uiProvider);
    	reset();
    	buildUIForm(uiProvider);
        //Buttons - Create mode
        isButtonVisible(false);
        mainPanel.clear();  
        mainPanel.add(successPanel);
        mainPanel.add(errorPanel);       
        mainPanel.add(formContainer);
    }

    /*
	 * To display "Create Provider Details" Page
	 */
    public void showCreateProviderDetails(UIProvider uiProvider) 
    {
    	clearMessagePanel();  
        // Also builds the edit form through showProviderDetails; reset() runs afterwards, and the
        // lists are filled again when the pending service responses arrive.
        setProviderDeailsFormValues(uiProvider);
        reset();
        isButtonVisible(true);

        mainPanel.clear();  
        mainPanel.add(successPanel);
        mainPanel.add(errorPanel);       
        mainPanel.add(formContainer);
	}

    /*
     * To setting the value into the components in "Create Provider Details" Page
     */
	public void setProviderDeailsFormValues(UIProvider uiProvider) {
        nameValueWidget.setText(uiProvider.getName());
        // Name is read-only in edit mode; buildUIForm enables it again for create.
        nameValueWidget.setEnabled(false);
        contactValueWidget.setText(uiProvider.getContact());
        emailValueWidget.setText(uiProvider.getEmail());
        frequencyValueWidget.setText(Long.toString(uiProvider.getFrequency()));
        isProviderActive.setValue(uiProvider.isActive());
        //set the selected provider id and endpointid
        setProviderId(uiProvider.getId());
        // The retrieval details id is kept so that onUpdate can update the same endpoint record.
        setExistingEndPointID(uiProvider.getRetrievalDetails().getId());
        showProviderDetails(uiProvider);
	}
   
	/*
     * To setting the value into the components in "Create Provider" Page
     */
    public void setCreateProviderFormValues(UIProvider uiProvider) {      
        // A new endpoint widget keeps earlier endpoint input out of the create form.
        endPointWidget = new EndPointWidget();
        nameValueWidget.setText(uiProvider.getName());        
        contactValueWidget.setText(uiProvider.getContact());
        emailValueWidget.setText(uiProvider.getEmail());
        isProviderActive.setValue(uiProvider.isActive());
        // Default of 30 equals the minimum frequency that validate() accepts.
        frequencyValueWidget.setText(Integer.toString(30));//default frequency
        // Emptied so that buildUIForm does not add a second list and endpoint widget.
        endPointOptionValueWidget.clear();
    }

    //Builds the create provider form
    private void buildUIForm(UIProvider uiProvider)
    {
        // A new container is built on each call; the previous one is simply replaced in mainPanel.
        formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
        formContainer.addRow(constants.active(), isProviderActive);
        // The trailing true marks the row as mandatory for the container's validation.
        formContainer.addRow(constants.providerName(), nameValueWidget,true);
        formContainer.addRow(constants.providerContact(), contactValueWidget);
        formContainer.addRow(constants.providerEmail(), emailValueWidget);
        formContainer.addRow(constants.formatType(), setFormattype(formatTypeList,0),true);
        formContainer.addRow(constants.frequency(), frequencyValueWidget);
        //retrieval 
        endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList,0));
        //enabling the provider name textbox
        nameValueWidget.setEnabled(true);
        endPointWidget.setVisible(false);
        endPointOptionValueWidget.add(endPointWidget);
        //adding into the mandatory list
        formContainer.addRow(constants.retrievalType(), endPointOptionValueWidget,true);
        //onChange Change the End Point Details
        if (retrievalClickRegistration != null) {
            retrievalClickRegistration.removeHandler();
        }
        if (retrievalChangeRegistration != null) {
            retrievalChangeRegistration.removeHandler();
            retrievalChangeRegistration = null;
        }
        // In the create form each click on the list shows blank endpoint fields for the currently
        // selected type.
        retrievalClickRegistration = retrievalTypeList.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                //new value
                final UIEndPoint uiEndPoint = new UIEndPoint();
                endPointWidget.setData(retrievalTypeList.getSelectedItem(),uiEndPoint);  
                endPointWidget.setVisible(true);                
            }
        });
        //Buttons
        saveButton = new ButtonWidget(constants.buttonLabelSave(), new ClickHandler() {
            public void onClick(ClickEvent event) {
            	if ((validate())) {                	
                	onSave();
                }
            }
        });        
        saveButton.addStyleDependentName("commit-button");
        deleteButton = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                onDelete();
            }
        });   
        deleteButton.addStyleDependentName("dataloss-button");
        // Both buttons start disabled, and isButtonVisible enables them by role; the delete button
        // is not added to the create form.
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
        formContainer.addButton(saveButton);
    }
    
    //Builds the form showing an existing provider
    private void showProviderDetails(UIProvider uiProvider)
    {
    	//get the provider object
    	final UIProvider existingUIProvider = uiProvider;
        formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
        formContainer.addRow(constants.active(), isProviderActive);
        formContainer.addRow(constants.providerName(), nameValueWidget,true);
        formContainer.addRow(constants.providerContact(), contactValueWidget);
        formContainer.addRow(constants.providerEmail(), emailValueWidget);
        // Asks for the provider's format to be preselected once the format list arrives.
        formContainer.addRow(constants.formatType(), setFormattype(formatTypeList, uiProvider.getFormatDetails().getId()),true);
        formContainer.addRow(constants.frequency(), frequencyValueWidget);
        //retrieval 
        endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList, uiProvider.getRetrievalDetails().getEndpointTypeDetails().getId()));        
        endPointWidget.setVisible(false);
        endPointOptionValueWidget.add(endPointWidget);        
        //adding into the mandatory list
        formContainer.addRow(constants.retrievalType(), endPointOptionValueWidget,true);        
        if (retrievalClickRegistration != null) {
            retrievalClickRegistration.removeHandler();
            retrievalClickRegistration = null;
        }
        if (retrievalChangeRegistration != null) {
            retrievalChangeRegistration.removeHandler();
        }
        //set endpoint based on selected provider detail
        endPointWidget.setData(uiProvider.getRetrievalDetails().getEndpointTypeDetails().getId(),
        		uiProvider.getRetrievalDetails());
        endPointWidget.setVisible(true); 
        //onChange Change the End Point Details
        retrievalChangeRegistration = retrievalTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() 
        {
            public void onValueChange(ValueChangeEvent<Long> event) {
                //new value
                final UIEndPoint uiEndPoint = new UIEndPoint();
                //prefill the existing endpoint if already existed one 
                if(existingUIProvider.getRetrievalDetails().getEndpointTypeDetails().getId()==
                		retrievalTypeList.getSelectedItem()) {                    		
                	endPointWidget.setData(retrievalTypeList.getSelectedItem(), existingUIProvider.getRetrievalDetails());
                }else {
                	endPointWidget.setData(retrievalTypeList.getSelectedItem(),uiEndPoint);
                }
                endPointWidget.setVisible(true);                
            }
        });
        
        //Buttons
        saveButton = new ButtonWidget(constants.buttonLabelSave(), new ClickHandler() {            
        	// Save in edit mode validates and then sends an update instead of a create.
        	public void onClick(ClickEvent event) {
            	if ((validate())) {
            		onUpdate();
                }
            }
        });
        
        // Delete handler
        deleteButton = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                onDelete();
            }
        });

        saveButton.addStyleDependentName("commit-button");
        formContainer.addButton(saveButton);
        deleteButton.addStyleDependentName("dataloss-button");
        formContainer.addButton(deleteButton);        
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }    

    /*
     * Update Provider and its EndPoint  
     */
    private void onUpdate()
    {
    	// setProviderForm sets no ids, so the stored provider and endpoint ids are copied in to
    	// target the existing records.
    	uiProvider = setProviderForm();
    	uiProvider.setId(getProviderId());
    	uiProvider.getRetrievalDetails().setId(getExistingEndPointID());	
    	
      	// On failure a ValidationException adds each of its messages to the error panel; any other
      	// error replaces the panel content with one message.
      	service.update(uiProvider, new NeptuneAsyncCallback<Boolean>() {
      		public void onNeptuneFailure(Throwable caught) {
      			if (caught instanceof ValidationException) {
      				ValidationException ve = (ValidationException) caught;
      				for (String message : ve.getValidationMessages()) {
      					errorPanel.addMessage(message);
      				}
      			} else {
      				errorPanel.showMessage(caught.getLocalizedMessage());
      			}
      		}
      		@Override
      		public void onNeptuneSuccess(Boolean result) {
      			successPanel.showMessage(constantsMsg.providerUpdatedSuccess());
      		}
    	});
    	formContainer.addButton(deleteButton);
    }
    
    /*
     * Delete the Provider and its EndPoint 
     */
    private void onDelete()
    {
    	// Old messages are cleared before the confirm dialog, so they are gone even if the user
    	// cancels.
    	clearMessagePanel();
    	if (Window.confirm(constantsMsg.deleteConfirmation())) {
    		// The request is sent only after the user confirms.
    		service.removeProviderById(getProviderId(), new NeptuneAsyncCallback<Boolean>() {
    			public void onNeptuneFailure(Throwable caught) {
    				if (caught instanceof ValidationException) {
    					ValidationException ve = (ValidationException) caught;
    					for (String message : ve.getValidationMessages()) {
    						errorPanel.addMessage(message);
    					}
    				} else {
    					errorPanel.showMessage(caught.getLocalizedMessage());
    				}
    				busyIndicator.hide();
    			}
    			@Override
    			public void onNeptuneSuccess(Boolean result) {
    				// After removal the tab returns to the prompt and the tree is reloaded so that
    				// the provider disappears from it.
    				showSelectProviderLabel();
    				providerTree.reload(null, null, false);        
    				busyIndicator.hide();
    			}

    		});
    	}

    }
    
    /**
     * Builds a history token of "EPGManager.ViewProvider." followed by the tokenizer's encoding of
     * a single "id" parameter, for example the id 42 stored as the string "42".
     */
    private String buildAnchor(long id)
    {

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", String.valueOf(id));
        AnchorTokenizer at = new AnchorTokenizer();
        String paramAnchor = at.buildAnchor(paramMap);
        return "EPGManager.ViewProvider."
                + paramAnchor;

    }

    /*
     * To Save the new provider Details
     */
    private void onSave()
    {
        // The provider is sent without a stored id, and the tree is reloaded on success so that it
        // shows the new provider.
        uiProvider = setProviderForm();
        service.createProvider(uiProvider, new NeptuneAsyncCallback<Boolean>(){
        	public void onNeptuneFailure(Throwable caught) {
        		if (caught instanceof ValidationException) {
        			ValidationException ve = (ValidationException) caught;
        			for (String message : ve.getValidationMessages()) {
        				errorPanel.addMessage(message);
        			}
        		} else {
        			errorPanel.showMessage(caught.getLocalizedMessage());
        		}        		
        	}        	
        	@Override
        	public void onNeptuneSuccess(Boolean result) {
        		successPanel.showMessage(constantsMsg.providerSuccess());        		
        		providerTree.reload(null, null, false);        
        		busyIndicator.hide();
        	}        	
        });
        formContainer.addButton(deleteButton);
    }

    /*
    * validating the provider and its endpoint details before updating and/or saving
    */
    private boolean validate()
    {
    	// Every check runs and adds its own heading, so the user sees all errors at once instead
    	// of only the first.
    	boolean valid; 
    	clearMessagePanel();

    	// Starts from the container's own check of its rows, such as the mandatory ones.
    	valid = formContainer.validate();

        // Numeric and length checks run only when frequency text is present: "12a" fails the digit
        // check, and "123456" fails the length check because it has more than 5 characters.
        if(frequencyValueWidget.getText() != null && !frequencyValueWidget.getText().isEmpty())
    	{
    		if (!validateNumeric(frequencyValueWidget.getText().trim())) {  
        		errorPanel.addHeading1(constantsMsg.invalidFrequencyNumber().trim());
        		valid = false;
    		}
    		if (frequencyValueWidget.getText().length()>5) {  
        		errorPanel.addHeading1(constantsMsg.invalidFrequencyMaxNumber().trim());
        		valid = false;
    		}
        }
        
        // The minimum check runs only while valid is still true, so Integer.valueOf is reached
        // only for digit-only text of at most 5 characters; "20" fails with the default frequency
        // message, and "30" passes.
        if(frequencyValueWidget.getText() != null && !frequencyValueWidget.getText().isEmpty() && valid && 
       		 (Integer.valueOf(frequencyValueWidget.getText().trim()).intValue() < 30)) {  
       		errorPanel.addHeading1(constantsMsg.defaultFrequency());
       		valid = false;
        }
        // Name and contact are limited to 50 characters and email to 100, and empty text is not
        // length-checked.
        if(nameValueWidget.getText() != null && !nameValueWidget.getText().isEmpty() && 
        		nameValueWidget.getText().length() > 50 )
        {
        	errorPanel.addHeading1(constantsMsg.invalidProviderNameLength(50));
        	valid = false;
        }
        if(contactValueWidget.getText() != null && !contactValueWidget.getText().isEmpty() && 
        		contactValueWidget.getText().length() > 50 )
        {
        	errorPanel.addHeading1(constantsMsg.invalidContactLength(50));
        	valid = false;
        }
        if(emailValueWidget.getText() != null && !emailValueWidget.getText().isEmpty() && 
        		emailValueWidget.getText().length() > 100 )
        {
        	errorPanel.addHeading1(constantsMsg.invalidEmailLength(100));
        	valid = false;
        }
        
        // endpoint validate
        if(retrievalTypeList.getSelectedItem()!= null) {                        	
        	List<String> validationMsg =  endPointWidget.validate();
        	if(validationMsg.size()> 0) {
        		for(String valMsg: validationMsg) {
                	errorPanel.addHeading1(valMsg);
                	valid =false;
        		}
        	}
        }
        return valid;
    }
    
    /**
     * The regex needs at least one character, and every character must be a digit: "045" passes,
     * while "4.5" and "-4" fail.
     */
    private boolean validateNumeric(String numberValue) 
    {  
    	boolean valid = true; 
        // Ensure all digits    		
	    if (!numberValue.matches("[0-9]+")) {                
            Object[] values ={numberValue};               
            return false; 
    	}    
        return valid; 
  
       } 

    /**
     * Builds a new provider from the current widget values; its id stays at the default of a new
     * UIProvider, so callers that update must set it themselves.
     */
    private UIProvider setProviderForm()
    {
        final UIProvider uiProvider = new UIProvider();
        final UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        final UIEpgFormat uiepgformat = new UIEpgFormat();

        uiProvider.setId(uiProvider.getId());
        uiProvider.setName(nameValueWidget.getText());
        uiProvider.setContact(contactValueWidget.getText());
        uiProvider.setEmail(emailValueWidget.getText());
        uiProvider.setActive(isProviderActive.getValue());
        uiProvider.setFormatTypeId(formatTypeList.getSelectedItem());
        uiepgformat.setId(formatTypeList.getSelectedItem());
        // Frequency is parsed only when text is present, which relies on validate() having
        // rejected non-digit text first.
        if(!frequencyValueWidget.getText().isEmpty() && frequencyValueWidget.getText() != null)
        {
        	uiProvider.setFrequency(Integer.parseInt(frequencyValueWidget.getText().trim()));
        }
        // The endpoint comes from the endpoint widget's fields, and its type id comes from the
        // retrieval list selection.
        final UIEndPoint uiEndPoint = endPointWidget.setEndPointForm();
        uiEndPointDtls.setId(retrievalTypeList.getSelectedItem());
        
        uiProvider.setFormatDetails(uiepgformat) ;
        uiEndPoint.setEndpointTypeDetails(uiEndPointDtls);
        uiProvider.setRetrievalDetails(uiEndPoint);        
        return uiProvider;
    }
    /**
     * Create mode needs EPGManager_Create to enable save; edit mode needs EPGManager_Modify for
     * save and EPGManager_Delete for delete; nothing is disabled here, since buttons are created
     * disabled.
     */
    private void isButtonVisible(boolean isUpdate)
    {
    	//Check for Role Security
        if (isUpdate == false)
        {
	    	if(ClientAuthorizationManager.isAuthorized("EPGManager_Create"))
	    	{	    		
	    		saveButton.setEnabled(true);
	    	}
	    }
	    //Check for Role Security
	    else
	    {
	    	if(ClientAuthorizationManager.isAuthorized("EPGManager_Modify"))
	    	{
	    		saveButton.setEnabled(true);
	    	}
		}
	    //Check for Role Security
	    if (isUpdate == true)
	    {
	    	if(ClientAuthorizationManager.isAuthorized("EPGManager_Delete"))
	    	{
	    		deleteButton.setEnabled(true);
	    	}
	    }
    }
    /**
     * Clears validation errors on the current container, if one exists, and empties the format and
     * rules lists.
     */
    private void reset()
    {   
        //Cleanup
        if (formContainer != null)
        {
        	formContainer.clearAllValidationErrors();
        }        
        rulesTypeList.clear();        
        formatTypeList.clear();
    }

	//binding the EPG formats to the list
    private TypedListBoxWidget setFormattype(final TypedListBoxWidget<Long> formatTypeList, final long selectedValue)
    {    
    	
    	formatTypeList.clear();
    	service.getEpgFormats(new NeptuneAsyncCallback<List<UIEpgFormat>>() 
    	{
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(providerConstants.loadingError() + " | "
						+ providerConstants.reason() + ": "
						+ (caught != null ? caught.getLocalizedMessage() : ""));
		    }
			@Override
			public void onNeptuneSuccess(List<UIEpgFormat>  result) {
				if (result.size() > 0) {                   
					formatTypeList.addItem("",null);
				}
				for (UIEpgFormat epgFormat : result) 
				{
					 formatTypeList.addItem(epgFormat.getName(), epgFormat.getId());
				}
				formatTypeList.setSelectedItem(selectedValue);
		    }
		});
        return formatTypeList;
    }
    
    /**
     * Empties both message panels, so each action shows only its own results.
     */
    public void clearMessagePanel()
    {
    	errorPanel.reset();
    	successPanel.reset();
    }
    
  //binding the endpoint to list configuration   
    private Widget setRetrievaltype(final TypedListBoxWidget<Long> retrievalTypeList, final long selectedValue)
    {
    	retrievalTypeList.clear();
    	service.getEndPointList(new NeptuneAsyncCallback<List<UIEndPointDetails>>() 
    	{
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(providerConstants.loadingError() + " | "
						+ providerConstants.reason() + ": "
						+ (caught != null ? caught.getLocalizedMessage() : ""));
		    }
			@Override
			public void onNeptuneSuccess(List<UIEndPointDetails>  result) {
				if (result.size() > 0) {                    
					retrievalTypeList.addItem("",null);
                }
				for (UIEndPointDetails endPointDetails : result) 
				{
					retrievalTypeList.addItem(endPointDetails.getName(), endPointDetails.getId());
				}
				retrievalTypeList.setSelectedItem(selectedValue);
		    }
		});
        return retrievalTypeList;
    }

	/**
	 * Selecting the tab triggers no action.
	 */
	@Override
	public void setSelected(boolean selected) {}

	/**
	 * The Long argument is unboxed into the primitive field.
	 */
	private void setProviderId(Long providerId) {
		this.existingProviderId = providerId;
	}
	private long getProviderId() {
		return this.existingProviderId ;
	}
	private void setExistingEndPointID(Long endPointID)
	{
		this.existingEndPointID = endPointID;
	}
	private long getExistingEndPointID()
	{
		return this.existingEndPointID ;
	}

	public Long getFormatID() {
		return formatID;
	}

	public void setFormatID(Long formatID) {
		this.formatID = formatID;
	}

	/**
	 * Fixed key of this tab; getDisplayName supplies the localized label.
	 */
	@Override
	public String getName() {
		return "Basic";
	}

	@Override
	public String getDisplayName() {
		return constants.providerBasicTab();
	}

    
}
