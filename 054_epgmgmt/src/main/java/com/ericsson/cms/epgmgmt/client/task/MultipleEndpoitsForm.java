/*
 * Composite holding a task's export endpoints as ExportFileLocationForm widgets in one vertical
 * panel. The panel holds either one inside-plugin form, used when the model has no endpoint, or a
 * dynamic table of at most five rows built from the model's sorted endpoints. A format change
 * fetches plugin attributes and then either switches to a single inside-plugin form or pushes the
 * new format and attributes to every row. The attributes are kept so that rows added later receive
 * them too. populateModel writes the table's rows back to the model as its endpoint list.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.BooleanUtils;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicDataTable;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRow;
import com.ericsson.cms.epgmgmt.shared.GetPluginAttributesAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MultipleEndpoitsForm extends Composite {
    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    /**
     * Row limit given to the data table.
     */
    private static final int DEFAULT_MAX_ITEMS = 5;
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    private UITask model ;
    /**
     * Both table rows and the inside-plugin form go into this panel, and the loops below cast
     * every child to ExportFileLocationForm, so no other widget may be added here.
     */
    private VerticalPanel enpointContainter = new VerticalPanel();
    /**
     * Records which mode the panel is in, so that a later format change can detect a switch back
     * to normal endpoints.
     */
    private boolean isInsidePlugin;
    private DataTable dataTable;
    private boolean exportToFolder;
    /**
     * Null until the first format change; createRow applies these attributes to new rows only when
     * the map is non-empty.
     */
    private Map<String, Object> pluginAttributes;
    
    public MultipleEndpoitsForm(UITask model) {
        this.model = model;
        // The table must exist before initForm fills it, and initWidget runs last, once the panel
        // has its content.
        dataTable = new DataTable(enpointContainter);
        initForm();
        initWidget(enpointContainter);
    }

    private void initForm() {
        if (model.isNoEndPoint()) {
            addInsidePluginForm(model.getEndpoint());
            isInsidePlugin = true;
        } else {
            // Sorts the model's endpoint list in place before the table builds its rows, so the
            // model itself is reordered.
            Collections.sort(model.getEndpoints());
            dataTable.init(model.getEndpoints());
       }
    }

    /**
     * Returns the form so that callers can apply plugin attributes to it.
     */
    private ExportFileLocationForm addInsidePluginForm(UIEndPoint uiEndPoint) {
        ExportFileLocationForm endpointForm = new ExportFileLocationForm(model,uiEndPoint, EndpointCategory.Export);
        endpointForm.setToInsidePluginEndpoint();
        enpointContainter.add(endpointForm);
        return endpointForm;
    }

    public void changeEPGFormat(final String newFormatName){
        // The asynchronous lookup rebuilds the endpoints only on success; on failure the form is
        // left as it was.
        rpc.execute(new GetPluginAttributesAction(newFormatName,false), new UIHandler<MapResult>() {
        @Override
        public void onSuccess(MapResult result) {
            createEndpointsBasedOnPlugin(newFormatName, result.getMap());
          }
        });
      }
    
    private void createEndpointsBasedOnPlugin(String newFormatName,
			Map<String, Object> attributeMap) {
        pluginAttributes = attributeMap;
        boolean changeToInsidePluginEndpoint = BooleanUtils.isTrue(attributeMap.get(UIEndPointEnum.CUSTOMIZED.name()));
        if (changeToInsidePluginEndpoint) {
			// Clears the table rows, then shows a single form over a new, empty endpoint rather
			// than the model's endpoint.
			cleanEndpointList();
			ExportFileLocationForm insidePluginForm = addInsidePluginForm(new UIEndPoint());
			insidePluginForm.updateEndpointWigetDisplayFeature(attributeMap);
			isInsidePlugin = true;
			return;
		}
        // Because of the return above, this condition reduces to isInsidePlugin. Leaving
        // inside-plugin mode clears the model's endpoints and rebuilds the form from the model.
        boolean changeInsidePluginToNormal = isInsidePlugin && !changeToInsidePluginEndpoint;
        if (changeInsidePluginToNormal){
        	model.getEndpoints().clear();
        	initForm();
        }
        isInsidePlugin = false;
		// Each child gets the format name, then the attributes, then the type list, then the
		// display features, in that order.
		int count = enpointContainter.getWidgetCount();
		for (int i = 0; i < count; i++) {
			ExportFileLocationForm currentItem = (ExportFileLocationForm) enpointContainter.getWidget(i);
			currentItem.formatChanged(newFormatName);
            currentItem.setPluginAttributes(attributeMap);
			currentItem.updateEndpointTypeListBasedOnPlugin(attributeMap);
			currentItem.updateEndpointWigetDisplayFeature(attributeMap);
		}
	}

	private void cleanEndpointList() {
		dataTable.cleanList();
	}

	/**
	 * Replaces the model's endpoint list with the table's current row models.
	 */
	public void populateModel() {
        model.setEndpoints(dataTable.getModels());
    }
    
    public void clearValidationError() {
    	dataTable.clearValidationError();
    }

    public List<String> validate(){
        return dataTable.validate();
    }

	/**
	 * Stores the flag so that createRow applies it to rows added later, and pushes it to every
	 * existing form now.
	 */
	public void setExportToFolder(boolean exportToFolder) {
		this.exportToFolder = exportToFolder;
		int count = enpointContainter.getWidgetCount();
		for (int i = 0; i < count; i++) {
			ExportFileLocationForm form = (ExportFileLocationForm) enpointContainter.getWidget(i);
			form.setExportToFolder(exportToFolder);
		}
	}
	
    /**
     * Table whose rows use the current exportToFolder flag and the stored plugin attributes when
     * they are created.
     */
    class DataTable extends DynamicDataTable<UIEndPoint>{


        public DataTable(VerticalPanel container) {
            super(container);
            setMaximiumItems(DEFAULT_MAX_ITEMS);
        }

        @Override
        protected DynamicRow<UIEndPoint> createRow(UIEndPoint rowModel) {
            ExportFileLocationForm row = new ExportFileLocationForm(model,rowModel, EndpointCategory.Export);
            row.setExportToFolder(exportToFolder);
            if (CollectionUtils.isNotEmpty(pluginAttributes)) {
				row.updateEndpointTypeListBasedOnPlugin(pluginAttributes);
			}
            return row;
        }

        @Override
        protected UIEndPoint createModel() {
            return new UIEndPoint();
        }

        @Override
        protected String duplicatedItemTip(int recordCount) {
            return messages.duplicatedDeliveryChannels(recordCount);
        }
    }
}
