/*
 * Lists the allowed endpoint schemes; toString gives a capitalized label such as Ftps, while
 * name() stays lowercase ftps.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Allowed Values for Endpoint scheme
 * 
 */

public enum EndpointSchemeEnum
{
    ftp("Ftp"),

    ftps("Ftps"),

    http("Http"),

    file("File");

    private String text;

    private EndpointSchemeEnum(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
