package com.ericsson.cms.prepack.common.util.filewriter;

/**
 * The Class FileWriterException.
 */
public class FileWriterException extends Exception{

    /**
     * Fixed serial version, so serialized instances stay compatible while the field layout does
     * not change.
     */
    private static final long serialVersionUID = -3265532224931247545L;

    /**
     * Instantiates a new file writer exception.
     */
    public FileWriterException(){
    }

    /**
     * Instantiates a new file writer exception.
     *
     * @param message
     *            the detail message
     */
    public FileWriterException(String message){
        super(message);
    }

    /**
     * Instantiates a new file writer exception.
     *
     * @param cause
     *            the cause
     */
    public FileWriterException(Throwable cause){
        super(cause);
    }

    /**
     * Instantiates a new file writer exception.
     *
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    public FileWriterException(String message, Throwable cause){
        super(message, cause);
    }

}
