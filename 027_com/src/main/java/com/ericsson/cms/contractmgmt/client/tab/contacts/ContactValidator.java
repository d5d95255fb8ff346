package com.ericsson.cms.contractmgmt.client.tab.contacts;

public class ContactValidator
{
   private ContactValidator()
   {
    //no-op private constructor
   }
   
   /**
    * Matched against the lower-cased input, so upper-case letters are accepted; the top-level
    * domain must be 2 to 6 letters.
    */
   private static final String EMAIL_PATTERN = "[a-z0-9._%+-]+\\@([a-z0-9-]*\\.)+[a-z]{2,6}";
   /**
    * Accepts a bare address, or an address in angle brackets with any text around it, such as a
    * display name.
    */
   private static final String FULL_EMAIL_PATTERN = "(.*<" + EMAIL_PATTERN + ">.*|" + EMAIL_PATTERN + ")";
   private static final int EMAIL_MAX_LENGTH = 150;
   private static final String PHONE_STRIP_PATTERN = "[\\+\\(\\)\\-\\. x]+";
   
   /**
    * Validates that parameter matches an email pattern
    * 
    * @param email parameter to check if it is an email pattern
    * 
    * @return true if pattern is proper
    *         false otherwise
    */
   public static boolean validateEmail(String email)
   {
       // Null or blank counts as valid, so the field is optional; otherwise at most 150 characters
       // and matching the pattern.
       if (email == null || email.trim().length() == 0 ||
           (email.length() <= EMAIL_MAX_LENGTH && email.toLowerCase().matches(FULL_EMAIL_PATTERN)))
       {
           return true;
       }
       else
       {
           return false;
       }
   }
   
   /**
    * Validates that parameter contains the pattern for either a phone number or fax number
    * 
    * Phone and fax are validated by stripping any characters from the list that match
    * the following characters or patterns: "+-.()x " and then checking remaining
    * characters to make sure they are all numbers.
    * 
    * @param phone parameter to check to see if it is phone pattern
    * 
    * @return true if pattern is proper
    *         false otherwise
    */
   public static boolean validatePhone(String phone)
   {
       if (phone != null && phone.length() > 0)
       {
           //strip out any characters that should be in phone #'s
           phone = phone.replaceAll(PHONE_STRIP_PATTERN, "");
           try
           {
               // Fails on any other character, on an empty result when the input held only
               // separators, and on more digits than a long can hold.
               Long.parseLong(phone);
           }
           catch (Exception e)
           {
               return false;
           }
       }
       
       return true;
   }
}
