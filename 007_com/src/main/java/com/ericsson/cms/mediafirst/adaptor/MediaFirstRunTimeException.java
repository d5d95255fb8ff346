package com.ericsson.cms.mediafirst.adaptor;

/**
 * Custom runtime exception if any error while handling MediaFirst dispatcher operation.
 */
public class MediaFirstRunTimeException extends RuntimeException
{
    private static final long serialVersionUID = -8167369219185150794L;

    public MediaFirstRunTimeException(String message, Throwable t)
    {
        super(message, t);
    }
}
