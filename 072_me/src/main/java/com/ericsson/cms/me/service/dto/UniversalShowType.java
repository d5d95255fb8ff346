/*
 * Names four kinds of show: movie, show, episode and sports.
 */
package com.ericsson.cms.me.service.dto;

public enum UniversalShowType
{
Movie,
Show,
Episode,
Sports,
}
