/*
 * Enumerates the asset kinds, from package and title down to file and barker.
 */
package com.sysavio.metadatamanager.util.binder;

public enum AssetType { TITLE, MOVIE, PACKAGE, PREVIEW, POSTER, BOXCOVER, ENCRYPTED, DISPLAY, FILE, BARKER }
