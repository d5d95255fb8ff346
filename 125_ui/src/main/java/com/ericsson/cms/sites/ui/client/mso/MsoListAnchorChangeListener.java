/*
 * Reacts to menu anchor changes for the MSO list panel. After cleaning the panel, it opens the
 * creation form for anchors containing "New" or loads one MSO by id through the asynchronous view
 * service when the anchor names msoId. Any other anchor refreshes the list. A fetched MSO is set
 * on the panel and then rendered, while a failure shows a localized error in the panel's message
 * area.
 */
package com.ericsson.cms.sites.ui.client.mso;

import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.sites.ui.client.mso.model.UiMso;
import com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService;
import com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewServiceAsync;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class MsoListAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {
    private I18nSitesMessages messages = new I18nSitesMessages();
    private static final String ANCHOR_NEW = "New";
    private static final String PARAM_SPLITOR = "msoListId=";
    private static String MSO_LIST_ID="msoId";
    private static String PARAMETER_DELIMITER="&";
    private static String VALUE_DELIMITER="=";
    private final MSOListPanel widget;
    private IMsoViewServiceAsync viewService ;

   
    public MsoListAnchorChangeListener(MSOListPanel msoListPanel) {  
        
        this.widget = msoListPanel;
    } 
    
     
  @Override
  public void anchorChanged(String anchor) {
    Integer msoListId=0 ;
     // Cleanup runs before every branch, so each branch starts from a cleaned panel.
     widget.cleanup();
     // "New" is checked first, so an anchor containing both New and msoId opens the creation form.
     if (anchor != null && anchor.contains(ANCHOR_NEW)) {
         widget.create();
     } else { 
     if (anchor != null && anchor.contains(MSO_LIST_ID)) {
         // This drops the first character: "#msoId=5&tab=2" becomes "msoId=5&tab=2", which splits
         // into msoId=5 and tab=2 and yields id 5.
         anchor = anchor.substring(1);
         String[] params=anchor.split(PARAMETER_DELIMITER);
         for (String param : params) {
             String [] paramValue=param.split(VALUE_DELIMITER);
             // Names match case-insensitively, and a later msoId parameter overrides an earlier
             // one.
             if(paramValue[0].equalsIgnoreCase(MSO_LIST_ID)) {
                 msoListId=Integer.parseInt(paramValue[1]);
                 
             }
             
         }
         // If the id is still 0, the fallback takes the text after "msoListId=" up to the next
         // "&".
         if(msoListId==0) {
             String [] idParams= anchor.split(PARAM_SPLITOR);
             String [] params2=idParams[1].split(PARAMETER_DELIMITER);
             if(params2[0] !=null) {
                 msoListId=Integer.parseInt(params2[0]);
             }         
         }
         // A new service proxy is created on each id load.
         viewService = GWT.create(IMsoViewService.class);
        viewService.getMsoById(msoListId,new NeptuneAsyncCallback<UiMso>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
              widget.getMessageArea().setErrorMessage(messages.errorRetrievingMsoRecords(caught.getMessage()));    
            }
            @Override
            public void onNeptuneSuccess(UiMso result) { 
              UiMso mso = result;
              // The MSO is stored on the panel before update renders it.
              widget.setMso(mso);
               widget.update(mso);                          
            }
            
        });        
     }else{ 
         // Null anchors and anchors naming neither New nor msoId end here.
         widget.refresh(null);         
     }
     }
  }  
}
