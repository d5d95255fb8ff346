package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

/**
 * Fields not listed
 */
public class GlfMstvUrnLineupExtensions extends GlfChannelLineupType {

}
