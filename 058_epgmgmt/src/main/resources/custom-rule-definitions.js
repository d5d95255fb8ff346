{
  "ruleMetaData": [
    {
      "globalName": "ScheduleDurationOverlappingManager",
      "ruleClass": "com.ericsson.cms.epgmgmt.custom.rule.implement.ScheduleDurationOverlappingManagerRule",
      "displayName": "Schedule overlap resolver",
      "description": "Resolves overlapping schedules of a station by cropping the earlier or the later schedule.",
      "ruleType": "ALL_NORMALIZATION",
      "parameters": [
        {
          "@class": "com.ericsson.cms.epgmgmt.custom.rule.param.StringParameter",
          "name": "Resolve Strategy",
          "value": "CROP_THE_LATER",
          "maxLen": 20,
          "description": "CROP_THE_EARLIER or CROP_THE_LATER",
          "errorMsg": "The overlapping resolve strategy type must be CROP_THE_EARLIER or CROP_THE_LATER",
          "isNullable": false
        },
        {
          "@class": "com.ericsson.cms.epgmgmt.custom.rule.param.IntegerParameter",
          "name": "Time Period - Start Date (days before now)",
          "value": 7,
          "minValue": 0,
          "maxValue": 365,
          "description": "Schedules starting earlier than this many days before today are left as they are",
          "errorMsg": "Enter a number of days from 0 to 365",
          "isNullable": true
        },
        {
          "@class": "com.ericsson.cms.epgmgmt.custom.rule.param.IntegerParameter",
          "name": "Time Period - End Date (days after now)",
          "value": 14,
          "minValue": 0,
          "maxValue": 365,
          "description": "Schedules starting later than this many days after today are left as they are",
          "errorMsg": "Enter a number of days from 0 to 365",
          "isNullable": true
        }
      ]
    }
  ]
}
