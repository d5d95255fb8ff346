/*
 * Two route kinds, plus a shared key string, ROUTE_TYPE_KEY.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum RouteTypeEnum
{
    PROVIDER, PUBLISHER;
    
    public static final String ROUTE_TYPE_KEY = "ROUTE_TYPE";
}
