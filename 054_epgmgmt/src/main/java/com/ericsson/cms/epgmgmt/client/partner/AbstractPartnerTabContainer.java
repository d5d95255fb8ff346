/*
 * Holds one partner's screens and swaps between the create tab, the update tab and a "no partner"
 * message panel inside mainPanel. The shared fields partnerId and partner decide what a commit
 * does. A partnerId of 0 sends the create form to the server; any other value defers to the
 * subclass's onCommitUpdate. Server calls for get, create, update and remove go through rpc, and
 * their callbacks change partner, partnerId, the partner list and browser history. The subclass
 * factory methods are called while this constructor is still running.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.history.EPGHistory;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.PartnerConstantUtils;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.task.AbstractTaskTab;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.utils.ToastWindow;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CreatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.CreatePartnerResult;
import com.ericsson.cms.epgmgmt.shared.GetPartnerAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;
import com.ericsson.cms.epgmgmt.shared.RemovePartnerByIdAction;
import com.ericsson.cms.epgmgmt.shared.UpdatePartnerAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.logging.Level;

/**
 * Base class for partner tab container.
 * 
 */
public abstract class AbstractPartnerTabContainer extends Composite
{
   protected final PartnerListPanel partnerList;

   protected final SimpleContainer mainPanel;

   protected AbstractPartnerCreateTab createTab;

   protected PartnerUpdateTab updateTab;

   protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

   protected final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

   protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

   protected static final String STYLE_TABCONTAINER = "epg-tabContainer";

   /**
    * Zero marks create mode for onCommit; any other value is treated as the id of a stored
    * partner.
    */
   protected Long partnerId = 0L;

   protected final MessageArea messageArea;
   
   /**
    * Calls the abstract getEmptyPartner while the superclass is being built, before any subclass
    * field initializers have run.
    */
   protected UIPartner partner = getEmptyPartner();

   public AbstractPartnerTabContainer( PartnerListPanel partnerList, MessageArea messageArea)
   {
      this.partnerList = partnerList;
      this.messageArea = messageArea;

      mainPanel = new SimpleContainer();
      mainPanel.setWidth( "100%" );
      mainPanel.setHeight( "100%" );

      // initWidgets calls the abstract getCreateTab from here, so subclass code runs before the
      // subclass's own fields are set.
      initWidgets();

      initWidget( mainPanel );
   }

   private void initWidgets()
   {
      initCreateTab();
      initUpdateTab();
   }

   private void initCreateTab()
   {
      createTab = getCreateTab();
      createTab.setMessageArea(messageArea);
   }

   private void initUpdateTab()
   {
      // The update tab gets the empty partner held at construction; fetched partners reach it
      // later through refreshPartner.
      updateTab = new PartnerUpdateTab( this, partner);
      updateTab.setMessageArea(messageArea);
      updateTab.init();
   }

   public void setHeight( int height )
   {
      createTab.setHeight( height );
      updateTab.setHeight( height );
   }

   public void validateAndSubmit()
   {
      onCommit();
   }

   
   /**
    * partnerId is unboxed for the comparison with 0L, so it must not be null when a commit starts.
    */
   protected void onCommit()
   {
      // clear error message and confirmation message;
      clear();
      // The buttons are updated before the request is sent, using the partner held at this moment
      // to pick the create or modify permission.
      setButtonVisible();
      if (partnerId == 0L)
      {
         onCommitCreate();
      }
      else
      {
         onCommitUpdate();
      }
   }

   protected void onCommitCreate()
   {
      // Replaces the held partner with the one read from the create form, so the success callback
      // below reads this new object.
      partner = createTab.populatePartner();

      rpc.executeImmediate( new CreatePartnerAction( partner ), new UIHandler<CreatePartnerResult>() {

         @Override
         public void onSuccess(CreatePartnerResult partnerResult)
         {
            // A failed result only shows its validation messages; partner, partnerId and history
            // stay as they are.
            if (partnerResult.isFailed())
            {
               MessageAreaUtils.displayErrorMessages(partnerResult.getValidationMessages(), messageArea);
            }
            else
            {
               setConfirmationMessage( constantsMsg.partnerSuccess(PartnerConstantUtils.getPartnerType(getPartner())) );
               updateTab.saveSuccess();
               // For a Provider partner whose new id is 42, the token is "epg.provider.id=42"; any
               // other type gives "epg.receiver.id=42".
               EPGHistory.newItem( "epg." +  (partner.getPartnerType() == PartnerType.Provider ? "provider" : "receiver") + ".id=" + partnerResult.getPartnerId() );
            }
         }

      } );
      
   }

   protected abstract void onCommitUpdate();

 
   /**
    * Records the id and pushes a history token, for example the anchor name followed by ".id=7";
    * no partner data is fetched here.
    */
   public void viewCreatePartnerDetails(Long partnerId)
   {
      clear();
      
      this.partnerId = partnerId;
      EPGHistory.newItem( getAnchorName() + ".id=" + partnerId, false);
   }
   
   public void viewCreatePartner()
   {
      // The id is reset first so that the next commit creates a partner instead of updating one.
      partnerId = 0L;
      clear();
      createTab.reload();
      displayCreate();
   }

   public void displayEmpty()
   {
      clear();
      partnerList.selectFirst();

   }

   private void displayCreate()
   {
      clear();
      mainPanel.setWidget( createTab );
   }
   
   public void displayAnMessagePanel()
   {
      clear();
      // The text names the type taken from the held partner's localize key, so that partner must
      // have a non-null type.
      String msg = constantsMsg.noPartnerExist(constants.getString(partner.getPartnerType().getLocalizeKey()));
      VerticalContainer messageContainer = new VerticalContainer();
      // The same blank image is used twice, once above the text and once before it, as spacing.
      Image emptyImageRow = new Image("cms_epgmgmt_ui/images/layer-indicator-blank.png");
      Image emptyImageCollumn = new Image("cms_epgmgmt_ui/images/layer-indicator-blank.png");
      HorizontalPanel messagePanel = new HorizontalPanel();
      messagePanel.add(emptyImageCollumn);
      messagePanel.add(new Label(msg));

      messageContainer.add(emptyImageRow);
      messageContainer.add(messagePanel);
      

      mainPanel.setWidget(messageContainer);
   }

   private void displayUpdate()
   {
      clear();
      mainPanel.setWidget( updateTab );
   }

   protected abstract void onDelete();

   public void disableButtons()
   {
      updateTab.disableButtons();

   }

   /**
    * Resets the message area and the create tab's validation errors, then blanks the info message;
    * the update tab is not touched.
    */
   public void clear()
   {
      messageArea.reset();
      createTab.clearVaildationError();
      setConfirmationMessage( "" );
      
   }

   public void loadPartnerDetails(Long partnerId)
   {
      clear();
      this.partnerId = partnerId;
      getPartnerDetail( partnerId );
   }

   public void setButtonVisible()
   {
      // Uses the "EPGManager_Create" permission for a new partner and "EPGManager_Modify" for any
      // other; only the create tab's save button is affected.
      createTab.setButtonVisible( AuthManager.isAuthorized( partner.isNew() ? "EPGManager_Create" : "EPGManager_Modify" ) );
   }

   protected String saveWarningMessage()
   {
      return constantsMsg.partnerSaveWarningMessage(PartnerConstantUtils.getPartnerActionType(partner));
   }

   private void getPartnerDetail(Long partnerId)
   {
      rpc.execute( new GetPartnerAction( partnerId ), new UIHandler<PartnerResult>() {

         @Override
         public void onSuccess(PartnerResult result)
         {
            // A result without a partner leaves the current view and fields unchanged.
            if (result.getPartner() != null)
            {
               // displayUpdate clears messages first; then the id, the update tab and the held
               // partner all take the fetched values.
               displayUpdate();
               setPartnerId( result.getPartner().getId() );
               updateTab.refreshPartner( result.getPartner() );
               setPartner(result.getPartner());
               
               // An inactive partner is still shown, but a warning toast with the partner type's
               // label is also raised.
               if (!result.getPartner().isActive())
               {
                  String partnerLabel = constants.getString(result.getPartner().getPartnerType().getLocalizeKey());
                  ToastWindow.getInstance().prompt(constantsMsg.cannotEditTaskWhilePartnerIsDisabled(partnerLabel), Level.WARNING, 15000);
               }
            }
         }
      } );

   }

   protected void setConfirmationMessage(String message)
   {
      messageArea.setInfoMessage( message );
   }

   public UIPartner getPartner()
   {
      return partner;
   }

   public void setPartner(UIPartner partner)
   {
      this.partner = partner;
   }

   public Long getPartnerId()
   {
      return partnerId;
   }

   public void setPartnerId(Long partnerId)
   {
      this.partnerId = partnerId;
   }

   /**
    * On failure the error goes to the message area and false is returned. On success a
    * confirmation is shown, the list is reloaded at the parameter's id, and the list entry is
    * renamed from the partner field, not from the parameter.
    */
   protected void doUpdate(final UIPartner partner)
   {
      rpc.execute( new UpdatePartnerAction( partner ), new UIHandler<VoidResult>() {

         @Override
         public boolean handleFailure(Throwable caught)
         {
            MessageAreaUtils.handleException(caught, messageArea);
            return false;
         }

         @Override
         public void onSuccess(VoidResult result)
         {
            setConfirmationMessage( constantsMsg.partnerUpdatedSuccess(PartnerConstantUtils.getPartnerType(partner)) );
            reloadPartnerList( partner.getId() );
            refreshPartnerList();
         }

      } );
   }

   protected void refreshPartnerList()
   {
      partnerList.updatePartnerName(partner.getId(), partner.getName(), partner.isActive());
   }
   
   /**
    * Also reloads the update tab's task tab and calls saveSuccess on the update tab, so any caller
    * gets all three refreshes.
    */
   public void reloadPartnerList(Long id)
   {
      partnerList.reload( id );
      updateTab.getTaskTab().reload();
      updateTab.saveSuccess();
   }
   
   protected void restorePartnerState() 
   {
      // The checkbox and the model flag are both set to true, so the form and the held partner
      // agree.
      updateTab.getBasicTab().getBasicForm().getIsEnabled().setValue(true);
      partner.setActive(true);
   }

   ///////////////////////////////////////////////////////////////////////
   //
   // Abstract Methods
   //
   ///////////////////////////////////////////////////////////////////////
   protected abstract AbstractPartnerCreateTab getCreateTab();

   protected abstract AbstractTaskTab getTaskTab(UIPartner partner);

   protected abstract UIPartner getEmptyPartner();

   protected abstract String getAnchorName();
    
   /**
    * getPartnerId is read inside doAction, so the partner removed is the one current when the
    * callback runs, not when it was built.
    */
   protected CallbackAction addRemovePartnerOkAction()
   {
      CallbackAction okAction = new CallbackAction() {

         @Override
         public void doAction()
         {
            rpc.execute( new RemovePartnerByIdAction( getPartnerId() ), new UIHandler<VoidResult>() {

               @Override
               public boolean handleFailure(Throwable caught)
               {
                  MessageAreaUtils.handleException(caught, messageArea);
                  return false;
               }

               @Override
               public void onSuccess(VoidResult result)
               {
                  // reset to an empty partner and select the first partner in the list
                  partner = getEmptyPartner();
                  // The log tab is refreshed with the new empty partner before the list selects
                  // its first entry.
                  updateTab.getLogTab().refreshData(partner);
                  partnerList.selectFirst();
               }

            } );

         }
      };
      return okAction;
   }
}
