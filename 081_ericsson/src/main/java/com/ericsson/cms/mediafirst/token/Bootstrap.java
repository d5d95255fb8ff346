/*
 * Empty type, used only as the type of the response's Bootstrap field.
 */
package com.ericsson.cms.mediafirst.token;

public class Bootstrap
{
}
