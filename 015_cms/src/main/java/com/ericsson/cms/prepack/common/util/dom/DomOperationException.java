package com.ericsson.cms.prepack.common.util.dom;

/**
 * The Class DomOperationException.
 */
public class DomOperationException extends RuntimeException{

    /**
     * Fixed serial version, so serialized instances stay compatible while the field layout does
     * not change.
     */
    private static final long serialVersionUID = -8499877464861804245L;

    /**
     * Instantiates a new dom operation exception.
     */
    public DomOperationException(){
    }

    /**
     * Instantiates a new dom operation exception.
     *
     * @param message
     *            the detail message
     */
    public DomOperationException(String message){
        super(message);
    }

    /**
     * Instantiates a new dom operation exception.
     *
     * @param cause
     *            the cause
     */
    public DomOperationException(Throwable cause){
        super(cause);
    }

    /**
     * Instantiates a new dom operation exception.
     *
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    public DomOperationException(String message, Throwable cause){
        super(message, cause);
    }

}
