/*
 * Checks an export setting and returns every problem as one concatenated string, which is empty
 * when the setting is valid. Station and headend ids may be comma-separated integer lists, and at
 * most one of the two may be set. Start and end times are optional but must parse as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.ericsson.cms.epgmgmt.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class EPGExecuteExportValidator
{
    public String validate(EPGExecuteExportSetting setting)
    {
        StringBuilder errs = new StringBuilder();
        // Set when the station list is invalid, so the conflict message below is not added on top
        // of that error.
        boolean stationInvalid = false;

        if (isInvalidIntString(setting.getStationId()))
        {
            errs.append("Station Id is invalid. ");
            stationInvalid = true;
        }
        
        if (isInvalidIntString(setting.getHeadendId()))
        {
            errs.append("Headend Id is invalid. ");
        }
        else if(!stationInvalid && StringUtils.isNotBlank(setting.getStationId()) && StringUtils.isNotBlank(setting.getHeadendId()))
        {
            errs.append("Station Id or Headend Id only support one setting.");
        }
        
        if(isInvalidDate(setting.getStartTime())) 
        {
            errs.append("Start time is invalid. Correct format is ")
                .append("yyyy-MM-dd HH:mm:ss")
                .append(". ");
        }
        
        if(isInvalidDate(setting.getEndTime())) 
        {
            errs.append("End time is invalid. Correct format is ")
                .append("yyyy-MM-dd HH:mm:ss")
                .append(". ");
        }
        
        return errs.toString();
    }
    
    /**
     * A null or empty date counts as valid; a new SimpleDateFormat is created on each call.
     */
    private boolean isInvalidDate(String date)
    {
        if(StringUtils.isEmpty(date))
        {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            sdf.parse(date);
            return false;
        }
        catch(ParseException ex)
        {
            return true;
        }
    }
    
    /**
     * StringUtils.split drops empty tokens, so null, "" and ",," count as valid. "1,a" is invalid,
     * and so is " 2", because Integer.parseInt does not trim spaces.
     */
    private boolean isInvalidIntString(String str)
    {
        String[] items = StringUtils.split(str, ",");
        if(ArrayUtils.isEmpty(items))
        {
            return false;
        }
        
        for(String item : items)
        {
            try
            {
                Integer.parseInt(item);
            }
            catch(NumberFormatException ex)
            {
                return true;
            }
        }
        
        return false;
    }
}
