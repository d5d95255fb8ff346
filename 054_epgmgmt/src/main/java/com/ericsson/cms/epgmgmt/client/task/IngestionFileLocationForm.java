/*
 * Endpoint form for the location that ingest input files come from. Its location-type list depends
 * on two flags: no-endpoint gives a single read-only "customized" entry, and API caller adds API
 * request to the default file, FTP and SFTP entries. Both flags start from the task model. When
 * the format changes they are reset and then recomputed from plugin attributes fetched over RPC.
 * Validation is skipped when no endpoint is used or API request is selected. File name, matcher
 * and folder attributes are copied onto the endpoint model with empty strings standing in for
 * missing values.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.AttributesUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetPluginAttributesAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.google.common.base.Strings;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IngestionFileLocationForm extends EndpointForm {

	/**
	 * Help texts shown next to the location-type list, one for each special mode.
	 */
	protected final String noEndpointTip = constants.taskEndpointTypeCustomizedTip();
	protected final String apiCallerTip = constants.taskEndpointTypeApiCallerTip();
	/**
	 * These flags start from the model and are overwritten by applyPluginSpecificAttributes; the
	 * tip, validation and list-building code all read them.
	 */
	protected boolean isNoEndpoint = false;
	protected boolean isApiRequest = false;

	/**
	 * Keys looked up in the plugin attribute map by setPluginSpecificAttributesToEndpoint.
	 */
	private static String fileNameKey = "FILE_NAME";
	private static String fileNameMatcherKey = "FILE_NAME_MATCHER";
	private static String folderNameKey = "FOLDER_NAME";
	
	public IngestionFileLocationForm(UITask model, EndpointCategory type) {
		super(model, type);
		isNoEndpoint = model.isNoEndPoint();
		isApiRequest = model.isApiCallerFeature();
		// The flags are assigned before this call because list building reads them, and the list
		// exists before buildUI runs.
		initialProviderEndpointTypeList();
		buildUI();
	}
	
	private void initialProviderEndpointTypeList() {
		// The list constructor already adds the default items, so a plain task needs no branch;
		// when both flags are set, the no-endpoint branch runs first and wins.
		endPointTypeList = new IngestionFileLocationList();
		endPointTypeList.setWidth("140px");
		if (isNoEndpoint) {
			((IngestionFileLocationList) endPointTypeList).addItemNoEndpointOnly();
			return;
		}
		if (isApiRequest) {
			((IngestionFileLocationList) endPointTypeList).addAllItems();
			return;
		}
	}

	@Override
	protected void initEndpointTypeListTip(String endPointType) {
		// Here the API-caller flag is checked before the no-endpoint flag, so a form with both
		// flags set gets the API-caller tip.
		if (isApiRequest) {
			setTipForEndpoitTypeList(apiCallerTip, UIEndPointEnum.isApiRequest(endPointType));
			return;
		}
		if (isNoEndpoint) {
			endPointTypeList.setReadOnly(true);
			setTipForEndpoitTypeList(noEndpointTip, UIEndPointEnum.isCustomized(endPointType));
			return;
		}
		// A plain location list shows no help info.
		endPointTypeList.setHelpInfoVisible(false);
	}

	@Override
	public List<String> validate() {
		// Returns an empty list rather than delegating when there is no endpoint to check, in the
		// customized mode or with API request selected.
		return (isNoEndpoint || isEndpoinTypeApiCallerSelected())?  new ArrayList<String>() : endPointWidget.validate();
	}

	protected boolean isEndpoinTypeApiCallerSelected() {
		return UIEndPointEnum.isApiRequest(endPointTypeList.getSelectedItem());
	}
	
	@Override
	protected void setPluginSpecificAttributesToEndpoint(
			Map<String, Object> values, UIEndPoint uiEndpoint) {
	    // Null values become ""; file name and matcher go through toString, while the folder value
	    // is cast to String.
	    String fileName = values.get(fileNameKey) == null ? 
	    		  "" : values.get(fileNameKey).toString();
	    String fileNameMatcher = values.get(fileNameMatcherKey) == null ? 
	    		  "" : values.get(fileNameMatcherKey).toString();
	    String folderName = Strings.nullToEmpty((String)values.get(folderNameKey));
	    
        uiEndpoint.setFileName(fileName);
        uiEndpoint.setFileNameMatcher(fileNameMatcher);
        uiEndpoint.setFolder(folderName);
	}

	@Override
	protected void applyPluginSpecificAttributes(String formatName, final int selectedIndex) {
	       // Resets to the default three-item, editable state before the asynchronous call, so the
	       // list is valid even before attributes arrive.
	       endPointTypeList.setReadOnly(false);
	       isNoEndpoint = false;
	       isApiRequest = false;
	       ((IngestionFileLocationList) endPointTypeList).addDefaultItems();
	       if (Strings.isNullOrEmpty(formatName)) {
	    	   // With no format there is no RPC call. The index is clamped, so for example index 3
	    	   // (API request) in a three-item list becomes 0 (file).
	    	   setEnpointWidgetDisplayAttributes(endPointTypeList.getItem((selectedIndex >= endPointTypeList.getItemCount()) ? 0 : selectedIndex), null);
	           return;
	       }
	       rpc.execute(new GetPluginAttributesAction(formatName,true), new UIHandler<MapResult>() {
	           @Override
	           public void onSuccess(MapResult result) {
	           Map<String, Object> attributeMap = result.getMap();
	           
	           // CUSTOMIZED shrinks the list to one read-only entry. The APIREQUEST check below
	           // runs afterwards, so if both are true the list ends with four items, is still
	           // read-only, and has both flags set.
	           if(AttributesUtils.getBoolean(attributeMap, UIEndPointEnum.CUSTOMIZED.name())) {
	        	  endPointTypeList.setReadOnly(true);
	        	  isNoEndpoint = true;
	        	  ((IngestionFileLocationList) endPointTypeList).addItemNoEndpointOnly();
	           }

	           if(AttributesUtils.getBoolean(attributeMap, UIEndPointEnum.APIREQUEST.name())) {
	        	   isApiRequest = true;
	        	   ((IngestionFileLocationList) endPointTypeList).addAllItems();
	           }

	           // Clamps again because the list may have shrunk: in the one-item customized list,
	           // any index of 1 or more becomes 0.
	           int currentSelecteId = (selectedIndex >= endPointTypeList.getItemCount()) ? 0 : selectedIndex;
	           setEnpointWidgetDisplayAttributes(endPointTypeList.getItem(currentSelecteId), attributeMap);
	          }
	       });
	}
	
	/**
	 * Location-type list whose item values are lower-case enum names such as "ftp"; each add
	 * method clears the list first, so it replaces the entries instead of adding to them.
	 */
	class IngestionFileLocationList extends TypedListBoxWidget<String>{
		
		protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

		public IngestionFileLocationList() {
			super(new StringConverter());
            addDefaultItems();
        }
		
		public void addItemNoEndpointOnly(){
			clear();
			addItem(constants.locationTypeCustomized(), UIEndPointEnum.CUSTOMIZED.name().toLowerCase());
		}

	    public void addDefaultItems(){
            clear();
            addItem(constants.locationTypeFile(), UIEndPointEnum.FILE.name().toLowerCase());
            addItem(constants.locationTypeFTP(), UIEndPointEnum.FTP.name().toLowerCase());
            addItem(constants.locationTypeSFTP(), UIEndPointEnum.SFTP.name().toLowerCase());
        }
	    
	    public void addAllItems(){
            clear();
            addItem(constants.locationTypeFile(), UIEndPointEnum.FILE.name().toLowerCase());
            addItem(constants.locationTypeFTP(), UIEndPointEnum.FTP.name().toLowerCase());
            addItem(constants.locationTypeSFTP(), UIEndPointEnum.SFTP.name().toLowerCase());
            addItem(constants.locationTypeApiRequest(), UIEndPointEnum.APIREQUEST.name().toLowerCase());
        }
	    


    }


}
