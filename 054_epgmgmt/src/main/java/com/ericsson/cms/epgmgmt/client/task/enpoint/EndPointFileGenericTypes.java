/*
 * Classifies a file name as BINARY, ASCII or UNKNOWN by its extension, testing two compiled
 * patterns in a fixed order; toString returns the label given to each constant.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.google.gwt.regexp.shared.RegExp;

public enum EndPointFileGenericTypes
{
    BINARY("BINARY"), ASCII("ASCII"), UNKNOWN("UNKNOWN");

    private String typeString;

    EndPointFileGenericTypes(final String type)
    {
        this.typeString = type;

    }

    /**
     * Each pattern needs at least one character before the dot and the extension at the very end,
     * matched case-sensitively: "a.tar" matches, but ".tar" and "a.TAR" do not.
     */
    private static RegExp REG_EXP_BINARY = RegExp.compile("^.+\\.(zip|gz|tar)$");

    private static RegExp REG_EXP_ASCII = RegExp.compile("^.+\\.(txt|csv|xml)$");

    /**
     * The binary pattern is tried first, and a name matching neither, such as "a.tar.bz2", yields
     * UNKNOWN.
     */
    public static EndPointFileGenericTypes getFileGenericType(final String fileNameString)
    {
        if (REG_EXP_BINARY.test(fileNameString))
        {
            return BINARY;
        }
        else
        if (REG_EXP_ASCII.test(fileNameString))
        {
            return ASCII;
        }
        else
        {
            return UNKNOWN;
        }

    }

    @Override
    public String toString()
    {
        return this.typeString;
    }
}
