/*
 * Declares a presenter for the program-guide filter together with the view contract it expects,
 * but its go method adds nothing to the container.
 */
package com.ericsson.cms.epgmgmt.client.presenter;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class ProgramGuideFilterPresenter
        implements Presenter
{
    /**
     * The view this presenter drives must offer the show-schedule button for click handling, a way
     * to fill the provider names, and getters for start date, time, duration, sort property and
     * sort direction.
     */
    public interface Display
    {
        HasClickHandlers getShowScheduleButton();

        void setData( List<String> providerList );

        String getStartDate();

        String getTime();

        Integer getDuration();

        PGSortPropertyEnum getSort();

        Boolean isAscending();

        Widget asWidget();
    }

    @Override
    public void go( final HasWidgets container )
    {
       
    }

    

}
