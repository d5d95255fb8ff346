/*
 * Modal popup that copies one schedule to another provider. On construction it asks the server for
 * the provider list and builds its layout: a header, a message area, the target-provider dropdown
 * and two rows of check boxes. OK first asks the server whether copied data already exists at the
 * chosen provider. If it does, the user must confirm before the copy request goes out. The copy
 * request carries the schedule, the target provider id and the names of the checked property
 * groups, and the popup hides when that request succeeds. Cancel hides the popup and shows the
 * parent panel again; the dropdown and check boxes are fields shared by the layout builders and
 * the OK handler.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.LabelWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CopyScheduleAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.ericsson.cms.epgmgmt.shared.IsCopyDataExistsInProviderAction;
import com.ericsson.cms.epgmgmt.shared.ProgramPropertyGroupEnum;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class CopyScheduleForm
    extends PopupPanel
{
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    /**
     * Each item shows a partner name and holds that partner's id. The list is filled
     * asynchronously by loadCopyScheduleToProviderList.
     */
    private final TypedListBoxWidget<Long> copyScheduleToProviderList = new TypedListBoxWidget<Long>();
    
    /**
     * The schedule being copied. Its provider id keeps its own provider out of the dropdown, and
     * the object itself is sent in both server requests.
     */
    private final UiSchedule schedule;
    private final MessageArea messageArea = new MessageArea();
    private final LabelWidget includeChangesText = new LabelWidget( constants.includeChangesOn() );
    private final LabelWidget includeChildTableText = new LabelWidget( constants.includeChildTables() );
    /**
     * Shown again only when the user cancels; a successful copy just hides this popup.
     */
    private final ScheduleDetailsTabbedPanel parentPanel;

    
    /**
     * Each of these six boxes maps to one ProgramPropertyGroupEnum name in
     * getChangeGroupToBeInclude. Only checked boxes reach the copy request.
     */
    private final CheckBoxWidget programRatingCheckBox = new CheckBoxWidget( constants.ratingLabel() );
    private final CheckBoxWidget programVideoCheckBox = new CheckBoxWidget( constants.videoLabel() );
    private final CheckBoxWidget programAudioChildCheckBox = new CheckBoxWidget( constants.audioLabel() );
    private final CheckBoxWidget programUserDataCheckBox = new CheckBoxWidget( constants.userDataLabel() );
    private final CheckBoxWidget scheduleGenericCheckBox = new CheckBoxWidget( constants.scheduleGeneric() );
    private final CheckBoxWidget programGenericCheckBox = new CheckBoxWidget( constants.programGeneric() );

    /**
     * The provider request starts before the layout is built. The layout adds this same dropdown
     * instance, so items that arrive later still appear in the displayed list.
     */
    public CopyScheduleForm( UiSchedule schedule,
                             ScheduleDetailsTabbedPanel scheduleDetailsTabbedPanel )
    {
        this.schedule = schedule;
        // Modal with glass: a screen-covering layer sits behind the popup, and events aimed at
        // widgets outside it are ignored while it is open.
        setModal( true );
        setGlassEnabled( true );
        
        this.parentPanel = scheduleDetailsTabbedPanel;
        
        initProviderDropdown();
        
        VerticalContainer panel = new VerticalContainer();
        panel.add( createContentPanel( schedule ) );
        panel.add( createButtonPanel() );
        
        setWidget( panel );
    }

    /**
     * Public, so it can be called again; each call clears the dropdown and requests the provider
     * list anew.
     */
    public void initProviderDropdown()
    {
        copyScheduleToProviderList.addStyleName( "epg_copySchedule_dropdown" );
        loadCopyScheduleToProviderList();
    }

    private VerticalContainer createContentPanel( UiSchedule schedule )
    {
        messageArea.reset();
        messageArea.addStyleName( "epg-pg-copy-schedule-MessagePanel-error" );
        VerticalContainer vPanel = new VerticalContainer();
        vPanel.addStyleName( "epg_PopupContent" );
        vPanel.add( createHeader( schedule ) );
        vPanel.add( messageArea );
        vPanel.add( createMainContentPanel() );
        return vPanel;
    }
    
    private CaptionContainer createMainContentPanel()
    {
        CaptionContainer mainContentPanel = new CaptionContainer( constants.copy() );
        mainContentPanel.add( createCopyOptionPanel() );
        mainContentPanel.addStyleName( "epg-pg-copy-schedule-caption-panel" );
        return mainContentPanel;
    }

    private LabelWidget createHeader( UiSchedule schedule )
    {
        // The header shows the shortened title. The full title is set as the tooltip, so long
        // titles stay readable on hover.
        LabelWidget header = new LabelWidget( constants.programLabel() + " : " + schedule.getElipsedProgramTitle() );
        header.setTitle( schedule.getProgramTitle() );
        header.addStyleName( "epg-copy-pg-title" );
        return header;
    }

    private VerticalContainer createCopyOptionPanel()
    {
        VerticalContainer mainPanel = new VerticalContainer();
        mainPanel.add( createProviderOptions() );
        mainPanel.add( createCopyPropertiesGroupOptions() );
        mainPanel.add( createCopyGenericOptions() );
        return mainPanel;
    }
    
    private HorizontalContainer createProviderOptions()
    {
        HorizontalContainer providerPanel = new HorizontalContainer();
        providerPanel.setVerticalAlignment( HorizontalPanel.ALIGN_MIDDLE );
        providerPanel.add( getCopyToText() );
        providerPanel.add( new HTML( "&nbsp;" ) );
        providerPanel.add( copyScheduleToProviderList );
        providerPanel.addStyleName( "epg-program-guide-copy-schedule-panel" );
        return providerPanel;
    }
    
    private HorizontalPanel createCopyPropertiesGroupOptions()
    {

        HorizontalPanel scheduleOptionsPanel = new HorizontalPanel();
        // Alignment applies to cells added after it is set. Here only the label cell is vertically
        // centred, and the check box cells that follow are aligned to the top.
        scheduleOptionsPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_MIDDLE );
        scheduleOptionsPanel.add( includeChangesText );
        scheduleOptionsPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_TOP );
        scheduleOptionsPanel.add( programRatingCheckBox );
        scheduleOptionsPanel.add( programVideoCheckBox );
        scheduleOptionsPanel.add( programAudioChildCheckBox );
        scheduleOptionsPanel.add( programUserDataCheckBox );
        scheduleOptionsPanel.addStyleName( "epg-program-guide-copy-schedule-panel" );

        return scheduleOptionsPanel;
    }
    
    private HorizontalPanel createCopyGenericOptions()
    {
        HorizontalPanel genericsOptionsPanel =new HorizontalPanel();
        // Same pattern as the property-group row: the label is centred and the two generic check
        // boxes are top-aligned.
        genericsOptionsPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_MIDDLE );
        genericsOptionsPanel.add( includeChildTableText );
        genericsOptionsPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_TOP );
        genericsOptionsPanel.add( scheduleGenericCheckBox );
        genericsOptionsPanel.add( programGenericCheckBox );
        genericsOptionsPanel.addStyleName( "epg-program-guide-copy-schedule-panel" );
        
        return genericsOptionsPanel;
    }
    
    private HorizontalContainer createButtonPanel()
    {
        HorizontalContainer buttonPanel = new HorizontalContainer();
        // The alignment is switched between adds, so the OK cell is right-aligned and the Cancel
        // cell left-aligned, which puts the two buttons next to each other.
        buttonPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
        
        buttonPanel.add( createOKButton() );
        
        buttonPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_LEFT );
        buttonPanel.add( createCancelButton() );
       
        buttonPanel.addStyleName( "epg-button-panel" );
        
        return buttonPanel;
    }

    private ButtonWidget createCancelButton()
    {
        return ButtonFactory.createCancelButton( new ClickHandler() 
            {
                @Override
                public void onClick( ClickEvent event )
                {
                    // The popup is hidden before the parent panel is shown again. Cancel is the
                    // only path in this class that restores the parent.
                    closePanel();
                    parentPanel.show();
                }
        } );
    }
    
    private ButtonWidget createOKButton()
    {
        return ButtonFactory.createOKButton( new CopyScheduleHandler() );
    }
    
    public void closePanel()
    {
        hide();
    }

    private void loadCopyScheduleToProviderList()
    {
        // Clearing before the request means stale entries are not shown while waiting for the
        // response.
        copyScheduleToProviderList.clear();
        rpc.execute( new GetPartnersAction( PartnerType.Provider ), new UIHandler<GetPartnersResult>()
        {
            @Override
            public void onSuccess( GetPartnersResult result )
            {
                // Clearing again when the response arrives stops two overlapping loads from both
                // appending, which would list every provider twice.
                copyScheduleToProviderList.clear();
                // With no result or no partners the dropdown stays empty. OK then finds no
                // selection and does nothing.
                if( result == null || CollectionUtils.isEmpty( result.getPartners() ) )
                {
                    return;
                }
                for( UIPartner t : result.getPartners() )
                {
                    // Deactivated partners and the schedule's own provider are skipped. The
                    // numeric partner id is compared with the provider id by its string form, so
                    // partner 42 is excluded when getProviderId() returns "42".
                    if( !t.isDeactive() && !CopyScheduleForm.this.schedule.getProviderId().equals( String.valueOf( t.getId()) ))
                    {
                        copyScheduleToProviderList.addItem( t.getName(), t.getId() );
                    }
                }
            }
        } );
    }

    private Widget getCopyToText()
    {
        LabelWidget copyToLable = new LabelWidget();
        // Reads as the copy-to text, then the shortened program title in square brackets, then the
        // to-provider text, all placed before the dropdown.
        copyToLable.setText( constants.copyScheduleTo() + "[" + schedule.getElipsedProgramTitle() + "] "
                + constants.toProvider() );
        return copyToLable;
    }



    /**
     * Runs the check-then-copy sequence. Each step is an asynchronous server call chained from the
     * previous call's success callback.
     */
    private final class CopyScheduleHandler
        implements ClickHandler
    {
        @Override
        public void onClick( ClickEvent event )
        {
            // With no provider selected the click is ignored: no request is sent and no message is
            // shown.
            if( copyScheduleToProviderList.getSelectedItem() == null )
            {
                return;
            }
            // The selected Long id is sent as text, so 42L becomes "42". It is captured here and
            // reused by every later step of this click.
            final String selectedProviderId = String.valueOf( copyScheduleToProviderList.getSelectedItem() );
            // Asks the server whether data for this program and schedule already exists at the
            // target provider before anything is written.
            rpc.execute( new IsCopyDataExistsInProviderAction( selectedProviderId, schedule.getProgramId(), schedule ), new UIHandler<BooleanResult>()
            {
                @Override
                public void onSuccess( BooleanResult result )
                {
                    // A true result opens a confirm dialog, and the copy runs only if the user
                    // presses OK there. A false result copies straight away.
                    if( result.isTrue() )
                    {
                        PopupBuilder.confirmWithOkAction( constantsMsg.copyDataExists(), addCopyOkAction( selectedProviderId ) );
                    }
                    else
                    {
                        performCopy( selectedProviderId );
                    }
                }
            } );
           
        }

        /**
         * Wraps performCopy for the confirm dialog. The provider id is captured at click time, so
         * changing the dropdown while the dialog is open does not change the target.
         */
        private CallbackAction addCopyOkAction( final String selectedProviderId )
        {
            return new CallbackAction()
            {
                public void doAction()
                {
                    performCopy( selectedProviderId );
                }
            };
        }

        private void performCopy( final String selectedProviderId )
        {
            // The popup is hidden only from onSuccess. If the request does not succeed, the form
            // stays open with its selections intact.
            rpc.execute( new CopyScheduleAction( schedule, selectedProviderId, getChangeGroupToBeInclude() ), new UIHandler<VoidResult> () 
            {
                @Override
                public void onSuccess( VoidResult result )
                {
                    closePanel();
                }
            } );  
        }

        /**
         * Builds the group names in a fixed order regardless of click order: rating, video, audio,
         * user data, schedule generic, program generic. For example, with rating and schedule
         * generic checked the list holds the toString of RATING followed by that of
         * SCHEDULE_GENERIC. With nothing checked, an empty list is still sent.
         */
        private List<String> getChangeGroupToBeInclude()
        {
            List<String> selectedGroups = new ArrayList<String>();
            if( programRatingCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.RATING.toString() );
            }
            if( programVideoCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.VIDEO.toString() );
            }
            if( programAudioChildCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.AUDIO.toString() );
            }
            if( programUserDataCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.USER_DATA.toString() );
            }
            if( scheduleGenericCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.SCHEDULE_GENERIC.toString() );
            }
            if( programGenericCheckBox.getValue() )
            {
                selectedGroups.add( ProgramPropertyGroupEnum.PROGRAM_GENERIC.toString() );
            }
            return selectedGroups;
        }
       
    }
}
