/*
 * Checked exception that RetTree.appendExpression throws when the tree has no root; a message is
 * optional.
 */
package com.ericsson.cms.criteria.ret;

public class RetTreeException extends Exception 
{
    private static final long serialVersionUID = 1L;
    
    public RetTreeException(String message)
    {
        super(message);
    }
    
    public RetTreeException()
    {
    }

}
