/*
 * Lists the same two poster kinds as PosterImageTypeEnum, KEYART and POSTER.
 */
package com.ericsson.cms.me.service.dto;

public enum UniversalPosterTypeEnum
{
KEYART,
POSTER,
}
