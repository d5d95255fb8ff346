/*
 * Base for the partner create forms: the constructor builds a captioned vertical panel, and
 * subclasses call initForm to add the save and cancel row and hand both parts to the inherited
 * initWidget. Save runs the subclass clear, then the inherited validate. A non-empty message list
 * is shown in the message area; an empty one hands the commit to the parent container's
 * validateAndSubmit. Cancel only moves browser history back to the provider or receiver list,
 * chosen from the parent's current partner.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.provider.ProviderTabContainer;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Abstract class for create tab
 * 
 */
public abstract class AbstractPartnerCreateTab extends AbstractPartnerTab implements IPartnerCreateTab
{
   protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

   protected final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

   protected final VerticalContainer mainPanel;

   protected HorizontalContainer buttonContainer;
   
   private final AbstractPartnerTabContainer parentTabContainer;

   private ButtonWidget saveButton;

   private ButtonWidget cancelButton;

   private CaptionContainer captionContainer;

   public AbstractPartnerCreateTab( AbstractPartnerTabContainer parentTabContainer )
   {

      this.parentTabContainer = parentTabContainer;

      mainPanel = new VerticalContainer();
      mainPanel.setSpacing( 0 );
      mainPanel.setWidth("800px");
      
      // The provider caption is used only when the parent is a ProviderTabContainer; any other
      // container gets the receiver caption.
      String captionText = (parentTabContainer instanceof ProviderTabContainer ? constants.providerDetails()
         : constants.receiverDetails());

      captionContainer = new CaptionContainer( captionText );
      captionContainer.addStyleName( "epg-caption-panel" );
      captionContainer.add( mainPanel );

   }

   /**
    * The button row is built first because buttonContainer stays null until initButtonContainer
    * runs, and initWidget needs it.
    */
   protected void initForm()
   {
      initButtonContainer();
      
      initWidget( captionContainer, buttonContainer );
   }

   private void initButtonContainer()
   {
      initSaveButtons();
      initCancelButton();
      // button Container
      buttonContainer = new HorizontalContainer();
      buttonContainer.setStyleName( "epg-partnerview-button-panel" );

      buttonContainer.add( saveButton );
      buttonContainer.add( cancelButton );

   }

   private void initSaveButtons()
   {
      saveButton = ButtonFactory.createSaveImageButton( new ClickHandler() {

         @Override
         public void onClick(ClickEvent event)
         {
            // Clearing runs before validation so that errors from an earlier attempt do not mix
            // with the new ones.
            clear();
            List<String> validationMsg = validate();
            
            if (CollectionUtils.isNotEmpty(validationMsg))
            {
               MessageAreaUtils.displayErrorMessages(validationMsg, messageArea);
            }
            else
            {
               parentTabContainer.validateAndSubmit();
            }
         }

      } );
      saveButton.setVisible( true );

   }

   public abstract void clear();

   private void initCancelButton()
   {
      cancelButton = ButtonFactory.createCancelButton( new ClickHandler() {

         @Override
         public void onClick(ClickEvent event)
         {
            // Builds the token "epg.provider" for a Provider partner and "epg.receiver" for any
            // other type, so the parent's getPartner must not return null here.
            EPGHistory.newItem( "epg." + (parentTabContainer.getPartner().getPartnerType() == PartnerType.Provider ? "provider" : "receiver"));
         }
      } );

   }

   @Override
   public void setButtonVisible(boolean visible)
   {
      // saveButton is null until initForm has run, so a call made before that changes nothing.
      if (saveButton != null)
         saveButton.setVisible( visible );
   }

   public abstract void clearVaildationError();
}
