/*
 * Two constants, Partner and Task, visible only inside this package.
 */
package com.ericsson.cms.epgmgmt.client.partner;

enum ExectionLogType
{
   Partner, Task;
}
