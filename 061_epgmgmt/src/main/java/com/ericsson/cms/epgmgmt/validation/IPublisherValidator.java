/*
 * Contract for checking a Publisher, with failures reported through DataValidationException.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.service.DataValidationException;

/**
 * Validations for Publisher.
 *
 */
public interface IPublisherValidator {

    void validatePublisher(Publisher publisher) throws DataValidationException;

}
