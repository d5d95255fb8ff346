package com.evtario.util;

/**
 * Checked exception that carries a string error code alongside the usual message and cause.
 * Callers pass codes such as error.other, and the code can be read or replaced after construction.
 */
public class N2bbException extends Exception
{
	private static final long serialVersionUID = 4351616772203315343L;
private String errorCode;
   
   public N2bbException(String errorCode)
   {
      this.errorCode = errorCode;
   }

   public N2bbException(String errorCode, String exceptionMessage)
   {
      super(exceptionMessage);
      this.errorCode = errorCode;
   }

   public N2bbException(String errorCode, Exception exception)
   {
      super(exception.getMessage(), exception);
      this.errorCode = errorCode;
   }

   public void setErrorCode(String errorCode)
   {
      this.errorCode = errorCode;
   }

   public String getErrorCode()
   {
      return this.errorCode;
   }
}
