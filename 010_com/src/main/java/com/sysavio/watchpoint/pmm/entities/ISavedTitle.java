package com.sysavio.watchpoint.pmm.entities;

import java.util.List;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

/**
 * The outcome of saving a title: the title as saved, the validation messages, and the validation
 * error when the title was saved as a draft because validation failed.
 */
public interface ISavedTitle {

	Title getTitle();

	List<TitleValidationMessage> getValidationMessages();

	TitleValidationException getValidationError();
}
