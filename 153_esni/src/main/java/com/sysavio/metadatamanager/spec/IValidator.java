package com.sysavio.metadatamanager.spec;

import java.util.List;

import org.w3c.dom.Document;

import com.sysavio.metadatamanager.validation.ValidationError;

/** Checks a metadata document against a specification's rules. */
public interface IValidator {

    /** The faults found; empty for a valid document. */
    List<ValidationError> validate(Document document);
}
