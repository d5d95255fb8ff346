package com.sysavio.metadatamanager.specimpl;

/**
 * The base of the newer single-title specifications (e.g. CableLabs ADI 3.0): documents are
 * translated through the mapping resource and merged into the stored trees as for any
 * single-title specification.
 */
public abstract class SingleTitleNewSpecHandler extends SingleTitleSpecHandler {
}
