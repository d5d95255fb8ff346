/*
 * Wraps a StationsForm in a form container so a publisher's station IDs can be shown and edited.
 * The form starts with the stations of a fresh UIPublisher plus a blank entry row, and is refilled
 * from a given publisher later. Entered IDs are read back as trimmed, non-blank strings.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel holding the editable list of a publisher's station IDs.
 *
 */
public class StationsPanel extends Composite {
    private VerticalContainer mainPanel;
    private FormContainer formContainer;
	private LabelWidget stationdValueWidget = new LabelWidget();	
			    
	private NeptuneSecurity security;
	
	/**
	 * Created before buildStationsForm runs, because that method fills it.
	 */
	private StationsForm stationForm;

	/**
     * constructor, builds an empty stations form.
     */
    public StationsPanel() {
    	stationForm = new StationsForm();
    	this.security = NeptuneApplication.getApplication().getSecurity();

        buildStationsForm();

        // mainPanel is only set inside buildStationsForm, so that call must come first.
        initWidget(mainPanel);
    }
   
    private void buildStationsForm() {
    	UIPublisher uiPublisher = new UIPublisher();
    	mainPanel = new VerticalContainer(); 
        formContainer = new FormContainer(HorizontalContainer.ALIGN_LEFT);
   	    
		// Passing true appends a blank row for entering a new station ID.
		stationForm.setStationInformation(uiPublisher.getStations(), true);
		formContainer.addRow("", stationForm);
		mainPanel.add(formContainer);
    }

    /**
     * @param uiPublisher
     *            the publisher that we will refresh any presentation details
     *            from
     */
    public void buildStationsFormValues(UIPublisher uiPublisher) {
        //================================
        // Stations
    	//================================    	

    	stationForm.setStationInformation(uiPublisher.getStations(), true);
    }
    //Returns the station IDs entered in the form
    public List<String> setStationValues() {
      	List<String> channels = new ArrayList<String>();
      	// getChannels skips the header row and returns a new list of trimmed IDs, leaving out
      	// blank rows.
      	channels = stationForm.getChannels();
      	
      	return channels;
    }
    
}
