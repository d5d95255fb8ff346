package com.ericsson.cms.epgmgmt.client.i18n.wrapper;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;

/**
 * The Class EPGComponentConstantsWrapper.
 */
public class EPGComponentConstantsWrapper {

	/** The constants. */
	protected final static EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

    /**
     * Wraps the GWT-generated EPGComponentConstants so that every label goes through
     * GWTMessageBundleUtil.getLocalizedLable, which is given a string key and the compiled
     * default. The constants field is built once per class by GWT.create. That call must receive
     * the class literal written inline so the GWT compiler can substitute the generated
     * implementation. All instances of this wrapper share that one object.
     */
    public String properties() {
    	// The key literal and the constants method are two separate names that are kept equal by
    	// hand. Renaming one does not rename the other, and the compiler cannot catch a mismatch,
    	// so a method renamed without its literal keeps reading the old key. The default argument
    	// is evaluated before the lookup runs, so the constants method is called on every request,
    	// even when the lookup returns other text.
    	return GWTMessageBundleUtil.getLocalizedLable("properties", constants.properties());
	}

	/**
	 * File name
	 */
	public String filename() {
		return GWTMessageBundleUtil.getLocalizedLable("filename", constants.filename());
	}

	/**
	 * Data Loading Error
	 */
	public String loadingError() {
		return GWTMessageBundleUtil.getLocalizedLable("loadingError", constants.loadingError());
	}

	/**
	 * Publisher Window Title
	 */
        public String publisherTitleName()
        {
            return GWTMessageBundleUtil.getLocalizedLable("publisherTitleName", constants.publisherTitleName());
        }

        public String publisherBasicDisplayName()
        {
            return GWTMessageBundleUtil.getLocalizedLable("publisherBasicDisplayName", constants.publisherBasicDisplayName());
        }
		/**
		 * Publisher Button Label
		 */
        public String publisherMsgLabel()
        {
            return GWTMessageBundleUtil.getLocalizedLable("publisherMsgLabel", constants.publisherMsgLabel());
        }

        public String publisherName()
        {
            return GWTMessageBundleUtil.getLocalizedLable("publisherName", constants.publisherName());
        }

	/**
	 * Site Level Menu
	 */
	public String sitesSubMenu() {
		return GWTMessageBundleUtil.getLocalizedLable("sitesSubMenu", constants.sitesSubMenu());
	}

	/**
	 * EPGStation Filters Label
	 */
        public String stationFiltersLabel()
        {
            return GWTMessageBundleUtil.getLocalizedLable("stationFiltersLabel", constants.stationFiltersLabel());
        }

	/**************************************************************************************************************************************
	 * 
	 * Site Config -> Provider -> Export
	 * 
	 **************************************************************************************************************************************
	 */
	
	/**
	 * Export Button Tab between direct and Network file
	 */
	public String exportDirectTabName() {
		return GWTMessageBundleUtil.getLocalizedLable("exportDirectTabName", constants.exportDirectTabName());
	}
	
	/**************************************************************************************************************************************
	 * 
	 * Program Guide Filter Config
	 * 
	 **************************************************************************************************************************************
	 */
	/**
	 * Day
	 */
	public String scheduleWindowByDay() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleWindowByDay", constants.scheduleWindowByDay());
	}
	
	/**
	 * Week
	 */
	public String scheduleWindowByWeek() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleWindowByWeek", constants.scheduleWindowByWeek());
	}
	
	/**
	 * Month
	 */
	public String scheduleWindowByMonth() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleWindowByMonth", constants.scheduleWindowByMonth());
	}

	/**
	 * By Time Range
	 */
	public String scheduleWindowByTimeRange() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleWindowByTimeRange", constants.scheduleWindowByTimeRange());
	}
	/**
	 * "Export" button label
	 */
	public String buttonLabelExport() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelExport", constants.buttonLabelExport());
	}
	
	/**
	 * Import button label
	 */
	public String buttonLabelImport() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelImport", constants.buttonLabelImport());
	}
	
	/**
	 * Import button tip
	 */
	public String buttonLabelImportTip() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelImportTip", constants.buttonLabelImportTip());
	}

	/**
	 * Export button tip
	 */
	public String buttonLabelExportTip() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelExportTip", constants.buttonLabelExportTip());
	}
	
	/**
	 * Export CSV button tip
	 */
    public String buttonLabelExportCSVTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("buttonLabelExportCSVTip", constants.buttonLabelExportCSVTip());
    }
	/**
	 * "Save" button label
	 */
	public String buttonLabelSave() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelSave", constants.buttonLabelSave());
	}
	
	/**
	 * "Activate" button label
	 */
	public String buttonLabelActivate() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelActivate", constants.buttonLabelActivate());
	}
	
	/**
	 * "Deactivate" button label
	 */
	public String buttonLabelDeActivate() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelDeActivate", constants.buttonLabelDeActivate());
	}

	/**
	 * "Default" button label
	 */
	public String buttonLabelDefault() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelDefault", constants.buttonLabelDefault());
	}

	/**
	 * "Refresh" button label
	 */
	public String buttonLabelRefresh() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelRefresh", constants.buttonLabelRefresh());
	}

	/**
	 * "Delete" button label
	 */
	public String buttonLabelDelete() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelDelete", constants.buttonLabelDelete());
	}

    /**
     * "Add" button label
     */
    public String buttonLabelAdd() {
    	return GWTMessageBundleUtil.getLocalizedLable("buttonLabelAdd", constants.buttonLabelAdd());
    }
    
    /**
     * "Search" button label
     */
    public String buttonLabelSearch() {
    	return GWTMessageBundleUtil.getLocalizedLable("buttonLabelSearch", constants.buttonLabelSearch());
    }

    /**
     * "Start" button label
     */
    public String buttonLabelStart() {
    	return GWTMessageBundleUtil.getLocalizedLable("buttonLabelStart", constants.buttonLabelStart());
    }
    
    /**
     * "Close" button label
     */
    public String buttonLabelClose() {
    	return GWTMessageBundleUtil.getLocalizedLable("buttonLabelClose", constants.buttonLabelClose());
    }

    public String buttonLabelPrevious() {
        return GWTMessageBundleUtil.getLocalizedLable("buttonLabelPrevious", constants.buttonLabelPrevious());
    }

    public String buttonLabelNext() {
        return GWTMessageBundleUtil.getLocalizedLable("buttonLabelNext", constants.buttonLabelNext());
    }
    /**
     * Name
     */
    public String pluginFieldName() {
    	return GWTMessageBundleUtil.getLocalizedLable("pluginFieldName", constants.pluginFieldName());
    }

    /**
     * Value
     */
     public String pluginFieldValue() {
    	return GWTMessageBundleUtil.getLocalizedLable("pluginFieldValue", constants.pluginFieldValue());
    }
     /**
      * Default Value
      */
     public String pluginDefaultFieldValue()
     {
         return GWTMessageBundleUtil.getLocalizedLable("pluginDefaultFieldValue", constants.pluginDefaultFieldValue());
     }
     
     /**
      * Display Messages
      */
     public String pluginPropertiesDisplayMsgTab()
     {
         return GWTMessageBundleUtil.getLocalizedLable("pluginPropertiesDisplayMsgTab", constants.pluginPropertiesDisplayMsgTab());
     }
 
     /**
      * Use default display message.
      */
     public String pluginUseDefaultDisplayMsg()
     {
         return GWTMessageBundleUtil.getLocalizedLable("pluginUseDefaultDisplayMsg", constants.pluginUseDefaultDisplayMsg());
     }

     /**
      * Default msg is a generic message that can be displayed 
      * for all languages not recognized by the plugin
      */
     public String pluginDefaultMsg()
     {
         return GWTMessageBundleUtil.getLocalizedLable("pluginDefaultMsg", constants.pluginDefaultMsg());
     }
     
     /**
      * Edit tip
      */
     public String pluginPropertyesEditTip()
     {
         return GWTMessageBundleUtil.getLocalizedLable("pluginPropertyesEditTip", constants.pluginPropertyesEditTip());
     }
     
     /**
      * Log Display Messages
      */
     public String logDisplayMsgTab() {
    	 return GWTMessageBundleUtil.getLocalizedLable("logDisplayMsgTab", constants.logDisplayMsgTab());
     }
     
    /*************************************************************************************************************
     * 
     * Program Guide Page
     * 
     *************************************************************************************************************
     */

     /**
      * Program Guide Provider List
      */
     public String programGuideProvider() {
    	 return GWTMessageBundleUtil.getLocalizedLable("programGuideProvider", constants.programGuideProvider());
     }

     /**
      * Program Guide Headend
      */
     public String programGuideHeadend() {
    	 return GWTMessageBundleUtil.getLocalizedLable("programGuideHeadend", constants.programGuideHeadend());
     }

     /**
      * Program Guide Station
      */
     public String programGuideStation() {
    	 return GWTMessageBundleUtil.getLocalizedLable("programGuideStation", constants.programGuideStation());
     }
     
     /**
      * Program Guide Start Date
      */
     public String programGuideStartDate() {
    	 return GWTMessageBundleUtil.getLocalizedLable("programGuideStartDate", constants.programGuideStartDate());
     }
     
     /**
      * Program Guide Date Format
      */
     public String dateFormat() {
 		// The result is a date pattern, yet it goes through the same lookup as the plain captions.
 		// A localized entry under this key replaces the pattern itself, so it must stay a valid
 		// pattern for whatever code consumes it.
 		return GWTMessageBundleUtil.getLocalizedLable("dateFormat", constants.dateFormat());
 	}
     
     /**
      * Program Guide Start Time
      */
     public String programGuideStartTime() {
    	 return GWTMessageBundleUtil.getLocalizedLable("programGuideStartTime", constants.programGuideStartTime());
     }


    /**
     * Program Guide Duration
     */
    public String programGuideDuration() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideDuration", constants.programGuideDuration());
    }
    
    /**
     * Program Guide sort by fieldset label
     */
    public String programGuideSortBy() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideSortBy", constants.programGuideSortBy());
    }
    
    /**
     * Program Guide ascending label
     */
    public String programGuideAscending() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideAscending", constants.programGuideAscending());
    }
    
    /**
     * Program Guide descending label
     */
    public String programGuideDescending() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideDescending", constants.programGuideDescending());
    }
    
    /**
     * Program Guide view with show schedules label
     */
    public String programGuideShowSchedules() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideShowSchedules", constants.programGuideShowSchedules());
    }
    
    /**
     * Program Guide view with program result label
     */
    public String programGuideProgramResults() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideProgramResults", constants.programGuideProgramResults());
    }
    
    /**
     * Program Guide data panel label
     */
    public String programGuideData() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideData", constants.programGuideData());
    }
    
    /**
     * Program Guide start search label
     */
    public String searchProgramGuide() {
    	return GWTMessageBundleUtil.getLocalizedLable("searchProgramGuide", constants.searchProgramGuide());
    }
    
    /**
     * Station times header label
     */
    public String stationTimesHeaderLabel() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationTimesHeaderLabel", constants.stationTimesHeaderLabel());
    }
    
    /**
     * Schedules Window title with selected program
     */
    public String scheduleWithProgLabel() {
    	return GWTMessageBundleUtil.getLocalizedLable("scheduleWithProgLabel", constants.scheduleWithProgLabel());
    }
    
    /**
     * Program Guide view with all schedules when clicking the station cell
     */
    public String programguidescheduleview() {
    	return GWTMessageBundleUtil.getLocalizedLable("programguidescheduleview", constants.programguidescheduleview());
    }
    
    /**
     * Schedule Conflict Indication Message
     */
    public String conflictIndicationMsg() {
    	return GWTMessageBundleUtil.getLocalizedLable("conflictIndicationMsg", constants.conflictIndicationMsg());
    }
    
    /**
     * More schedule indication msg
     */
    public String moreScheduleIndicate() {
    	return GWTMessageBundleUtil.getLocalizedLable("moreScheduleIndicate", constants.moreScheduleIndicate());
    }
    
    /**
     * More schedule hint message
     */
    public String moreScheduleHintMsg() {
    	return GWTMessageBundleUtil.getLocalizedLable("moreScheduleHintMsg", constants.moreScheduleHintMsg());
    }
    
    public String confirmCreateDefaultEditableSetting() {
    	return GWTMessageBundleUtil.getLocalizedLable("confirmCreateDefaultEditableSetting", constants.confirmCreateDefaultEditableSetting());
    }
    
    /**
     * Tip used for Expired Time over Timezone
     */
    public String expiredTimeTimezoneTip(){
    	return GWTMessageBundleUtil.getLocalizedLable("expiredTimeTimezoneTip", constants.expiredTimeTimezoneTip());
    }
    
	/***********************************************************************************************
	 * 
	 * Common Headers
	 * 
	 ***********************************************************************************************
	 */
	/**
	 * Program header label, used for both Grid header and Form detail panel header
	 */
	public String programLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("programLabel", constants.programLabel());
	}

	/**
	 * UserData Label, used for both Grid header and Form detail panel header
	 */
	public String userDataLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("userDataLabel", constants.userDataLabel());
	}

	/**
	 * Grid's Header Column name of "UserData 1"
	 * 
	 */
	public String userData1Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData1Label", constants.userData1Label());
	}

	/**
	 * Grid's Header Column name of "UserData 2"
	 */
	public String userData2Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData2Label", constants.userData2Label());
	}

	/**
	 * Grid's Header Column name of "UserData 3"
	 * 
	 */
	public String userData3Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData3Label", constants.userData3Label());
	}

	/**
	 * Grid's Header Column name of "UserData 4"
	 */
	public String userData4Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData4Label", constants.userData4Label());
	}

	/**
	 * Grid's Header Column name of "UserData 5"
	 */
	public String userData5Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData5Label", constants.userData5Label());
	}

	/**
	 * Grid's Header Column name of "UserData 6"
	 */
	public String userData6Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData6Label", constants.userData6Label());
	}

	/**
	 * Grid's Header Column name of "UserData 7"
	 */
	public String userData7Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData7Label", constants.userData7Label());
	}

	/**
	 * Grid's Header Column name of "UserData 8"
	 */
	public String userData8Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData8Label", constants.userData8Label());
	}
	
	/**
	 * Grid's Header Column name of "UserData 9"
	 */
	public String userData9Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData9Label", constants.userData9Label());
	}
	
	public String userData10Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData10Label", constants.userData10Label());
	}
	
	/********************************************************************************************************************************************************************************************************************
	 * 
	 * Normalization Rules Management
	 * 
	 ********************************************************************************************************************************************************************************************************************
	 */
	
    /**
     * Truncate text length for display
     */
    public String normalizationRulesTipTruncate() {
    	return GWTMessageBundleUtil.getLocalizedLable("normalizationRulesTipTruncate", constants.normalizationRulesTipTruncate());
    }
    
	/***********************************************************************************************
	 * 
	 * Publisher Management
	 * 
	 ***********************************************************************************************
	 */
    /**
     * Menu item "Validation Rules"
     */
    public String validationRules() {
    	return GWTMessageBundleUtil.getLocalizedLable("validationRules", constants.validationRules());
    }

    /**
     * Menu item "Activity Logs"
     */
    public String activityLog() {
    	return GWTMessageBundleUtil.getLocalizedLable("activityLog", constants.activityLog());
    }
    
	public String publisher() {
		return GWTMessageBundleUtil.getLocalizedLable("publisher", constants.publisher());
	}
	
    /**
     * Menu item "EPGPluginMgmt"
     */
	public String epgPluginMgmt() {
		return GWTMessageBundleUtil.getLocalizedLable("epgPluginMgmt", constants.epgPluginMgmt());
	}

    /**
     * Menu item "Job Management"
     */
	public String jobManagement() {
		return GWTMessageBundleUtil.getLocalizedLable("jobManagement", constants.jobManagement());
	}

	/**
	 * Specified expired time for provider
	 */
	public String providerExpiredDataDays() {
		return GWTMessageBundleUtil.getLocalizedLable("providerExpiredDataDays", constants.providerExpiredDataDays());
	}

	/**
	 * Tab label of Specific Provider setting
	 */
	public String specifiedProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("specifiedProvider", constants.specifiedProvider());
	}

	/**
	 * Label for Provider Name
	 */
	public String providerName() {
		return GWTMessageBundleUtil.getLocalizedLable("providerName", constants.providerName());
	}

	/**
	 * Label for Receiver Name
	 */
	public String receiverName() {
		return GWTMessageBundleUtil.getLocalizedLable("receiverName", constants.receiverName());
	}

	/**
	 * Label for Partner Contact
	 */
	public String partnerContact() {
		return GWTMessageBundleUtil.getLocalizedLable("partnerContact", constants.partnerContact());
	}

	/**
	 * Label for Partner Email
	 */
	public String partnerEmail() {
		return GWTMessageBundleUtil.getLocalizedLable("partnerEmail", constants.partnerEmail());
	}

	/**
	 * Label for Format Type
	 */
	public String formatType() {
		return GWTMessageBundleUtil.getLocalizedLable("formatType", constants.formatType());
	}

	/**
	 * Label for Headend ID
	 */
	public String headendId() {
		return GWTMessageBundleUtil.getLocalizedLable("headendId", constants.headendId());
	}

	/**
	 * Label for Channel ID
	 */
	public String channelId() {
		return GWTMessageBundleUtil.getLocalizedLable("channelId", constants.channelId());
	}

	/**
	 * Label for Ingestion File Location
	 */
	public String ingestionFileLocation() {
		return GWTMessageBundleUtil.getLocalizedLable("ingestionFileLocation", constants.ingestionFileLocation());
	}

	/**
	 * Label for Export File Location
	 */
	public String exportFileLocation() {
		return GWTMessageBundleUtil.getLocalizedLable("exportFileLocation", constants.exportFileLocation());
	}

	/**
	 * Label for Subscribers
	 */
	public String subscribers() {
		return GWTMessageBundleUtil.getLocalizedLable("subscribers", constants.subscribers());
	}

	/**
	 * Label for Active
	 */
	public String active() {
		return GWTMessageBundleUtil.getLocalizedLable("active", constants.active());
	}

	/**
	 * Button for Add More Rules
	 */
	public String associateRules() {
		return GWTMessageBundleUtil.getLocalizedLable("associateRules", constants.associateRules());
	}

	/************************************************************************************************************************************
	 * 
	 * Provider Partner Properties
	 * 
	 ***********************************************************************************************************************************
	 */

	/**
	 * Tab Label of "Publisher Details"
	 */
	public String publisherDetails() {
		return GWTMessageBundleUtil.getLocalizedLable("publisherDetails", constants.publisherDetails());
	}

	/************************************************************************************************************************************
	 * 
	 * Publisher Partner Properties
	 * 
	 ***********************************************************************************************************************************
	 */

	/**
	 * Tab Label of "Data Filters"
	 */
	public String dataFilters() {
		return GWTMessageBundleUtil.getLocalizedLable("dataFilters", constants.dataFilters());
	}

	/**
	 * StationID
	 */
	public String stationID() {
		return GWTMessageBundleUtil.getLocalizedLable("stationID", constants.stationID());
	}

	/**
	 * Provider Window Title
	 */
	public String providerTitleName() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTitleName", constants.providerTitleName());
	}

	/**
	 * Tab Label of Provider Details
	 */
	public String providerDetails() {
		return GWTMessageBundleUtil.getLocalizedLable("providerDetails", constants.providerDetails());
	}

	/************************************************************************************************************************************
	 * 
	 * Receiver Partner Properties
	 * 
	 ***********************************************************************************************************************************
	 */

	/**
	 * Tab Label of "Receiver Details"
	 */
	public String receiverDetails() {
		return GWTMessageBundleUtil.getLocalizedLable("receiverDetails", constants.receiverDetails());
	}

	/*************************************************************************************************************
	 * 
	 * Job Status Display
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Plugin Job Status
	 */
	public String pluginJobStatusLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("pluginJobStatusLabel", constants.pluginJobStatusLabel());
	}

	/**
	 * Publisher Job Status Window Title
	 */
	public String publisherJobStatusTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("publisherJobStatusTitle", constants.publisherJobStatusTitle());
	}

	/**
	 * Provider Job Status Window Title
	 */
	public String providerJobStatusTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("providerJobStatusTitle", constants.providerJobStatusTitle());
	}

	/**
	 * Status window form label of current step
	 */
	public String currentJobStepLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("currentJobStepLabel", constants.currentJobStepLabel());
	}

	/**
	 * Status window form label of next execution time
	 */
	public String nextExecutionTimeLable() {
		return GWTMessageBundleUtil.getLocalizedLable("nextExecutionTimeLable", constants.nextExecutionTimeLable());
	}

	/**
	 * Status window button label of cancel job
	 */
	public String cancelJobButton() {
		return GWTMessageBundleUtil.getLocalizedLable("cancelJobButton", constants.cancelJobButton());
	}

	/*************************************************************************************************************
	 * 
	 * End of Job Status Display
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Manage Partners Menu Option
	 */
	public String partnersSubMenu() {
		return GWTMessageBundleUtil.getLocalizedLable("partnersSubMenu", constants.partnersSubMenu());
	}

	/**
	 * Grid's Header Column name of "UserData 11"
	 */
	public String userData11Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData11Label", constants.userData11Label());
	}

	/**
	 * General label of schedule tab
	 */
	public String scheduleLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleLabel", constants.scheduleLabel());
	}

	/**
	 * General label of Video
	 */
	public String videoLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("videoLabel", constants.videoLabel());
	}

	/**
	 * Program label of Schedule Language
	 */
	public String scheduleLanguage() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleLanguage", constants.scheduleLanguage());
	}

	/**
	 * Schedule Label of play mode
	 */
	public String playMode() {
		return GWTMessageBundleUtil.getLocalizedLable("playMode", constants.playMode());
	}

	/**
	 * General label of seconds
	 */
	public String seconds() {
		return GWTMessageBundleUtil.getLocalizedLable("seconds", constants.seconds());
	}

	/**
	 * General label of second abbreviation
	 */
	public String secondAbbr() {
		return GWTMessageBundleUtil.getLocalizedLable("secondAbbr", constants.secondAbbr());
	}

	/**
	 * "Premiere/Finale" is a field of schedule tab
	 */
	public String premiereFinale() {
		return GWTMessageBundleUtil.getLocalizedLable("premiereFinale", constants.premiereFinale());
	}

	/**
	 * Start Time constant
	 */
	public String startTime() {
		return GWTMessageBundleUtil.getLocalizedLable("startTime", constants.startTime());
	}

	/**
	 * End Time constant
	 */
	public String endTime() {
		return GWTMessageBundleUtil.getLocalizedLable("endTime", constants.endTime());
	}

	public String expiredTime() {
		return GWTMessageBundleUtil.getLocalizedLable("expiredTime", constants.expiredTime());
	}

	/**
	 * "Number of Parts" is a field of schedule tab
	 */
	public String numberOfParts() {
		return GWTMessageBundleUtil.getLocalizedLable("numberOfParts", constants.numberOfParts());
	}

	/**
	 * "Part Number" is a field of schedule tab
	 */
	public String partNumber() {
		return GWTMessageBundleUtil.getLocalizedLable("partNumber", constants.partNumber());
	}

	/*************************************************************************************************************
	 * 
	 * Schedule Tab
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * "3D" is a field of schedule tab
	 */
	public String threeD() {
		return GWTMessageBundleUtil.getLocalizedLable("threeD", constants.threeD());
	}

	/**
	 * "Blackout" is a field of schedule tab
	 */
	public String blackout() {
		return GWTMessageBundleUtil.getLocalizedLable("blackout", constants.blackout());
	}

	/**
	 * "Cable in the Classroom" is a field of schedule tab
	 */
	public String cableInClassroom() {
		return GWTMessageBundleUtil.getLocalizedLable("cableInClassroom", constants.cableInClassroom());
	}

	/**
	 * "CC" is a field of schedule tab
	 */
	public String cc() {
		return GWTMessageBundleUtil.getLocalizedLable("cc", constants.cc());
	}

	/**
	 * "DVS" is a field of schedule tab
	 */
	public String dvs() {
		return GWTMessageBundleUtil.getLocalizedLable("dvs", constants.dvs());
	}

	/**
	 * "Enhanced" is a field of schedule tab
	 */
	public String enhanced() {
		return GWTMessageBundleUtil.getLocalizedLable("enhanced", constants.enhanced());
	}

	/**
	 * "HD" is a field of schedule tab
	 */
	public String hd() {
		return GWTMessageBundleUtil.getLocalizedLable("hd", constants.hd());
	}

	/**
	 * "Joined In Progress" is a field of schedule tab
	 */
	public String joinedInProgress() {
		return GWTMessageBundleUtil.getLocalizedLable("joinedInProgress", constants.joinedInProgress());
	}

	/**
	 * "Letter Box" is a field of schedule tab
	 */
	public String letterBox() {
		return GWTMessageBundleUtil.getLocalizedLable("letterBox", constants.letterBox());
	}

	/**
	 * "Repeat" is a field of schedule tab
	 */
	public String repeat() {
		return GWTMessageBundleUtil.getLocalizedLable("repeat", constants.repeat());
	}

	/**
	 * "Request Record" is a field of schedule tab
	 */
	public String requestRecord() {
		return GWTMessageBundleUtil.getLocalizedLable("requestRecord", constants.requestRecord());
	}

	/**
	 * "Subtitled" is a field of schedule tab
	 */
	public String subtitled() {
		return GWTMessageBundleUtil.getLocalizedLable("subtitled", constants.subtitled());
	}

	/**
	 * Label of "Rating"
	 */
	public String ratingLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("ratingLabel", constants.ratingLabel());
	}

	/**
	 * "TV Rating" is a field of schedule tab
	 */
	public String tvRating() {
		return GWTMessageBundleUtil.getLocalizedLable("tvRating", constants.tvRating());
	}

	/**
	 * "Dialog" is a field of schedule tab
	 */
	public String dialogRating() {
		return GWTMessageBundleUtil.getLocalizedLable("dialogRating", constants.dialogRating());
	}

	/**
	 * "FV" is a field of schedule tab
	 */
	public String fvRating() {
		return GWTMessageBundleUtil.getLocalizedLable("fvRating", constants.fvRating());
	}

	/**
	 * "Language" is a field of schedule tab
	 */
	public String languageRating() {
		return GWTMessageBundleUtil.getLocalizedLable("languageRating", constants.languageRating());
	}

	/**
	 * "Sex" is a field of schedule tab
	 */
	public String sexRating() {
		return GWTMessageBundleUtil.getLocalizedLable("sexRating", constants.sexRating());
	}

	/**
	 * "Violence" is a field of schedule tab
	 */
	public String violenceRating() {
		return GWTMessageBundleUtil.getLocalizedLable("violenceRating", constants.violenceRating());
	}

	/**
	 * Label of "Audio"
	 */
	public String audioLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("audioLabel", constants.audioLabel());
	}

	/**
	 * "Stereo" is a field of schedule tab
	 */
	public String stereo() {
		return GWTMessageBundleUtil.getLocalizedLable("stereo", constants.stereo());
	}

	/**
	 * "Dolby" is a field of schedule tab
	 */
	public String dolby() {
		return GWTMessageBundleUtil.getLocalizedLable("dolby", constants.dolby());
	}

	/**
	 * "SAP" is a field of schedule tab
	 */
	public String sap() {
		return GWTMessageBundleUtil.getLocalizedLable("sap", constants.sap());
	}

	/*************************************************************************************************************
	 * 
	 * End of Schedule Tab
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * General tab name "Schedule"
	 */
	public String scheduleGeneric() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleGeneric", constants.scheduleGeneric());
	}

	/**
	 * General button name "Lock"
	 */
	public String buttonLock() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLock", constants.buttonLock());
	}

	/**
	 * General button name "Unlock"
	 */
	public String buttonUnlock() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonUnlock", constants.buttonUnlock());
	}

	/**
	 * General button name "Modify"
	 */
	public String buttonModify() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonModify", constants.buttonModify());
	}

	/**
	 * General button name "Discard"
	 */
	public String buttonDiscard() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonDiscard", constants.buttonDiscard());
	}

	/**
	 * Forms label of "Copy Schedule To"
	 */
	public String copyScheduleTo() {
		return GWTMessageBundleUtil.getLocalizedLable("copyScheduleTo", constants.copyScheduleTo());
	}

	/**
	 * Label of "To Provider"
	 */
	public String toProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("toProvider", constants.toProvider());
	}

	/**
	 * Header tip of "Include All Changes On"
	 */
	public String includeChangesOn() {
		return GWTMessageBundleUtil.getLocalizedLable("includeChangesOn", constants.includeChangesOn());
	}

	/**
	 * Header String of "Include Child Tables"
	 */
	public String includeChildTables() {
		return GWTMessageBundleUtil.getLocalizedLable("includeChildTables", constants.includeChildTables());
	}

	/**
	 * Button label of "Copy Schedule"
	 */
	public String copySchedule() {
		return GWTMessageBundleUtil.getLocalizedLable("copySchedule", constants.copySchedule());
	}

	/*************************************************************************************************************
	 * 
	 * End of Publisher Properties View
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Program ID
	 */
	public String programID() {
		return GWTMessageBundleUtil.getLocalizedLable("programID", constants.programID());
	}

	/**
	 * lblRunTime
	 */
	public String lblRunTime() {
		return GWTMessageBundleUtil.getLocalizedLable("lblRunTime", constants.lblRunTime());
	}

	/**
	 * lblLanguage
	 */
	public String lblLanguage() {
		return GWTMessageBundleUtil.getLocalizedLable("lblLanguage", constants.lblLanguage());
	}

	/**
	 * lblProgramLanguage
	 */
	public String lblProgramLanguage() {
		return GWTMessageBundleUtil.getLocalizedLable("lblProgramLanguage", constants.lblProgramLanguage());
	}

	/**
	 * lblColorCode
	 */
	public String lblColorCode() {
		return GWTMessageBundleUtil.getLocalizedLable("lblColorCode", constants.lblColorCode());
	}

	/**
	 * lblYear
	 */
	public String lblYear() {
		return GWTMessageBundleUtil.getLocalizedLable("lblYear", constants.lblYear());
	}

	/**
	 * lblCountryOfOrigin
	 */
	public String lblCountryOfOrigin() {
		return GWTMessageBundleUtil.getLocalizedLable("lblCountryOfOrigin", constants.lblCountryOfOrigin());
	}

	/**
	 * chckbxMadeForTv
	 */
	public String chckbxMadeForTv() {
		return GWTMessageBundleUtil.getLocalizedLable("chckbxMadeForTv", constants.chckbxMadeForTv());
	}

	/**
	 * lblTitle
	 */
	public String lblTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("lblTitle", constants.lblTitle());
	}

	/**
	 * lblAltTitle
	 */
	public String lblAltTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAltTitle", constants.lblAltTitle());
	}

	/**
	 * lblEpisodeTitle
	 */
	public String lblEpisodeTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("lblEpisodeTitle", constants.lblEpisodeTitle());
	}

	/**
	 * lblReducedTitle
	 */
	public String lblReducedTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedTitle", constants.lblReducedTitle());
	}

	/**
	 * lblSourceType
	 */
	public String lblSourceType() {
		return GWTMessageBundleUtil.getLocalizedLable("lblSourceType", constants.lblSourceType());
	}

	/**
	 * lblShowType
	 */
	public String lblShowType() {
		return GWTMessageBundleUtil.getLocalizedLable("lblShowType", constants.lblShowType());
	}

	/**
	 * lblHoliday
	 */
	public String lblHoliday() {
		return GWTMessageBundleUtil.getLocalizedLable("lblHoliday", constants.lblHoliday());
	}

	/**
	 * lblSyndicateEpisodeNo
	 */
	public String lblSyndicateEpisodeNo() {
		return GWTMessageBundleUtil.getLocalizedLable("lblSyndicateEpisodeNo", constants.lblSyndicateEpisodeNo());
	}

	/**
	 * lblAltSyndicateEpisode
	 */
	public String lblAltSyndicateEpisode() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAltSyndicateEpisode", constants.lblAltSyndicateEpisode());
	}

	/**
	 * lblNetworkSyndicateType
	 */
	public String lblNetworkSyndicateType() {
		return GWTMessageBundleUtil.getLocalizedLable("lblNetworkSyndicateType", constants.lblNetworkSyndicateType());
	}

	/**
	 * lblNetworkSyndicateSource
	 */
	public String lblNetworkSyndicateSource() {
		return GWTMessageBundleUtil.getLocalizedLable("lblNetworkSyndicateSource", constants.lblNetworkSyndicateSource());
	}

	/**
	 * lblOriginalStudio
	 */
	public String lblOriginalStudio() {
		return GWTMessageBundleUtil.getLocalizedLable("lblOriginalStudio", constants.lblOriginalStudio());
	}

	/**
	 * lblOriginalAirDate
	 */
	public String lblOriginalAirDate() {
		return GWTMessageBundleUtil.getLocalizedLable("lblOriginalAirDate", constants.lblOriginalAirDate());
	}

	/**
	 * lblGameDate
	 */
	public String lblGameDate() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGameDate", constants.lblGameDate());
	}

	/**
	 * lblGameTimezone
	 */
	public String lblGameTimezone() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGameTimezone", constants.lblGameTimezone());
	}

	/**
	 * lblUniqueId
	 */
	public String lblUniqueId() {
		return GWTMessageBundleUtil.getLocalizedLable("lblUniqueId", constants.lblUniqueId());
	}

	/**
	 * lblReducedDescription
	 */
	public String lblReducedDescription() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedDescription", constants.lblReducedDescription());
	}

	/**
	 * lblDescription
	 */
	public String lblDescription() {
		return GWTMessageBundleUtil.getLocalizedLable("lblDescription", constants.lblDescription());
	}
	
	/**
	 * lblDescription 1
	 */
	public String lblDescription1() {
		return GWTMessageBundleUtil.getLocalizedLable("lblDescription1", constants.lblDescription1());
	}
	
	/**
	 * lblDescription 2
	 */
	public String lblDescription2() {
		return GWTMessageBundleUtil.getLocalizedLable("lblDescription2", constants.lblDescription2());
	}
	
	/**
	 * lblAdvisory
	 */
	public String lblAdvisory() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisory", constants.lblAdvisory());
	}

	/**
	 * lblGenre
	 */
	public String lblGenre() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenre", constants.lblGenre());
	}

	/**
	 * lblMpaaRating
	 */
	public String lblMpaaRating() {
		return GWTMessageBundleUtil.getLocalizedLable("lblMpaaRating", constants.lblMpaaRating());
	}

	/**
	 * lblStarRating
	 */
	public String lblStarRating() {
		return GWTMessageBundleUtil.getLocalizedLable("lblStarRating", constants.lblStarRating());
	}

	/**
	 * Grid's Header Column name of "UserData 12"
	 */
	public String userData12Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData12Label", constants.userData12Label());
	}

	/**
	 * Grid's Header Column name of "UserData 13"
	 */
	public String userData13Label() {
		return GWTMessageBundleUtil.getLocalizedLable("userData13Label", constants.userData13Label());
	}

	/**
	 * Program Generic tab name
	 */
	public String programGenericLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("programGenericLabel", constants.programGenericLabel());
	}

	/**
	 * Schedule Generic tab name
	 */
	public String scheduleGenericLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleGenericLabel", constants.scheduleGenericLabel());
	}

	/*************************************************************************************************************
	 * 
	 * PublishProgram Tab
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Reduced Description 1
	 */
	public String lblReducedDescription1() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedDescription1", constants.lblReducedDescription1());
	}
	
	/**
	 * Reduced Description 2
	 */
	public String lblReducedDescription2() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedDescription2", constants.lblReducedDescription2());
	}
	
	/**
	 * Reduced Description 3
	 */
	public String lblReducedDescription3() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedDescription3", constants.lblReducedDescription3());
	}
	
	/**
	 * Reduced Description 4
	 */
	public String lblReducedDescription4() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedDescription4", constants.lblReducedDescription4());
	}
	
	/**
	 * Advisory Description 1
	 */
	public String lblAdvisoryDescription1() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription1", constants.lblAdvisoryDescription1());
	}

	/**
	 * Advisory Description 2
	 */
	public String lblAdvisoryDescription2() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription2", constants.lblAdvisoryDescription2());
	}

	/**
	 * Advisory Description 3
	 */
	public String lblAdvisoryDescription3() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription3", constants.lblAdvisoryDescription3());
	}
	
	public String lblAdvisoryDescription4() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription4", constants.lblAdvisoryDescription4());
	}
	
	public String lblAdvisoryDescription5() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription5", constants.lblAdvisoryDescription5());
	}
	
	public String lblAdvisoryDescription6() {
		return GWTMessageBundleUtil.getLocalizedLable("lblAdvisoryDescription6", constants.lblAdvisoryDescription6());
	}		

	/**
	 * lblGenre Description 1
	 */
	public String lblGenreDescription1() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription1", constants.lblGenreDescription1());
	}

	/**
	 * lblGenre Description 2
	 */
	public String lblGenreDescription2() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription2", constants.lblGenreDescription2());
	}	
	
	/**
	 * lblGenre Description 3
	 */
	public String lblGenreDescription3() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription3", constants.lblGenreDescription3());
	}
	
	/**
	 * lblGenre Description 4
	 */
	public String lblGenreDescription4() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription4", constants.lblGenreDescription4());
	}
	
	/**
	 * lblGenre Description 5
	 */
	public String lblGenreDescription5() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription5", constants.lblGenreDescription5());
	}
	
	/**
	 * lblGenre Description 6
	 */
	public String lblGenreDescription6() {
		return GWTMessageBundleUtil.getLocalizedLable("lblGenreDescription6", constants.lblGenreDescription6());
	}
	
	/**
	 * Reduced Title 1
	 */
	public String lblReducedTitle1() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedTitle1", constants.lblReducedTitle1());
	}
	
	/**
	 * Reduced Title 2
	 */
	public String lblReducedTitle2() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedTitle2", constants.lblReducedTitle2());
	}
	
	/**
	 * Reduced Title 3
	 */
	public String lblReducedTitle3() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedTitle3", constants.lblReducedTitle3());
	}
	
	/**
	 * Reduced Title 4
	 */
	public String lblReducedTitle4() {
		return GWTMessageBundleUtil.getLocalizedLable("lblReducedTitle4", constants.lblReducedTitle4());
	}
	
	/**
	 * Reduced Description label
	 */
	public String reducedDescription(){
		return GWTMessageBundleUtil.getLocalizedLable("reducedDescription", constants.reducedDescription());
	}
	
	/**
	 * Advisory Description label
	 */
	public String advisoryDescription(){
		return GWTMessageBundleUtil.getLocalizedLable("advisoryDescription", constants.advisoryDescription());
	}
	
	/**
	 * Genre Description label
	 */
	public String genreDescription(){
		return GWTMessageBundleUtil.getLocalizedLable("genreDescription", constants.genreDescription());
		
	}
	/**
	 * Reduced Title label
	 */
	public String reducedTitle(){
		return GWTMessageBundleUtil.getLocalizedLable("reducedTitle", constants.reducedTitle());
	}
	/**
	 * Share error message which is return from server like "error on line {0}.".
	 * line is dynamic,thus replace it to actual line.
	 */
        public String errorMessage()
        {
            // The text is returned as stored, with its placeholder still in it. Nothing in this
            // method substitutes the line number.
            return GWTMessageBundleUtil.getLocalizedLable("errorMessage", constants.errorMessage());
        }

	/*************************************************************************************************************
	 * 
	 * End of PublishProgram Tab
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Program Generic Name
	 */
	public String programGeneric() {
		return GWTMessageBundleUtil.getLocalizedLable("programGeneric", constants.programGeneric());
	}

	/**
	 * Tab Label of "When to Run"
	 */
	public String ruleTabWhentoRun() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTabWhentoRun", constants.ruleTabWhentoRun());
	}

	/**
	 * Tab Label of "Data Modification"
	 */
	public String ruleTabDataModification() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTabDataModification", constants.ruleTabDataModification());
	}

	/**
	 * Tab Label of "Validation Criteria"
	 */
	public String ruleTabValidationCriteria() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTabValidationCriteria", constants.ruleTabValidationCriteria());
	}

	/**
	 * Tab Label of "Properties"
	 */
	public String ruleTabProperties() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTabProperties", constants.ruleTabProperties());
	}

	/**
	 * Grid header of "Create a Rule"
	 */
	public String ruleCreateHeading() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleCreateHeading", constants.ruleCreateHeading());
	}

	/**
	 * Grid Header of "View/Edit Rule Properties"
	 */
	public String ruleViewEditHeading() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleViewEditHeading", constants.ruleViewEditHeading());
	}

	/**
	 * Grid Header of "Manage Normalization & Validation Rules"
	 */
	public String ruleListHeading() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleListHeading", constants.ruleListHeading());
	}

	/**
	 * Grid column of "Id"
	 */
	public String ruleIdColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleIdColumn", constants.ruleIdColumn());
	}

	/**
	 * Grid column name of "When To Run"
	 */
	public String ruleWhenToRunColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleWhenToRunColumn", constants.ruleWhenToRunColumn());
	}

	/**
	 * Grid column name of "Rule Name"
	 */
	public String ruleNameColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleNameColumn", constants.ruleNameColumn());
	}

	/**
	 * Grid column name of "Rule Type"
	 */
	public String ruleTypeColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTypeColumn", constants.ruleTypeColumn());
	}

	/**
	 * Grid column name of "Update Date"
	 */
	public String ruleUpdateDateColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleUpdateDateColumn", constants.ruleUpdateDateColumn());
	}

	/**
	 * Grid column name of "Enabled"
	 */
	public String ruleEnabledColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleEnabledColumn", constants.ruleEnabledColumn());
	}

	/**
	 * Header of "Manage Normalization Rules"
	 */
	public String normalizationRuleListHeading() {
		return GWTMessageBundleUtil.getLocalizedLable("normalizationRuleListHeading", constants.normalizationRuleListHeading());
	}

	/**
	 * Button label of "Create New Rule"
	 */
	public String buttonLabelCreate() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelCreate", constants.buttonLabelCreate());
	}

	/**
	 * Button label of "Create Custom Rule"
	 */
	public String buttonLabelCreateCustomRule() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelCreateCustomRule", constants.buttonLabelCreateCustomRule());
	}

	/**
	 * Button label of "Enable"
	 */
	public String buttonLabelEnable() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelEnable", constants.buttonLabelEnable());
	}

	/**
	 * Button label of "Disable"
	 */
	public String buttonLabelDisable() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelDisable", constants.buttonLabelDisable());
	}

	/**
	 * Header of "Manage Validation Rules"
	 */
	public String validationRuleListHeading() {
		return GWTMessageBundleUtil.getLocalizedLable("validationRuleListHeading", constants.validationRuleListHeading());
	}

	/**
	 * Button label of "OK"
	 */
	public String buttonLabelOK() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelOK", constants.buttonLabelOK());
	}

	/**
	 * Button label of "Cancel"
	 */
	public String buttonLabelCancel() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelCancel", constants.buttonLabelCancel());
	}

	/**
	 * Button label of "Install"
	 */
	public String buttonLabelInstall() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelInstall", constants.buttonLabelInstall());
	}

	/**
	 * Text of "Global"
	 */
	public String global() {
		return GWTMessageBundleUtil.getLocalizedLable("global", constants.global());
	}

	/**
	 * Checkbox label of "Select Provider Tasks"
	 */
	public String selectProviderTasks() {
		return GWTMessageBundleUtil.getLocalizedLable("selectProviderTasks", constants.selectProviderTasks());
	}

	/**
	 * Checkbox label of "Select Receiver Tasks"
	 */
	public String selectReceiverTasks() {
		return GWTMessageBundleUtil.getLocalizedLable("selectReceiverTasks", constants.selectReceiverTasks());
	}

	/**
	 * Selection label of "IF"
	 */
	public String normalizationPanelLabel1() {
		return GWTMessageBundleUtil.getLocalizedLable("normalizationPanelLabel1", constants.normalizationPanelLabel1());
	}

	/**
	 * Selection label of "AND"
	 */
	public String normalizationPanelLabel2() {
		return GWTMessageBundleUtil.getLocalizedLable("normalizationPanelLabel2", constants.normalizationPanelLabel2());
	}

	/**
	 * Builds expression label of "Then"
	 */
	public String validationActionLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("validationActionLabel", constants.validationActionLabel());
	}

	/**
	 * Label of "Return this"
	 */
	public String returnThis() {
		return GWTMessageBundleUtil.getLocalizedLable("returnThis", constants.returnThis());
	}

	/**
	 * Error message of "Rule name cannot be null"
	 */
	public String ruleValidationBlankMessage() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleValidationBlankMessage", constants.ruleValidationBlankMessage());
	}

	/**
	 * Error message of "Rule name cannot be longer than 255"
	 */
	public String ruleValidationTooLongMessage() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleValidationTooLongMessage", constants.ruleValidationTooLongMessage());
	}

	/**
	 * Headding description of "Rules"
	 */
	public String rulesMenuGroupName() {
		return GWTMessageBundleUtil.getLocalizedLable("rulesMenuGroupName", constants.rulesMenuGroupName());
	}

	/**
	 * Warning Message of "No rule selected."
	 */
	public String noRuleSelected() {
		return GWTMessageBundleUtil.getLocalizedLable("noRuleSelected", constants.noRuleSelected());
	}

	/**
	 * "on ingest" is the action field of validation rule
	 */
	public String onIngest() {
		return GWTMessageBundleUtil.getLocalizedLable("onIngest", constants.onIngest());
	}

	/**
	 * "on export" is the action field of validation rule
	 */
	public String onExport() {
		return GWTMessageBundleUtil.getLocalizedLable("onExport", constants.onExport());
	}

	/**
	 * "All programs" is the catalog field of normalization rule
	 */
	public String allPrograms() {
		return GWTMessageBundleUtil.getLocalizedLable("allPrograms", constants.allPrograms());
	}

	/**
	 * Validation form alert message
	 */
	public String ruleValidationRemoveActionBeforeChange() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleValidationRemoveActionBeforeChange", constants.ruleValidationRemoveActionBeforeChange());
	}

	/**
	 * "You must select a value in the field combo box." is the message
	 */
	public String ruleValidationBlankFieldAction() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleValidationBlankFieldAction", constants.ruleValidationBlankFieldAction());
	}

	/**
	 * "You must select a field in the field combo box." is the message
	 */
	public String ruleNormalizationBlankFieldAction() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleNormalizationBlankFieldAction", constants.ruleNormalizationBlankFieldAction());
	}

	/**
	 * "You must enter a value." is the message
	 */
	public String ruleNormalizationUpdateByFormulaEmptyValue() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleNormalizationUpdateByFormulaEmptyValue", constants.ruleNormalizationUpdateByFormulaEmptyValue());
	}

	/**
	 * "You must enter a value in the field combo box." is the message
	 */
	public String ruleValidationBlankAction() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleValidationBlankAction", constants.ruleValidationBlankAction());
	}

	/**
	 * "Failed to save validation rule set, please try again." is the message
	 */
	public String validationRuleSetSaveFailure() {
		return GWTMessageBundleUtil.getLocalizedLable("validationRuleSetSaveFailure", constants.validationRuleSetSaveFailure());
	}

	/**
	 * "Failed to save normalization rule set, please try again." is the message
	 */
	public String normalizationRuleSetSaveFailure() {
		return GWTMessageBundleUtil.getLocalizedLable("normalizationRuleSetSaveFailure", constants.normalizationRuleSetSaveFailure());
	}

	/**
	 * "Enabled Reorder Rule"
	 */
	public String enableReorder() {
		return GWTMessageBundleUtil.getLocalizedLable("enableReorder", constants.enableReorder());
	}
	
	/**
	 * "Disable Reorder Rule"
	 */
	public String disableReorder() {
		return GWTMessageBundleUtil.getLocalizedLable("disableReorder", constants.disableReorder());
	}

	public String ruleProviderSelectLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleProviderSelectLabel", constants.ruleProviderSelectLabel());
	}

	public String ruleReceiverSelectLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleReceiverSelectLabel", constants.ruleReceiverSelectLabel());
	}

    /**
     * Program  and Schedule rule name tips
     *
     */
    public String ruleNameTips() {
    	return GWTMessageBundleUtil.getLocalizedLable("ruleNameTips", constants.ruleNameTips());
    }

	/**
	 * field Colume name of "Rule Name"
	 */
	public String rulePropertiesName() {
		return GWTMessageBundleUtil.getLocalizedLable("rulePropertiesName", constants.rulePropertiesName());
	}

	/**
	 * field tip of "please enter rule name here."
	 */
	public String rulePropertiesNamePlaceholder() {
		return GWTMessageBundleUtil.getLocalizedLable("rulePropertiesNamePlaceholder", constants.rulePropertiesNamePlaceholder());
	}

	public String ruleUpdateOptionFixedDate() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleUpdateOptionFixedDate", constants.ruleUpdateOptionFixedDate());
	}

	public String ruleUpdateOptionIncreaseBy() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleUpdateOptionIncreaseBy", constants.ruleUpdateOptionIncreaseBy());
	}

	public String ruleUpdateOptionDecreaseBy() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleUpdateOptionDecreaseBy", constants.ruleUpdateOptionDecreaseBy());
	}

	public String ruleProviderGlobalTips() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleProviderGlobalTips", constants.ruleProviderGlobalTips());
	}

	public String ruleReceiverGlobalTips() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleReceiverGlobalTips", constants.ruleReceiverGlobalTips());
	}

	public String ruleConfirmNoCustomizedField() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleConfirmNoCustomizedField", constants.ruleConfirmNoCustomizedField());
	}

	public String ruleNoCustomizedField() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleNoCustomizedField", constants.ruleNoCustomizedField());
	}

	/**
	 * Prompt for Enable Rule
	 * "All rule steps are already enabled."is the message
	 */
	public String allRulesAlreadyEnabled() {
		return GWTMessageBundleUtil.getLocalizedLable("allRulesAlreadyEnabled", constants.allRulesAlreadyEnabled());
	}

	/**
	 * Prompt for Disable Rule
	 * "All rule steps are already disabled."is the message
	 */
	public String allRulesAlreadyDisabled() {
		return GWTMessageBundleUtil.getLocalizedLable("allRulesAlreadyDisabled", constants.allRulesAlreadyDisabled());
	}

	/**
	 * Prompt for Enable Rule
	 * "Successfully enabled all rule steps."is the message
	 */
	public String allRulesSuccessfullyEnabled() {
		return GWTMessageBundleUtil.getLocalizedLable("allRulesSuccessfullyEnabled", constants.allRulesSuccessfullyEnabled());
	}

	/**
	 * Prompt for Disable Rule
	 * "Successfully disabled all rule steps."is the message
	 */
	public String allRulesSuccessfullyDisabled() {
		return GWTMessageBundleUtil.getLocalizedLable("allRulesSuccessfullyDisabled", constants.allRulesSuccessfullyDisabled());
	}

	/**
	 * Label advise that the rule will run:
	 */
	public String runThisRule() {
		return GWTMessageBundleUtil.getLocalizedLable("runThisRule", constants.runThisRule());
	}

	public String ruleParam() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleParam", constants.ruleParam());
	}

	/*******************************************************************************************************************************
	 * Activity Log
	 *******************************************************************************************************************************/

	/**
	 * Activity Log Severity Label
	 */
	public String activityLogSeverityLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogSeverityLabel", constants.activityLogSeverityLabel());
	}
	
	/**
	 * Activity Log Component Label
	 */
	public String activityLogComponentLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogComponentLabel", constants.activityLogComponentLabel());
	}
	
	/**
	 * Activity Log Start Date Label
	 */
	public String activityLogStartDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogStartDateLabel", constants.activityLogStartDateLabel());
	}
	
	/**
	 * Activity Log End Date Label
	 */
	public String activityLogEndDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogEndDateLabel", constants.activityLogEndDateLabel());
	}
	/**
	 * return Activity Log date format
	 */
	public String activityLogDateFormat() {
		// This is a date pattern looked up like a caption. A localized entry under this key
		// replaces the pattern, not just displayed wording.
		return GWTMessageBundleUtil.getLocalizedLable("activityLogDateFormat", constants.activityLogDateFormat());
	}

	/**
	 * activity Log Date invalid format
	 * 
	 */
	public String activityLogDateValidation() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogDateValidation", constants.activityLogDateValidation());
	}

	/**
	 * activity Log Start Date Required
	 * 
	 */
	public String activityLogStartDateRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogStartDateRequired", constants.activityLogStartDateRequired());
	}

	/**
	 * activity Log End Date Required
	 * 
	 */
	public String activityLogEndDateRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("activityLogEndDateRequired", constants.activityLogEndDateRequired());
	}
	
    /**
     * Activity Log Validation Message.
     */
    public String activityLogValidationMessage() {
    	return GWTMessageBundleUtil.getLocalizedLable("activityLogValidationMessage", constants.activityLogValidationMessage());
    }
    
	/**
	 * Activity Log Create Date label
	 */
    public String activityLogCreateDate() {
 		return GWTMessageBundleUtil.getLocalizedLable("activityLogCreateDate", constants.activityLogCreateDate());
    }
    
	/**
	 * Activity Log Description label
	 */
    public String activityLogDescriptionLabel() {
 		return GWTMessageBundleUtil.getLocalizedLable("activityLogDescriptionLabel", constants.activityLogDescriptionLabel());
    }

	/**
	 * return Activity Log time format
	 */
	public String activityLogTimeFormat() {
		// This is a time pattern looked up like a caption. A localized entry under this key
		// replaces the pattern, not just displayed wording.
		return GWTMessageBundleUtil.getLocalizedLable("activityLogTimeFormat", constants.activityLogTimeFormat());
	}
	
    /**
     * Activity Log Partner label
     */
    public String activityLogPartnerLabel() {
 		return GWTMessageBundleUtil.getLocalizedLable("activityLogPartnerLabel", constants.activityLogPartnerLabel());
    }
    
    
    /**
     * Activity Log Source type label
     */
    public String activityLogSourceTypeLabel() {
 		return GWTMessageBundleUtil.getLocalizedLable("activityLogSourceTypeLabel", constants.activityLogSourceTypeLabel());
    }
	
	/**
	 * Message shown when the activity log cannot be retrieved
	 */
	public String failToRetriveActivityLog() {
		return GWTMessageBundleUtil.getLocalizedLable("failToRetriveActivityLog", constants.failToRetriveActivityLog());
	}
	
	/**
	 * Maximum day period message for export
	 */
	public String exportMaximumDayPeriod() {
		return GWTMessageBundleUtil.getLocalizedLable("exportMaximumDayPeriod", constants.exportMaximumDayPeriod());
	}

	public String timeFrom() {
		return GWTMessageBundleUtil.getLocalizedLable("timeFrom", constants.timeFrom());
	}

	public String timeTo() {
		return GWTMessageBundleUtil.getLocalizedLable("timeTo", constants.timeTo());
	}

	public String timeFromRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("timeFromRequired", constants.timeFromRequired());
	}

	public String timeToRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("timeToRequired", constants.timeToRequired());
	}

	public String timeInvalidStartDateFormat() {
		return GWTMessageBundleUtil.getLocalizedLable("timeInvalidStartDateFormat", constants.timeInvalidStartDateFormat());
	}

	public String timeInvalidEndDateFormat() {
		return GWTMessageBundleUtil.getLocalizedLable("timeInvalidEndDateFormat", constants.timeInvalidEndDateFormat());
	}

	public String timeInvalidStartDate() {
		return GWTMessageBundleUtil.getLocalizedLable("timeInvalidStartDate", constants.timeInvalidStartDate());
	}

	public String timeStartDateMustLaterThanPgFilter() {
		return GWTMessageBundleUtil.getLocalizedLable("timeStartDateMustLaterThanPgFilter", constants.timeStartDateMustLaterThanPgFilter());
	}

	public String timeEndDateMustEarlierThanPgFilter() {
		return GWTMessageBundleUtil.getLocalizedLable("timeEndDateMustEarlierThanPgFilter", constants.timeEndDateMustEarlierThanPgFilter());
	}

	/*************************************************************************************************************
	 * 
	 * EPG Upload Form(Plugin Manage)
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * "EPG Type" is the text of item configuration
	 */
	public String epgTypeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgTypeLabel", constants.epgTypeLabel());
	}

	/**
	 * "EPG File Format" is the text of item selection for file type
	 */
	public String epgFormatLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgFormatLabel", constants.epgFormatLabel());
	}

	/**
	 * "Version" is the text of item selection for epg source type
	 */
	public String epgVersionLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgVersionLabel", constants.epgVersionLabel());
	}

	/**
	 * "Created Date" is the text of item selection for epg source type
	 */
	public String epgCreatedDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgCreatedDateLabel", constants.epgCreatedDateLabel());
	}

	/**
	 * Updated date label of the EPG plugin
	 */
	public String epgUpdatedDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgUpdatedDateLabel", constants.epgUpdatedDateLabel());
	}

	/**
	 * "EPG Information" is the label text
	 */
	public String epgInfoLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgInfoLabel", constants.epgInfoLabel());
	}

	/**
	 * "EPGJar Name" is the jar name item
	 */
	public String epgFormatJarNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgFormatJarNameLabel", constants.epgFormatJarNameLabel());
	}

	/**
	 * "EPG Activated" is the Enabled item selection for EPG
	 */
	public String epgFormatEnabledLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgFormatEnabledLabel", constants.epgFormatEnabledLabel());
	}

	/**
	 * "Uninstall" is the UnInstall button
	 */
	public String uninstallLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("uninstallLabel", constants.uninstallLabel());
	}

	/**
	 * "Uninstalled" is the tip text for UnInstall button
	 */
	public String uninstalledLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("uninstalledLabel", constants.uninstalledLabel());
	}

	/**
	 * "EPG File" is label text of "Browse EPG File" button
	 */
	public String epgUploadFileLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("epgUploadFileLabel", constants.epgUploadFileLabel());
	}

	/**
	 * "Please enter the jar file" is the tip text of "EPG Upload File" item
	 */
	public String epgUploadFileTips() {
		return GWTMessageBundleUtil.getLocalizedLable("epgUploadFileTips", constants.epgUploadFileTips());
	}

	public String pluginTypeProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("pluginTypeProvider", constants.pluginTypeProvider());
	}

	public String pluginTypePublisher() {
		return GWTMessageBundleUtil.getLocalizedLable("pluginTypePublisher", constants.pluginTypePublisher());
	}

	/*************************************************************************************************************
	 * 
	 * End of EPG Upload Form
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Job status label text
	 */
	public String jobStatusLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobStatusLabel", constants.jobStatusLabel());
	}

	/**
	 * Job progress label text
	 */
	public String jobProgressLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobProgressLabel", constants.jobProgressLabel());
	}

	/**
	 * Job step label text
	 */
	public String jobStepLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobStepLabel", constants.jobStepLabel());
	}

	/**
	 * Job cancel button label text
	 */
	public String jobCancelButton() {
		return GWTMessageBundleUtil.getLocalizedLable("jobCancelButton", constants.jobCancelButton());
	}

	/*************************************************************************************************************
	 * 
	 * Job Management Grid
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * Job Management Panel Label Text
	 */
	public String jobMgmtLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobMgmtLabel", constants.jobMgmtLabel());
	}

	/**
	 * Grid header name of "Job Name"
	 */
	public String jobJobNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobJobNameLabel", constants.jobJobNameLabel());
	}

	/*************************************************************************************************************
	 * 
	 * End of Job Management Grid
	 * 
	 *************************************************************************************************************
	 */

	/**
	 * "If the task is running, it will be cancelled." is a dialog text of "Cancel Job"
	 */
	public String taskUpdateRunningJobWillBeCanceled() {
		return GWTMessageBundleUtil.getLocalizedLable("taskUpdateRunningJobWillBeCanceled", constants.taskUpdateRunningJobWillBeCanceled());
	}

	/**
	 * "The task is in running!" is a dialog text of "Delete Job"
	 */
	public String cannotUpdateARunningTask() {
		return GWTMessageBundleUtil.getLocalizedLable("cannotUpdateARunningTask", constants.cannotUpdateARunningTask());
	}

	/**
	 * Tab Label of provider task tab
	 */
	public String providerTaskTab() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskTab", constants.providerTaskTab());
	}

	/**
	 * Label of provider task name
	 */
	public String providerTaskNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskNameLabel", constants.providerTaskNameLabel());
	}

	/**
	 * Button list item of "By Substring"
	 */
	public String ruleBySubstring() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleBySubstring", constants.ruleBySubstring());
	}

	/**
	 * Label of basic tab
	 */
	public String basicTab() {
		return GWTMessageBundleUtil.getLocalizedLable("basicTab", constants.basicTab());
	}

	/**
	 * Tooltip text of "Failed to retreive configuration info"
	 */
	public String failToRetriveConfigInfo() {
		return GWTMessageBundleUtil.getLocalizedLable("failToRetriveConfigInfo", constants.failToRetriveConfigInfo());
	}

	public String doneFileCheck() {
		return GWTMessageBundleUtil.getLocalizedLable("doneFileCheck", constants.doneFileCheck());
	}

	public String doneFileCount() {
		return GWTMessageBundleUtil.getLocalizedLable("doneFileCount", constants.doneFileCount());
	}

	/**
	 * "emailAlert" is the text of item configuration
	 */
	public String emailAlert() {
		return GWTMessageBundleUtil.getLocalizedLable("emailAlert", constants.emailAlert());
	}

	/**
	 * "Use Additional Data Files from Providers" is the text of item configuration
	 */
	public String useAdditionalProviderData() {
		return GWTMessageBundleUtil.getLocalizedLable("useAdditionalProviderData", constants.useAdditionalProviderData());
	}

	/**
	 * "Only quick export the updated data" is the text of item configuration
	 */
	public String onlyQuickExportUpdateDataTips() {
		return GWTMessageBundleUtil.getLocalizedLable("onlyQuickExportUpdateDataTips", constants.onlyQuickExportUpdateDataTips());
	}
	/**
	 * Title of quick export
	 */
	public String quickExportTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("quickExportTitle", constants.quickExportTitle());
	}
	
	/**
	 * "The schedule window will filter data after quick export finished" is the text of item configuration
	 */
	public String scheduleWindowTips() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleWindowTips", constants.scheduleWindowTips());
	}


	/**
	 * "Choose Additional Data Files from Providers" is the text of item configuration
	 */
	public String chooseAdditionalsProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("chooseAdditionalsProvider", constants.chooseAdditionalsProvider());
	}

	/**
	 * "Choose Tables" is the text of item selection
	 */
	public String chooseTables() {
		return GWTMessageBundleUtil.getLocalizedLable("chooseTables", constants.chooseTables());
	}

	/**
	 * "File" is the text of item selection for location type
	 */
	public String locationTypeFile() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeFile", constants.locationTypeFile());
	}

	/**
	 * "SFTP" is the text of item selection for location type
	 */
	public String locationTypeSFTP() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeSFTP", constants.locationTypeSFTP());
	}

	/**
	 * "FTP" is the text of item selection for location type
	 */
	public String locationTypeFTP() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeFTP", constants.locationTypeFTP());
	}

	/**
	 * "API Request" is the text of item selection for location type
	 */
	public String locationTypeApiRequest() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeApiRequest", constants.locationTypeApiRequest());
	}

	public String locationTypeApiReceiver() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeApiReceiver", constants.locationTypeApiReceiver());
	}

	public String locationTypeCustomized() {
		return GWTMessageBundleUtil.getLocalizedLable("locationTypeCustomized", constants.locationTypeCustomized());
	}
	/**
	 * "EPG External Export" is the text of item selection for location type
	 */
	public String epgExternalExport() {
		return GWTMessageBundleUtil.getLocalizedLable("epgExternalExport", constants.epgExternalExport());
	}
	
	/**
	 * "EPG Internal Export" is the text of item selection for location type
	 */
	public String epgInternalExport() {
		return GWTMessageBundleUtil.getLocalizedLable("epgInternalExport", constants.epgInternalExport());
	}
	
	/**
	 * Label of export through internal processor
	 */
	public String exportThroughInternalProcessor() {
		return GWTMessageBundleUtil.getLocalizedLable("exportThroughInternalProcessor", constants.exportThroughInternalProcessor());
	}
	
	/*****************************************************************************************************************************
	 * Partners
	 *****************************************************************************************************************************/
	public String providerDisabledConfirmed() {
		return GWTMessageBundleUtil.getLocalizedLable("providerDisabledConfirmed", constants.providerDisabledConfirmed());
	}

	public String receiverDisabledConfirmed() {
		return GWTMessageBundleUtil.getLocalizedLable("receiverDisabledConfirmed", constants.receiverDisabledConfirmed());
	}

	/**
	 * "Program Guide" is the top menu of EPG GUI
	 */
	public String programGuide() {
		return GWTMessageBundleUtil.getLocalizedLable("programGuide", constants.programGuide());
	}

	/**
	 * "Configuration" is the top menu of EPG GUI
	 */
	public String configuration() {
		return GWTMessageBundleUtil.getLocalizedLable("configuration", constants.configuration());
	}

	/**
	 * "Normalization Rules" is the top menu of EPG GUI
	 */
	public String normalizationRules() {
		return GWTMessageBundleUtil.getLocalizedLable("normalizationRules", constants.normalizationRules());
	}

	/**
	 * "Server IP" is the text of item selection
	 */
	public String serverip() {
		return GWTMessageBundleUtil.getLocalizedLable("serverip", constants.serverip());
	}

	/**
	 * "User ID" is the text of item selection
	 */
	public String userid() {
		return GWTMessageBundleUtil.getLocalizedLable("userid", constants.userid());
	}

	/**
	 * "Password" is the text of item seletion.
	 */
	public String password() {
		return GWTMessageBundleUtil.getLocalizedLable("password", constants.password());
	}

	/**
	 * "Folder" is the text of item config
	 */
	public String folder() {
		return GWTMessageBundleUtil.getLocalizedLable("folder", constants.folder());
	}

	/**
	 * "Please enter the file name, use "&" to support multiple file" is tip text of "File" item
	 */
	public String fileNameTip() {
		return GWTMessageBundleUtil.getLocalizedLable("fileNameTip", constants.fileNameTip());
	}

	/**
	 * "Please enter the done file" is tip text of "Done File" item
	 */
	public String doneFileTip() {
		return GWTMessageBundleUtil.getLocalizedLable("doneFileTip", constants.doneFileTip());
	}

	/**
	 * "Normal" is the text of tab item
	 */
	public String normalTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("normalTabLabel", constants.normalTabLabel());
	}

	/**
	 * "Basic Auth" is the text of tab item
	 */
	public String basicAuthTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("basicAuthTabLabel", constants.basicAuthTabLabel());
	}
    
    /**
	 * "Authentication" is the text of tab item
	 */
    public String authenticationTabLabel() {
        return GWTMessageBundleUtil.getLocalizedLable("authenticationTabLabel", constants.authenticationTabLabel());
    }
    
    /**
	 * "Basic" is the text of tab item
	 */
    public String authenticationListBasic() {
        return GWTMessageBundleUtil.getLocalizedLable("authenticationListBasic", constants.authenticationListBasic());
    }
    
    /**
	 * "Bearer" is the text of tab item
	 */
    public String authenticationListBearer() {
        return GWTMessageBundleUtil.getLocalizedLable("authenticationListBearer", constants.authenticationListBearer());
    }
    
    /**
	 * "Token Server URL" is the text of tab item
	 */
    public String tokenServerUrl() {
        return GWTMessageBundleUtil.getLocalizedLable("tokenServerUrl", constants.tokenServerUrl());
    }
    
    /**
	 * "Certification File Path" is the text of tab item
	 */
    public String certificationFilePath() {
        return GWTMessageBundleUtil.getLocalizedLable("certificationFilePath", constants.certificationFilePath());
    }
    
    /**
	 * "Certification Password" is the text of tab item
	 */
    public String certificationPassword() {
        return GWTMessageBundleUtil.getLocalizedLable("certificationPassword", constants.certificationPassword());
    }
    
    /**
	 * "Compress Data" is the text of item.
	 */
    public String compressData() {
        return GWTMessageBundleUtil.getLocalizedLable("compressData", constants.compressData());
    }
    
	/**
	 * "API Receiver URL" is the text of item.
	 */
	public String apiReceiverUrl() {
		return GWTMessageBundleUtil.getLocalizedLable("apiReceiverUrl", constants.apiReceiverUrl());
	}
	

    /**
     * "Http Header" is the text of grid label.
     */
    public String httpHeader() {
        return GWTMessageBundleUtil.getLocalizedLable("httpHeader", constants.httpHeader());
    }
    
    /**
     * "Remove Http Header" is the text of Remove tips.
     */
    public String removeHttpHeaderTip() {
        return GWTMessageBundleUtil.getLocalizedLable("removeHttpHeaderTip", constants.removeHttpHeaderTip());
    }
    
    /**
     * "Add More Http Header" is the text of Add tips.
     */
    public String addMoreHttpHeaderTip() {
        return GWTMessageBundleUtil.getLocalizedLable("addMoreHttpHeaderTip", constants.addMoreHttpHeaderTip());
    }
    
	/**
	 * "Append to Export File Name" is the text of item
	 */
	public String appendToExportFileName() {
		return GWTMessageBundleUtil.getLocalizedLable("appendToExportFileName", constants.appendToExportFileName());
	}

	/**
	 * Tip text of "Append to Export File Name"
	 */
	public String appendToExportFileNameTip() {
		return GWTMessageBundleUtil.getLocalizedLable("appendToExportFileNameTip", constants.appendToExportFileNameTip());
	}

	/**
	 * "Binary Transfer" is the text of item
	 */
	public String isBinaryLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("isBinaryLabel", constants.isBinaryLabel());
	}

	/**
	 * "Transfer files using binary data type" is the text of item
	 */
	public String isBinaryTip() {
		return GWTMessageBundleUtil.getLocalizedLable("isBinaryTip", constants.isBinaryTip());
	}

	/**
	 * "Passive Mode" is the text of item
	 */
	public String isPassiveModeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("isPassiveModeLabel", constants.isPassiveModeLabel());
	}

	/**
	 * "Enable Passive Mode" is the text of item
	 */
	public String isPassiveModeTip() {
		return GWTMessageBundleUtil.getLocalizedLable("isPassiveModeTip", constants.isPassiveModeTip());
	}

	/**
	 * "SSL Mode" is the text of item
	 */
	public String isSslModeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("isSslModeLabel", constants.isSslModeLabel());
	}

	/**
	 * "Enable SSL mode" is the text of item
	 */
	public String isSslModeTip() {
		return GWTMessageBundleUtil.getLocalizedLable("isSslModeTip", constants.isSslModeTip());
	}

	/**
	 * "Clean Source File" is the text of item
	 */
	public String isCleanSourceFile() {
		return GWTMessageBundleUtil.getLocalizedLable("isCleanSourceFile", constants.isCleanSourceFile());
	}

	/**
	 * "Remove source file on import" is the text of item
	 */
	public String isCleanSourceFileTip() {
		return GWTMessageBundleUtil.getLocalizedLable("isCleanSourceFileTip", constants.isCleanSourceFileTip());
	}

	/**
	 * "Publisher" is the text of node in publisher
	 */
	public String publisherTreeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("publisherTreeLabel", constants.publisherTreeLabel());
	}

	/**
	 * "Create Publisher Form" is the tab name.
	 */
	public String partnerCreateTab() {
		return GWTMessageBundleUtil.getLocalizedLable("partnerCreateTab", constants.partnerCreateTab());
	}

	/**
	 * "Component Display Name" is the text of item
	 */
	public String componentDisplayName() {
		return GWTMessageBundleUtil.getLocalizedLable("componentDisplayName", constants.componentDisplayName());
	}

	/**
	 * "Reason" is the text of item
	 */
	public String reason() {
		return GWTMessageBundleUtil.getLocalizedLable("reason", constants.reason());
	}

	/**
	 * "View Providers" is the text of item
	 */
	public String viewProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("viewProvider", constants.viewProvider());
	}

	/**
	 * Text of the provider node in the tree
	 */
	public String providerTreeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTreeLabel", constants.providerTreeLabel());
	}

	/**
	 * "EPG Manager" is the text of item
	 */
	public String menuItemEPGManager() {
		return GWTMessageBundleUtil.getLocalizedLable("menuItemEPGManager", constants.menuItemEPGManager());
	}

	/**
	 * "Order" is the text for Order of task
	 */
	public String providerTaskOrderLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskOrderLabel", constants.providerTaskOrderLabel());
	}

	/**
	 * "Trigger Type" is the text for trigger setting of task
	 */
	public String providerTaskTriggerTypeLable() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskTriggerTypeLable", constants.providerTaskTriggerTypeLable());
	}

	/**
	 * "Enabled" is the text for field of task
	 */
	public String providerTaskEnableLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskEnableLabel", constants.providerTaskEnableLabel());
	}

	/**
	 * "Status" is the text for field of task
	 */
	public String providerTaskStatusLable() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskStatusLable", constants.providerTaskStatusLable());
	}

	/**
	 * "Provider Name: " is the default value of "provider task editor"
	 */
	public String providerTaskNodeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskNodeLabel", constants.providerTaskNodeLabel());
	}

	/**
	 * "Next Execution Time" is the text for field of task
	 */
	public String providerTaskNextExecutionLable() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskNextExecutionLable", constants.providerTaskNextExecutionLable());
	}

	/**
	 * "Format" is the text for field of task
	 */
	public String taskFormatNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("taskFormatNameLabel", constants.taskFormatNameLabel());
	}

	/**
	 * "Last Execution Time" is the text for field of task
	 */
	public String providerTaskLastExecutionLable() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskLastExecutionLable", constants.providerTaskLastExecutionLable());
	}

	/**
	 * "Activate" is the text for act of active
	 */
	public String providerTaskActivateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerTaskActivateLabel", constants.providerTaskActivateLabel());
	}

	/**
	 * "Action" is the text for item of task grid
	 */
	public String actionLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("actionLabel", constants.actionLabel());
	}

	/**
	 * "Task Editing Label" is the title of "provider task editor"
	 */
	public String providerDefaultTaskTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("providerDefaultTaskTitle", constants.providerDefaultTaskTitle());
	}

	/**
	 * "Task Basic Title" is the title of "provider task editor"
	 */
	public String taskBasicTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("taskBasicTitle", constants.taskBasicTitle());
	}

	/**
	 * Basic Tab Title is the tab title of "provider task editor"
	 */
	public String taskBasicTabTitle() {
		return GWTMessageBundleUtil.getLocalizedLable("taskBasicTabTitle", constants.taskBasicTabTitle());
	}

	/**
	 * "disabled it?" is the box of "act task" of provider
	 */
	public String taskDisabledConfirm() {
		return GWTMessageBundleUtil.getLocalizedLable("taskDisabledConfirm", constants.taskDisabledConfirm());
	}

	/**
	 * "Payload Saving Path is" Endpoint config tip
	 */
	public String taskEndpointTypeCustomizedTip() {
		return GWTMessageBundleUtil.getLocalizedLable("taskEndpointTypeCustomizedTip", constants.taskEndpointTypeCustomizedTip());
	}

	/**
	 * "Configuration Keys should equal to the 'Property Name' of Plugin Properties" Endpoint config tip
	 */
	public String taskEndpointTypeApiCallerTip() {
		return GWTMessageBundleUtil.getLocalizedLable("taskEndpointTypeApiCallerTip", constants.taskEndpointTypeApiCallerTip());
	}

	/**
	 * "Relative Path to upload folder" Endpoint config tip
	 */
	public String taskEndpointTypeImportKeyTip() {
		return GWTMessageBundleUtil.getLocalizedLable("taskEndpointTypeImportKeyTip", constants.taskEndpointTypeImportKeyTip());
	}

	public String endpointTypeInsidePluginTip() {
		return GWTMessageBundleUtil.getLocalizedLable("endpointTypeInsidePluginTip", constants.endpointTypeInsidePluginTip());
	}

	/**
	 * "Retrieve Channel" is Channel name of "provider task editor"
	 */
	public String retrieveChannel() {
		return GWTMessageBundleUtil.getLocalizedLable("retrieveChannel", constants.retrieveChannel());
	}

	/**
	 * "Delivery Channel" is Channel name of "provider task editor"
	 */
	public String deliveryChannel() {
		return GWTMessageBundleUtil.getLocalizedLable("deliveryChannel", constants.deliveryChannel());
	}

	/**
	 * "Trigger Config" is label of trigger config fieldset for "provider task editor"
	 */
	public String triggerSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("triggerSetting", constants.triggerSetting());
	}

	/**
	 * Label of trigger schedule type of trigger config
	 */
	public String triggerScheduleType() {
		return GWTMessageBundleUtil.getLocalizedLable("triggerScheduleType", constants.triggerScheduleType());
	}

	/**
	 * "Please Select Trigger Type" is tips for trigger config
	 */
	public String triggerScheduleTypeTip() {
		return GWTMessageBundleUtil.getLocalizedLable("triggerScheduleTypeTip", constants.triggerScheduleTypeTip());
	}

	/**
	 * "Add Schedule Item" is tips for trigger config
	 */
	public String addScheduleItem() {
		return GWTMessageBundleUtil.getLocalizedLable("addScheduleItem", constants.addScheduleItem());
	}

	/**
	 * "Maximum Runs Per Day" is combox list name of trigger config
	 */
	public String maximumRunsPerDay() {
		return GWTMessageBundleUtil.getLocalizedLable("maximumRunsPerDay", constants.maximumRunsPerDay());
	}

	/**
	 * "Set the times of task schedule" is tips for trigger config
	 */
	public String maximumRunsPerDayTip() {
		return GWTMessageBundleUtil.getLocalizedLable("maximumRunsPerDayTip", constants.maximumRunsPerDayTip());
	}

	/**
	 * "Remove Item" is button of of trigger config
	 */
	public String removeScheduleItem() {
		return GWTMessageBundleUtil.getLocalizedLable("removeScheduleItem", constants.removeScheduleItem());
	}

	/**
	 * "Run Now" is button of of trigger config
	 */
	public String manualStart() {
		return GWTMessageBundleUtil.getLocalizedLable("manualStart", constants.manualStart());
	}
	
	/**
	 * "Always Run right now" is tip of of trigger config
	 */
	public String onDemandTaskTriggerIconTip() {
		return GWTMessageBundleUtil.getLocalizedLable("onDemandTaskTriggerIconTip", constants.onDemandTaskTriggerIconTip());
	}

	/**
	 * "Scheduled On" is button of of trigger config
	 */
	public String manualSubscriberLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("manualSubscriberLabel", constants.manualSubscriberLabel());
	}

	/**
	 * "Period for Selct Hours" is tip of of trigger config
	 */
	public String selectHourRange() {
		return GWTMessageBundleUtil.getLocalizedLable("selectHourRange", constants.selectHourRange());
	}

	/**
	 * "Please Select Options" is tip of of trigger config
	 */
	public String selectHourRangeTip() {
		return GWTMessageBundleUtil.getLocalizedLable("selectHourRangeTip", constants.selectHourRangeTip());
	}

	/**
	 * "Specify Hour Range" is tip of of trigger config
	 */
	public String selectiveHour() {
		return GWTMessageBundleUtil.getLocalizedLable("selectiveHour", constants.selectiveHour());
	}

	/**
	 * "From" is the textfield tip of Period for Selct Hours
	 */
	public String fromHour() {
		return GWTMessageBundleUtil.getLocalizedLable("fromHour", constants.fromHour());
	}

	/**
	 * "To" is the textfield tip of Period for Selct Hours
	 */
	public String toHour() {
		return GWTMessageBundleUtil.getLocalizedLable("toHour", constants.toHour());
	}

	/**
	 * "Add Item" is tip of of trigger config date range
	 */
	public String addSelectiveHourItem() {
		return GWTMessageBundleUtil.getLocalizedLable("addSelectiveHourItem", constants.addSelectiveHourItem());
	}

	/**
	 * "Remove Item" is tip of of trigger config date range
	 */
	public String removeSelectiveHourItem() {
		return GWTMessageBundleUtil.getLocalizedLable("removeSelectiveHourItem", constants.removeSelectiveHourItem());
	}

	/**
	 * "Edit Item" is tip of of trigger config date range
	 */
	public String editSelectiveHour() {
		return GWTMessageBundleUtil.getLocalizedLable("editSelectiveHour", constants.editSelectiveHour());
	}

	/**
	 * "Default Time Range" is the tip of time range textfield
	 */
	public String defaultSelectiveHour() {
		return GWTMessageBundleUtil.getLocalizedLable("defaultSelectiveHour", constants.defaultSelectiveHour());
	}

	/**
	 * "Updated since " is the tip of updated since text field
	 */
	public String updatedSince() {
		return GWTMessageBundleUtil.getLocalizedLable("updatedSince", constants.updatedSince());
	}

	/**
	 * "hours ago" is the tip of updated hours text field
	 */
	public String updatedHoursAgo() {
		return GWTMessageBundleUtil.getLocalizedLable("updatedHoursAgo", constants.updatedHoursAgo());
	}

	/**
	 * "Receiver Name" is the text of item.
	 */
	public String receiverNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("receiverNameLabel", constants.receiverNameLabel());
	}

	/**
	 * "Subscribed" is the text of item for check the task
	 */
	public String subscribedLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("subscribedLabel", constants.subscribedLabel());
	}

	/**
	 * "Job Id" is the text of item of job management
	 */
	public String jobIdLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobIdLabel", constants.jobIdLabel());
	}

	/**
	 * "Partner Name" is the text of item of job management
	 */
	public String jobPartnerNameLable() {
		return GWTMessageBundleUtil.getLocalizedLable("jobPartnerNameLable", constants.jobPartnerNameLable());
	}

	/**
	 * "Task Name" is the text of item of job management
	 */
	public String jobTaskNameLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobTaskNameLabel", constants.jobTaskNameLabel());
	}

	/**
	 * "Task" is the text of item of job management
	 */
	public String jobTaskLable() {
		return GWTMessageBundleUtil.getLocalizedLable("jobTaskLable", constants.jobTaskLable());
	}

	/**
	 * "Job Type" is the text of item of job management
	 */
	public String jobTypeLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobTypeLabel", constants.jobTypeLabel());
	}

	/**
	 * "Job Start Date" is the text of item of job management
	 */
	public String jobStartDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobStartDateLabel", constants.jobStartDateLabel());
	}

	/**
	 * "Job End Date" is the text of item of job management
	 */
	public String jobEndDateLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobEndDateLabel", constants.jobEndDateLabel());
	}

	/**
	 * "Execution Time" is the text of item of job management
	 */
	public String jobExecutionTimeLable() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecutionTimeLable", constants.jobExecutionTimeLable());
	}

	/**
	 * "Run on" is the text of item of job execution
	 */
	public String jobExecutionRunOnLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecutionRunOnLabel", constants.jobExecutionRunOnLabel());
	}

	/**
	 * "Comments" is the text of item of job execution
	 */
	public String jobExecutionCommentsLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecutionCommentsLabel", constants.jobExecutionCommentsLabel());
	}

	/**
	 * "Message" is the text of item of job execution
	 */
	public String jobExecutionMessageLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecutionMessageLabel", constants.jobExecutionMessageLabel());
	}

	/**
	 * "View Result" is the text of item of job execution
	 */
	public String jobExecutionViewLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecutionViewLabel", constants.jobExecutionViewLabel());
	}

	/**
	 * "Execution Log" is the text of item of job execution
	 */
	public String executionLogLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("executionLogLabel", constants.executionLogLabel());
	}

	/**
	 * "Step" is the text of item of job execution
	 */
	public String executionLogStep() {
		return GWTMessageBundleUtil.getLocalizedLable("executionLogStep", constants.executionLogStep());
	}

	/**
	 * "Clone" is the button text on grid menu of job source/processor editor
	 */
	public String cloneButtonLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("cloneButtonLabel", constants.cloneButtonLabel());
	}

	/**
	 * "Status Info of Provider" is tooltip of execution info of job source
	 */
	public String jobExecuteLogStatusInofProviderLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecuteLogStatusInofProviderLabel", constants.jobExecuteLogStatusInofProviderLabel());
	}

	/**
	 * "Status Info of Receiver" is tooltip of execution info of job source
	 */
	public String jobExecuteLogStatusInofReceiverLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("jobExecuteLogStatusInofReceiverLabel", constants.jobExecuteLogStatusInofReceiverLabel());
	}

	/**
	 * "Following Ingestion Task Setting"
	 */
	public String followingIngestionTaskSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("followingIngestionTaskSetting", constants.followingIngestionTaskSetting());
	}

	/**
	 * "Following Export Task Setting"
	 */
	public String followingExportTaskSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("followingExportTaskSetting", constants.followingExportTaskSetting());
	}

	/**
	 * Label of the following task list
	 */
	public String followingTaskList() {
		return GWTMessageBundleUtil.getLocalizedLable("followingTaskList", constants.followingTaskList());
	}

	/**
	 * "Add More Tasks"
	 */
	public String followingTasksTips() {
		return GWTMessageBundleUtil.getLocalizedLable("followingTasksTips", constants.followingTasksTips());
	}

	/**
	 * Label of editing a following task
	 */
	public String editFollowingTask() {
		return GWTMessageBundleUtil.getLocalizedLable("editFollowingTask", constants.editFollowingTask());
	}

	/**
	 * "Remove Task"
	 */
	public String removeFollowingTask() {
		return GWTMessageBundleUtil.getLocalizedLable("removeFollowingTask", constants.removeFollowingTask());
	}

	/**
	 * "No Available Tasks"
	 */
	public String noAvailableTaskLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("noAvailableTaskLabel", constants.noAvailableTaskLabel());
	}

	/**
	 * "Ok"
	 */
	public String okLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("okLabel", constants.okLabel());
	}

	/**
	 * "Increase Priority"
	 */
	public String increasePriority() {
		return GWTMessageBundleUtil.getLocalizedLable("increasePriority", constants.increasePriority());
	}

	/**
	 * "Decrease Priority"
	 */
	public String decreasePriority() {
		return GWTMessageBundleUtil.getLocalizedLable("decreasePriority", constants.decreasePriority());
	}

	/**
	 * "Rule Engine"
	 */
	public String ruleEngine() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleEngine", constants.ruleEngine());
	}

	/**
	 * "Ok"
	 */
	public String promptAcknowledgeButton() {
		return GWTMessageBundleUtil.getLocalizedLable("promptAcknowledgeButton", constants.promptAcknowledgeButton());
	}

	/**
	 * Label of days
	 */
	public String days() {
		return GWTMessageBundleUtil.getLocalizedLable("days", constants.days());
	}

	/**
	 * Label of minutes
	 */
	public String minutes() {
		return GWTMessageBundleUtil.getLocalizedLable("minutes", constants.minutes());
	}

	/**
	 * Label of hours
	 */
	public String hours() {
		return GWTMessageBundleUtil.getLocalizedLable("hours", constants.hours());
	}
	
	/**
	 * "Days"
	 */
	public String dayUnit() {
		return GWTMessageBundleUtil.getLocalizedLable("dayUnit", constants.dayUnit());
	}

	/**
	 * "Create New Provider"
	 */
	public String createNewProviderLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("createNewProviderLabel", constants.createNewProviderLabel());
	}

	/**
	 * "Create New receiver"
	 */
	public String createNewReceiverLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("createNewReceiverLabel", constants.createNewReceiverLabel());
	}

	/**
	 * "Server"
	 */
	public String serverTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("serverTabLabel", constants.serverTabLabel());
	}

	/**
	 * "Folder"
	 */
	public String folderTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("folderTabLabel", constants.folderTabLabel());
	}

	/**
	 * "Backup Folder"
	 */

	public String backupFolderTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("backupFolderTabLabel", constants.backupFolderTabLabel());
	}

	/**
	 * "Retry"
	 */
	public String retryTabLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("retryTabLabel", constants.retryTabLabel());
	}

	/**
	 * "File Name Matcher"
	 */
	public String fileNameMatcherLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("fileNameMatcherLabel", constants.fileNameMatcherLabel());
	}

	/**
	 * "Retry Count" is the label text of Retry Count
	 */
	public String retryCountLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("retryCountLabel", constants.retryCountLabel());
	}

	/**
	 * "Retry Delay(second)" is the label text of Retry Delay
	 */
	public String retryDelayLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("retryDelayLabel", constants.retryDelayLabel());
	}

	/**
	 * Tooltip text of "File Name Matcher"
	 */
	public String fileNameMatcherTip() {
		return GWTMessageBundleUtil.getLocalizedLable("fileNameMatcherTip", constants.fileNameMatcherTip());
	}

	/**
	 * "The userId of login system can be set into add-on field in format of @@@{userId}@@@" is the tooltip text
	 */
	public String userIdTip() {
		return GWTMessageBundleUtil.getLocalizedLable("userIdTip", constants.userIdTip());
	}

	/**
	 * Search result label
	 */
	public String searchResults() {
		return GWTMessageBundleUtil.getLocalizedLable("searchResults", constants.searchResults());
	}

	/**
	 * Label of job execution auto refresh check box on status window
	 */
	public String enableAutoRefresh() {
		return GWTMessageBundleUtil.getLocalizedLable("enableAutoRefresh", constants.enableAutoRefresh());
	}

	/**
	 * "(provider task has been deleted)" is the text end of task name
	 */
	public String deletedTaskPostfix() {
		return GWTMessageBundleUtil.getLocalizedLable("deletedTaskPostfix", constants.deletedTaskPostfix());
	}

	/**
	 * "Providers:" is the text front of provider list
	 */
	public String providerListLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("providerListLabel", constants.providerListLabel());
	}

	/**
	 * "Receivers:" is the text front of receiver list
	 */
	public String receiverListLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("receiverListLabel", constants.receiverListLabel());
	}

	/**
	 * "Install New Plugin" is text of button
	 */
	public String buttonLabelInstallNewPlugin() {
		return GWTMessageBundleUtil.getLocalizedLable("buttonLabelInstallNewPlugin", constants.buttonLabelInstallNewPlugin());
	}

	/**
	 * "Only Compare the Time of Day" is the text of item configuration
	 */
	public String onlyCompareTheTimeOfDay() {
		return GWTMessageBundleUtil.getLocalizedLable("onlyCompareTheTimeOfDay", constants.onlyCompareTheTimeOfDay());
	}

	/**
	 * "If checked the selector-plugin will ignore any month, day, year information from the date-field, " is the text of item configuration
	 */
	public String onlyCompareTheTimeOfDayTip() {
		return GWTMessageBundleUtil.getLocalizedLable("onlyCompareTheTimeOfDayTip", constants.onlyCompareTheTimeOfDayTip());
	}

	/**
	 * "Please enter a value between 0(zero) to 11(eleven)" is the text of warning tips.
	 */
	public String monthValueTips() {
		return GWTMessageBundleUtil.getLocalizedLable("monthValueTips", constants.monthValueTips());
	}

	/**
	 * "Sun" is label of day
	 */
	public String pickerDay0() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay0", constants.pickerDay0());
	}

	public String pickerDay1() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay1", constants.pickerDay1());
	}

	public String pickerDay2() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay2", constants.pickerDay2());
	}

	public String pickerDay3() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay3", constants.pickerDay3());
	}

	public String pickerDay4() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay4", constants.pickerDay4());
	}

	public String pickerDay5() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay5", constants.pickerDay5());
	}

	public String pickerDay6() {
		return GWTMessageBundleUtil.getLocalizedLable("pickerDay6", constants.pickerDay6());
	}

	/**
	 * "SUN" is label of day
	 */
	public String captionDay0() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay0", constants.captionDay0());
	}

	public String captionDay1() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay1", constants.captionDay1());
	}

	public String captionDay2() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay2", constants.captionDay2());
	}

	public String captionDay3() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay3", constants.captionDay3());
	}

	public String captionDay4() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay4", constants.captionDay4());
	}

	public String captionDay5() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay5", constants.captionDay5());
	}

	public String captionDay6() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDay6", constants.captionDay6());
	}

	/**
	 * "Day in Month" is the label of day in month
	 */
	public String captionDayInMonth() {
		return GWTMessageBundleUtil.getLocalizedLable("captionDayInMonth", constants.captionDayInMonth());
	}

	/**
	 * "Reset" is the label of reset value
	 */
	public String resetValue() {
		return GWTMessageBundleUtil.getLocalizedLable("resetValue", constants.resetValue());
	}

	public String programSearchProvierFilterRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("programSearchProvierFilterRequired", constants.programSearchProvierFilterRequired());
	}

	public String programSearchStartdateFilterFormat() {
		return GWTMessageBundleUtil.getLocalizedLable("programSearchStartdateFilterFormat", constants.programSearchStartdateFilterFormat());
	}

	public String programSearchStartdateFilterRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("programSearchStartdateFilterRequired", constants.programSearchStartdateFilterRequired());
	}

	public String programSearchEnddateFilterFormat() {
		return GWTMessageBundleUtil.getLocalizedLable("programSearchEnddateFilterFormat", constants.programSearchEnddateFilterFormat());
	}

	/**
	 * "Fail to fetch program guide"
	 */
	public String failToFetchPGInfo() {
		return GWTMessageBundleUtil.getLocalizedLable("failToFetchPGInfo", constants.failToFetchPGInfo());
	}

	/**
	 * Validation message for the start date
	 */
	public String validateStartDate() {
		return GWTMessageBundleUtil.getLocalizedLable("validateStartDate", constants.validateStartDate());
	}

	/**
	 * Validation message for the end date
	 */
	public String validateEndDate() {
		return GWTMessageBundleUtil.getLocalizedLable("validateEndDate", constants.validateEndDate());
	}

	/*****************************************************************************************************************************
	 * Used by schedule view
	 *****************************************************************************************************************************/

	/**
	 * "Ingestion Setting" is the text of item configuration
	 */
	public String ingestionSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("ingestionSetting", constants.ingestionSetting());
	}

	/**
	 * "Overwrite with Empty" is the text of item configuration
	 */
	public String overwriteWithEmpty() {
		return GWTMessageBundleUtil.getLocalizedLable("overwriteWithEmpty", constants.overwriteWithEmpty());
	}

	/**
	 * "Truncate Production" is the text of item configuration
	 */
	public String truncateProduction() {
		return GWTMessageBundleUtil.getLocalizedLable("truncateProduction", constants.truncateProduction());
	}

	/**
	 * "Fields can be blanked out (one to one mapping only)." is the text of item configuration
	 */
	public String overwriteWithEmptyHelp() {
		return GWTMessageBundleUtil.getLocalizedLable("overwriteWithEmptyHelp", constants.overwriteWithEmptyHelp());
	}

	/**
	 * "Delete records that exist in prod but not in the current file." is used to mark the DELETER field is set to true,
	 * is the text of item configuration
	 */
	public String truncateProductionHelp() {
		return GWTMessageBundleUtil.getLocalizedLable("truncateProductionHelp", constants.truncateProductionHelp());
	}

	/**
	 * "Click to Edit Value" is the text of EPG Grid temporary value of Editor Zone
	 */
	public String editZoneTips() {
		return GWTMessageBundleUtil.getLocalizedLable("editZoneTips", constants.editZoneTips());
	}

	/**
	 * "Value is Null,do you want to abort editing?" is the text of EPG Grid
	 */
	public String abortEditTips() {
		return GWTMessageBundleUtil.getLocalizedLable("abortEditTips", constants.abortEditTips());
	}

	/**
	 * "Are you sure you want to abort editing without value input?" is the text of warning titile
	 */
	public String abortEditAlert() {
		return GWTMessageBundleUtil.getLocalizedLable("abortEditAlert", constants.abortEditAlert());
	}

	/**
	* Validation message: value must be a date
	*/
	public String validateMustBeDate() {
		return GWTMessageBundleUtil.getLocalizedLable("validateMustBeDate", constants.validateMustBeDate());
	}

	/**
	* Validation message for expired time
	*/
	public String validateExpiredTime() {
		return GWTMessageBundleUtil.getLocalizedLable("validateExpiredTime", constants.validateExpiredTime());
	}

	/**
	* Validation message: value must be positive
	*/
	public String validateMustBePositive() {
		return GWTMessageBundleUtil.getLocalizedLable("validateMustBePositive", constants.validateMustBePositive());
	}

	/**
	* Validation message: end time must be later than start time
	*/
	public String validateEndtimeMustBeLaterThanStart() {
		return GWTMessageBundleUtil.getLocalizedLable("validateEndtimeMustBeLaterThanStart", constants.validateEndtimeMustBeLaterThanStart());
	}

	/**
	* Validation message: value should not contain a slash
	*/
	public String validateShouldNotContainSlash() {
		return GWTMessageBundleUtil.getLocalizedLable("validateShouldNotContainSlash", constants.validateShouldNotContainSlash());
	}

	/**
	* Validation message: value should not be empty
	*/
	public String validteShouldNotEmpty() {
		return GWTMessageBundleUtil.getLocalizedLable("validteShouldNotEmpty", constants.validteShouldNotEmpty());
	}

	/**
	* Validation message: value must be less than 2000
	*/
	public String validateMustLessThan2000() {
		return GWTMessageBundleUtil.getLocalizedLable("validateMustLessThan2000", constants.validateMustLessThan2000());
	}

	/**
	* Conflict label
	*/
	public String errorConflict() {
		return GWTMessageBundleUtil.getLocalizedLable("errorConflict", constants.errorConflict());
	}
	/**
	* program ID
	*/
	public String programIdCannotBeEmpty() {
		return GWTMessageBundleUtil.getLocalizedLable("programIdCannotBeEmpty", constants.programIdCannotBeEmpty());
	}
	/**
	* program ID
	*/
	public String programIdCanOnlyBeNumeric() {
		return GWTMessageBundleUtil.getLocalizedLable("programIdCanOnlyBeNumeric", constants.programIdCanOnlyBeNumeric());
	}
	/**
	* program ID
	*/
	public String programIdConflict() {
		return GWTMessageBundleUtil.getLocalizedLable("programIdConflict", constants.programIdConflict());
	}

	/**
	* program Title
	*/
	public String programTitleIsMandatory() {
		return GWTMessageBundleUtil.getLocalizedLable("programTitleIsMandatory", constants.programTitleIsMandatory());
	}

	/**
	 * "Authentication Type" is the label text
	 */
	public String authType() {
		return GWTMessageBundleUtil.getLocalizedLable("authType", constants.authType());
	}
	
	/**
	 * "Authenticate by Key" is a checkbox label for determining if we use key
	 * for authentication
	 */
	public String authByKey() {
		return GWTMessageBundleUtil.getLocalizedLable("authByKey", constants.authByKey());
	}
	
	/**
	 * "Please generate one-time password to access shell server at [shell home]"
	 * is FileSource host help label
	 */
	public String authKeyHelp() {
		return GWTMessageBundleUtil.getLocalizedLable("authKeyHelp", constants.authKeyHelp());
	}

	/****************************************************
	 * 
	 * Publisher Authentication type Menu
	 * 
	 ****************************************************/
	
	/**
	 * "Authenticate by Password" is the label text
	 */
	public String byPassword() {
		return GWTMessageBundleUtil.getLocalizedLable("byPassword", constants.byPassword());
	}
	
	/**
	 * "Authenticate by Key" is the label text
	 */
	public String byKey() {
		return GWTMessageBundleUtil.getLocalizedLable("byKey", constants.byKey());
	}
	
	/**
	 * Message shown on the Partner Key-Import panel when importing the key succeeds
	 */
	public String authkeyImportKeySucess() {
		return GWTMessageBundleUtil.getLocalizedLable("authkeyImportKeySucess", constants.authkeyImportKeySucess());
	}
	
	/**
	 * Message shown on the Partner Key-Import panel when importing the key fails
	 */
	public String authkeyImportKeyFailure() {
		return GWTMessageBundleUtil.getLocalizedLable("authkeyImportKeyFailure", constants.authkeyImportKeyFailure());
	}

	/****************************************************
	 * 
	 * End of Publisher Authentication type Menu
	 * 
	 ****************************************************/

	/*****************************************************************************************************************************
	 * Used by Schedule Editor
	 *****************************************************************************************************************************/

	/**
	 * "Create Schedule" is the title of window
	 */
	public String createSchedule() {
		return GWTMessageBundleUtil.getLocalizedLable("createSchedule", constants.createSchedule());
	}

	/**
	 * "Schedule Setting" is the text of item
	 */
	public String scheduleSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleSetting", constants.scheduleSetting());
	}

	/**
	 * "Station" is the text of item
	 */
	public String station() {
		return GWTMessageBundleUtil.getLocalizedLable("station", constants.station());
	}

	/**
	 * "is mandatory field" is the text of item
	 */
	public String isMandatoryField() {
		return GWTMessageBundleUtil.getLocalizedLable("isMandatoryField", constants.isMandatoryField());
	}

	/*****************************************************************************************************************************
	 * Rule Property Params
	 *****************************************************************************************************************************/

	/**
	 * "Find" an item of Property Replace
	 */
	public String ruleReplaceFind() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleReplaceFind", constants.ruleReplaceFind());
	}

	/**
	 * "Replace with" an item of Property Replace
	 */
	public String ruleReplaceWith() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleReplaceWith", constants.ruleReplaceWith());
	}

	public String ruleOriginalValue() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleOriginalValue", constants.ruleOriginalValue());
	}

	public String ruleDayPattern() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleDayPattern", constants.ruleDayPattern());
	}

	public String ruleDayPattern1() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleDayPattern1", constants.ruleDayPattern1());
	}

	public String ruleDayPattern2() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleDayPattern2", constants.ruleDayPattern2());
	}

	/**
	 * "Year" an item of Property Replace
	 */
	public String ruleYear() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleYear", constants.ruleYear());
	}

	/**
	 * "Hour" an item of Property Replace
	 */
	public String ruleHour() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleHour", constants.ruleHour());
	}

	public String ruleTime() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTime", constants.ruleTime());
	}

	public String ruleTime2() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleTime2", constants.ruleTime2());
	}

	public String ruleApplyProvider() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleApplyProvider", constants.ruleApplyProvider());
	}

	public String ruleApplyProviderTip() {
		return GWTMessageBundleUtil.getLocalizedLable("ruleApplyProviderTip", constants.ruleApplyProviderTip());
	}

	/**
	 * "Custom Field Settings" an item of EPG Grid
	 */
	public String customFieldsSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsSetting", constants.customFieldsSetting());
	}

	/**
	 * "Custom Fields Setting Saved!" an item of EPG Grid
	 */
	public String customFieldsSettingSaved() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsSettingSaved", constants.customFieldsSettingSaved());
	}

	/**
	 * "Program  Editable Fields Setting" an item of EPG Grid
	 */
	public String editablePgFieldsSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("editablePgFieldsSetting", constants.editablePgFieldsSetting());
	}

	/**
	 * "Program Editable Fields Setting Saved!" an item of EPG Grid
	 */
	public String editablePgFieldsSettingSaved() {
		return GWTMessageBundleUtil.getLocalizedLable("editablePgFieldsSettingSaved", constants.editablePgFieldsSettingSaved());
	}

	/**
	 * "Editable" an item of EPG Grid
	 */
	public String editable() {
		return GWTMessageBundleUtil.getLocalizedLable("editable", constants.editable());
	}

	/**
	 * "Name" an item of EPG Grid
	 */
	public String customFieldsNameColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsNameColumn", constants.customFieldsNameColumn());
	}

	/**
	 * "Alias Name" an item of EPG Grid
	 */
	public String customFieldsAliasNameColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsAliasNameColumn", constants.customFieldsAliasNameColumn());
	}

	/**
	 * "DataType" an item of EPG Grid
	 */
	public String customFieldsDataTypeColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsDataTypeColumn", constants.customFieldsDataTypeColumn());
	}

	/**
	 * "MaxLength" an item of EPG Grid
	 */
	public String customFieldsMaxLengthColumn() {
		return GWTMessageBundleUtil.getLocalizedLable("customFieldsMaxLengthColumn", constants.customFieldsMaxLengthColumn());
	}

	/**
	 * "Restore Custom Setting" the button of custom fields config table
	 */
	public String restoreCustomSetting() {
		return GWTMessageBundleUtil.getLocalizedLable("restoreCustomSetting", constants.restoreCustomSetting());
	}

	/**
	 * "Station" the text of tab in program guide config
	 */
	public String stationLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("stationLabel", constants.stationLabel());
	}

	/**
	 * "Select Station" the title of window
	 */
	public String selectStationLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("selectStationLabel", constants.selectStationLabel());
	}

	/**
	 * "Monthly view" the text of item
	 */
	public String programGuideMonthlyView() {
		return GWTMessageBundleUtil.getLocalizedLable("programGuideMonthlyView", constants.programGuideMonthlyView());
	}

	/**
	 * "Daily view" the text of item
	 */
	public String programGuideDailyView() {
		return GWTMessageBundleUtil.getLocalizedLable("programGuideDailyView", constants.programGuideDailyView());
	}

	/**
	 * "Remove Source File" is the text of tooltips
	 */
	public String removeFileTip() {
		return GWTMessageBundleUtil.getLocalizedLable("removeFileTip", constants.removeFileTip());
	}

	/**
	 * "Add More Source file" is the text of tooltips
	 */
	public String addMoreFileTip() {
		return GWTMessageBundleUtil.getLocalizedLable("addMoreFileTip", constants.addMoreFileTip());
	}

	/**
	 * "Expression by Value" is the text of item
	 */
	public String expressionByValue() {
		return GWTMessageBundleUtil.getLocalizedLable("expressionByValue", constants.expressionByValue());
	}

	/**
	 * "Expression by Field" is the text of item
	 */
	public String expressionByField() {
		return GWTMessageBundleUtil.getLocalizedLable("expressionByField", constants.expressionByField());
	}

	/**
	 * "Remove Field" is the text of tooltips
	 */
	public String removeFieldTip() {
		return GWTMessageBundleUtil.getLocalizedLable("removeFieldTip", constants.removeFieldTip());
	}

	/**
	 * "Add More Field" is the text of tooltips
	 */
	public String addMoreFieldTip() {
		return GWTMessageBundleUtil.getLocalizedLable("addMoreFieldTip", constants.addMoreFieldTip());
	}

	/**
	 * "Export Historical Data Path" is the text of item of publisher
	 */
	public String archiveFileLocation() {
		return GWTMessageBundleUtil.getLocalizedLable("archiveFileLocation", constants.archiveFileLocation());
	}

	/**
	 * "Export Historical Data Name" is the text of item of publisher
	 */
	public String archiveLabel() {
		return GWTMessageBundleUtil.getLocalizedLable("archiveLabel", constants.archiveLabel());
	}

	/**
	 * "Previous" is the tooltip text of item of program guide config
	 */
	public String previousImage() {
		return GWTMessageBundleUtil.getLocalizedLable("previousImage", constants.previousImage());
	}

	/**
	 * "Next" is the tooltip text of item of program guide config
	 */
	public String nextImage() {
		return GWTMessageBundleUtil.getLocalizedLable("nextImage", constants.nextImage());
	}

	/**
	 * "Timezone West" is the text of item for grid plugin timezone picker
	 */
	public String timezoneWest() {
		return GWTMessageBundleUtil.getLocalizedLable("timezoneWest", constants.timezoneWest());
	}

	/**
	 * "Timezone East" is the text of item for grid plugin timezone picker
	 */
	public String timezoneEast() {
		return GWTMessageBundleUtil.getLocalizedLable("timezoneEast", constants.timezoneEast());
	}

	/**
	 * General label of "Only Updated Schedules"
	 */
	public String onlyUpdatedSchedule() {
		return GWTMessageBundleUtil.getLocalizedLable("onlyUpdatedSchedule", constants.onlyUpdatedSchedule());
	}
	
	/**
	 * General label of "Error Tolerant for Export"
	 */
	public String errorTolerantForExport() {
		return GWTMessageBundleUtil.getLocalizedLable("errorTolerantForExport", constants.errorTolerantForExport());
	}
	
	/**
	 * Tips of "Error Tolerant for Export"
	 */
	public String errorTolerantForExportTips() {
		return GWTMessageBundleUtil.getLocalizedLable("errorTolerantForExportTips", constants.errorTolerantForExportTips());
	}

	/*****************************************************************************************************************************
	 * Rule actions
	 *****************************************************************************************************************************/

	public String Append() {
		// Keys in this group keep the leading capital of their method names. Changing the case of
		// the literal changes the string passed as the key.
		return GWTMessageBundleUtil.getLocalizedLable("Append", constants.Append());
	}

	public String Prefix() {
		return GWTMessageBundleUtil.getLocalizedLable("Prefix", constants.Prefix());
	}

	public String Replace() {
		return GWTMessageBundleUtil.getLocalizedLable("Replace", constants.Replace());
	}

	public String LTrim() {
		return GWTMessageBundleUtil.getLocalizedLable("LTrim", constants.LTrim());
	}

	public String RTrim() {
		return GWTMessageBundleUtil.getLocalizedLable("RTrim", constants.RTrim());
	}

	public String UseExpression() {
		return GWTMessageBundleUtil.getLocalizedLable("UseExpression", constants.UseExpression());
	}

	public String CopyTo() {
		return GWTMessageBundleUtil.getLocalizedLable("CopyTo", constants.CopyTo());
	}

	public String DateAdd() {
		return GWTMessageBundleUtil.getLocalizedLable("DateAdd", constants.DateAdd());
	}

	public String DateSub() {
		return GWTMessageBundleUtil.getLocalizedLable("DateSub", constants.DateSub());
	}

	public String NumberAdd() {
		return GWTMessageBundleUtil.getLocalizedLable("NumberAdd", constants.NumberAdd());
	}

	public String NumberSub() {
		return GWTMessageBundleUtil.getLocalizedLable("NumberSub", constants.NumberSub());
	}

	public String Update() {
		return GWTMessageBundleUtil.getLocalizedLable("Update", constants.Update());
	}
	
	/**
	 * Create program
	 */
	public String createProgram() {
		return GWTMessageBundleUtil.getLocalizedLable("createProgram", constants.createProgram());
	}
	
	/**
	 * alert note, looked up under the key "note"
	 */
	public String epgAlertNote(){
		// This is the only method here whose key differs from its own name. Keep the literal as
		// "note": changing it to "epgAlertNote" to match the others would make this method read a
		// different entry than it does now.
		return GWTMessageBundleUtil.getLocalizedLable("note", constants.epgAlertNote());
	}

    /**
    * Rule group for those rules which are not associate any partner
    */
    public String ruleGroupNoPartner(){
    	return GWTMessageBundleUtil.getLocalizedLable("ruleGroupNoPartner", constants.ruleGroupNoPartner());
    }
    
	/**
	 * General label of "stationFilterQuickExport"
	 */
	public String stationFilterQuickExport() {
		return GWTMessageBundleUtil.getLocalizedLable("stationFilterQuickExport", constants.stationFilterQuickExport());
	}

	/**
	 * Label of default multi box display text
	 */
	public String defaultMultiBoxDisplayMsg() {
		return GWTMessageBundleUtil.getLocalizedLable("defaultMultiBoxDisplayMsg", constants.defaultMultiBoxDisplayMsg());
	}
	
	public String addNewEnpoint(){
		return GWTMessageBundleUtil.getLocalizedLable("addNewEnpoint", constants.addNewEnpoint());
	}
	
	public String removeTheEnpoint(){
		return GWTMessageBundleUtil.getLocalizedLable("removeTheEnpoint", constants.removeTheEnpoint());
	}
	
	/**
	 * General label of "provider"
	 */
	public String provider() {
		return GWTMessageBundleUtil.getLocalizedLable("provider", constants.provider());
	}

	/** General label */
	public String copy() {
		return GWTMessageBundleUtil.getLocalizedLable("copy", constants.copy());
	}

	/** General label */
	public String message() {
		return GWTMessageBundleUtil.getLocalizedLable("message", constants.message());
	}

	/** General label */
	public String port() {
		return GWTMessageBundleUtil.getLocalizedLable("port", constants.port());
	}
	
	/** General label */
	public String frequency() {
		return GWTMessageBundleUtil.getLocalizedLable("frequency", constants.frequency());
	}

	/** General label */	
	public String enable() {
		return GWTMessageBundleUtil.getLocalizedLable("enable", constants.enable());
	}

	/** General label */
	public String id() {
		return GWTMessageBundleUtil.getLocalizedLable("id", constants.id());
	}
	
	/**
	 * Looks up a localized label by its key, falling back to the constants bundle.
	 */
	public String getString(String strItem) {
		// Unlike the named methods, the key here is chosen by the caller at run time, so a
		// misspelled strItem is not caught by the compiler. The same string feeds both
		// constants.getString and the lookup, so it must name an entry that the constants
		// interface itself defines. The compiled default is fetched first, before the lookup is
		// consulted.
		return GWTMessageBundleUtil.getLocalizedLable(strItem, constants.getString(strItem));
	}
	
    /**
	 * "On Demand" of Trigger Type
	 */
    public String triggerTypeOnDemand() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("triggerTypeOnDemand", constants.triggerTypeOnDemand());
    }
    
    /**
	 * "On Schedule" of Trigger Type
	 */
    public String triggerTypeSchedule()
    {
        return GWTMessageBundleUtil.getLocalizedLable("triggerTypeSchedule", constants.triggerTypeSchedule());
    }
    
    /**
	 * "Repeat" of Trigger Type
	 */
    public String triggerTypeFrequency() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("triggerTypeFrequency", constants.triggerTypeFrequency());
    }
    
    /**
	 * "Task Details" is the title of task details
	 */
    public String taskDetailsTitle() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("taskDetailsTitle", constants.taskDetailsTitle());
    }
    
    /**
	 * Validation title of task rules
	 */
    public String epgRuleValidationTitle() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("epgRuleValidationTitle", constants.epgRuleValidationTitle());
    }

    /**
	 * Normalization title of task rules
	 */
    public String epgRuleNormalizationTitle() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("epgRuleNormalizationTitle", constants.epgRuleNormalizationTitle());
    }
   
    /**
   	 * "Add Criterion" is button label of task rules
   	 */
    public String epgRuleAddRowButton() {
    	return GWTMessageBundleUtil.getLocalizedLable("epgRuleAddRowButton", constants.epgRuleAddRowButton());
    }
    
    /**
   	 * "Add Phrase" is button label of task rules
   	 */
    public String epgRuleAddGroupButton() {
    	return GWTMessageBundleUtil.getLocalizedLable("epgRuleAddGroupButton", constants.epgRuleAddGroupButton());
    }

    /**
	 * "Enabled" is text tag of task rules
	 */
    public String epgRuleEnabled() {
        return GWTMessageBundleUtil.getLocalizedLable("epgRuleEnabled", constants.epgRuleEnabled());
    }
    
    /**
	 * "Name" is field title of task rules
	 */
    public String pgGenericTitleName() {
        return GWTMessageBundleUtil.getLocalizedLable("pgGenericTitleName", constants.pgGenericTitleName());
    }
    

    public String pgGenericTitleValue() {
        return GWTMessageBundleUtil.getLocalizedLable("pgGenericTitleValue", constants.pgGenericTitleValue());
    }
    
    /**
	 * "Target Provider" is text tag of Global search
	 */
    public String targetProvider() {
        return GWTMessageBundleUtil.getLocalizedLable("targetProvider", constants.targetProvider());
    }
    
    /**
	 * "Target Receiver" is text tag of Global search
	 */
    public String targetReceiver() {
        return GWTMessageBundleUtil.getLocalizedLable("targetReceiver", constants.targetReceiver());
    }
    
    /**
	 * "Target Task" is text tag of Global search
	 */
    public String targetTask() {
        return GWTMessageBundleUtil.getLocalizedLable("targetTask", constants.targetTask());
    }
    
    /**
	 * Label of the activate action
	 */
    public String actionActivate() {
        return GWTMessageBundleUtil.getLocalizedLable("actionActivate", constants.actionActivate());
    }
    
    public String actionUninstall()
    {
      return GWTMessageBundleUtil.getLocalizedLable("actionUninstall", constants.actionUninstall());
    }
    /**
	 * Label of the deactivate action
	 */
    public String actionDeactivate() {
        return GWTMessageBundleUtil.getLocalizedLable("actionDeactivate", constants.actionDeactivate());
    }

    public String archiveExportLabel() {
        return GWTMessageBundleUtil.getLocalizedLable("archiveExportLabel", constants.archiveExportLabel());
    }

    public String buttonLabelFixConflict() {
        return GWTMessageBundleUtil.getLocalizedLable("buttonLabelFixConflict", constants.buttonLabelFixConflict());
    }

    public String distributePerStationHelpInfo() {
        return GWTMessageBundleUtil.getLocalizedLable("distributePerStationHelpInfo", constants.distributePerStationHelpInfo());
    }

    public String distributePerStationLabel() {
        return GWTMessageBundleUtil.getLocalizedLable("distributePerStationLabel", constants.distributePerStationLabel());
    }

    public String meEnhancingProgramFields() {
        return GWTMessageBundleUtil.getLocalizedLable("meEnhancingProgramFields", constants.meEnhancingProgramFields());
    }

    public String meEnhancingProgramFieldsIsRequired() {
        return GWTMessageBundleUtil.getLocalizedLable("meEnhancingProgramFieldsIsRequired", constants.meEnhancingProgramFieldsIsRequired());
    }

    public String meEnhancingProgramFieldsLimit() {
        return GWTMessageBundleUtil.getLocalizedLable("meEnhancingProgramFieldsLimit", constants.meEnhancingProgramFieldsLimit());
    }

    public String meEnhancingProgramFieldsTip() {
        return GWTMessageBundleUtil.getLocalizedLable("meEnhancingProgramFieldsTip", constants.meEnhancingProgramFieldsTip());
    }

    public String meQueryByProgramFields() {
        return GWTMessageBundleUtil.getLocalizedLable("meQueryByProgramFields", constants.meQueryByProgramFields());
    }

    public String meQueryByProgramFieldsIsRequired() {
        return GWTMessageBundleUtil.getLocalizedLable("meQueryByProgramFieldsIsRequired", constants.meQueryByProgramFieldsIsRequired());
    }

    public String meQueryByProgramFieldsLimit() {
        return GWTMessageBundleUtil.getLocalizedLable("meQueryByProgramFieldsLimit", constants.meQueryByProgramFieldsLimit());
    }

    public String meQueryByProgramFieldsTip() {
        return GWTMessageBundleUtil.getLocalizedLable("meQueryByProgramFieldsTip", constants.meQueryByProgramFieldsTip());
    }

    public String metadataEnhancementConflictFix() {
        return GWTMessageBundleUtil.getLocalizedLable("metadataEnhancementConflictFix", constants.metadataEnhancementConflictFix());
    }

    public String metadataEnhancementDataFilter() {
        return GWTMessageBundleUtil.getLocalizedLable("metadataEnhancementDataFilter", constants.metadataEnhancementDataFilter());
    }

    public String metadataEnhancementDetailsTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("metadataEnhancementDetailsTitle", constants.metadataEnhancementDetailsTitle());
    }

    public String metadataEnhancementSetting() {
        return GWTMessageBundleUtil.getLocalizedLable("metadataEnhancementSetting", constants.metadataEnhancementSetting());
    }

    public String pluginMgmt() {
        return GWTMessageBundleUtil.getLocalizedLable("pluginMgmt", constants.pluginMgmt());
    }

    public String pluginTypeEnhancer() {
        return GWTMessageBundleUtil.getLocalizedLable("pluginTypeEnhancer", constants.pluginTypeEnhancer());
    }

    public String publisherFilterByLastProviderName() {
        return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByLastProviderName", constants.publisherFilterByLastProviderName());
    }

    public String publisherFilterByLastReceivedNameInfo() {
        return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByLastReceivedNameInfo", constants.publisherFilterByLastReceivedNameInfo());
    }

    public String sinceLastDistributionCanNotBeChecked() {
        return GWTMessageBundleUtil.getLocalizedLable("sinceLastDistributionCanNotBeChecked", constants.sinceLastDistributionCanNotBeChecked());
    }
}
