package com.ericsson.cms.epgmgmt.client.model.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MailUtil
{
   /**
    * get delimiter character
    * @param emailAddress
    * @return the delimiter, or null if none is found
    */
   public static String getDelimiter(String emailAddress)
   {

      // valid delimiters are ; or ,
      if(emailAddress.contains(";"))
      {
         // Semicolon wins when both appear, so "a;b,c" splits into "a" and "b,c".
         return ";";
      }
      else if(emailAddress.contains(","))
      {
         return ",";
      }
      
      return null;
   }
   
   /**
    * extract the email address into a set of email address.  A set is designed to avoid duplicate entry.
    * @param emailAddress
    * @return the set of email addresses
    */
   public static Set<String> extractEmailAddress(String emailAddress)
   {
      if(emailAddress == null)
      {
         return new HashSet<String>();
      }
      
      String newEmailAddress = emailAddress.trim();
      
      String key = getDelimiter(newEmailAddress);
      if( key == null) 
      {
         // With no delimiter, the trimmed string is the only entry, even when it is empty.
         Set<String> mails = new HashSet<String>();
         mails.add(newEmailAddress);
         return mails;
      }
      
      // HashSet drops repeated parts; only the whole string was trimmed, so "a; b" yields "a" and
      // " b".
      return new HashSet<String>(Arrays.asList(newEmailAddress.split(key)));
   }
}
