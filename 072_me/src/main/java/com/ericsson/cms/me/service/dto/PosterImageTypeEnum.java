/*
 * Kinds of poster image; Image stores one as a checked field.
 */
package com.ericsson.cms.me.service.dto;

public enum PosterImageTypeEnum{
  KEYART,
  POSTER
 }
