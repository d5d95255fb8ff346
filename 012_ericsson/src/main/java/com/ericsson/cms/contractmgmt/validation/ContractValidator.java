package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractValidator extends ContractManagerValidator implements IContractValidator {

	private static final Log log = LogFactory.getLog(ContractValidator.class);
	/** Validation constants */
	private static int NAME_MAX_LENGTH = 50;


	/** Public Methods */
	@Override
	public void validate(Contract contract, IDealManager dealManager, IFieldManager fieldManager, EntityManager entityManager, ContractManager cmgr) 
			throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		if (contract == null) {
			validationMessages.add(ValidationMessages
					.getString("audit.contract.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		validateContractFields(contract, validationMessages, fieldManager, dealManager, entityManager, cmgr);
		// validateContractFields throws on its own in some cases; this raises the messages left by
		// its later checks, which only accumulate.
		if (!validationMessages.isEmpty()) {

			throw new ContractManagerValidationException(validationMessages);
		}
	}

	/** Private Methods */
	private void validateContractFields(Contract contract, List<String> validationMessages, IFieldManager fieldManager, IDealManager dealManager, EntityManager entityManager, ContractManager cmgr) 
			throws ContractManagerValidationException {
		super.validateRequired(contract.getName(), "Name", "", validationMessages);
		super.validateRequired(contract.getContractType(), "Contract Type", "", validationMessages);
		super.validateRequired(contract.getCreationDate(), "Creation Date", "", validationMessages); 
		super.validateRequired(contract.getEffectiveDate(), "Effective Date", "", validationMessages);
		super.validateRequired(contract.getExpiryDate(), "Expiry Date", "", validationMessages);  
		super.validateLength(contract.getName(), "Name", NAME_MAX_LENGTH, "", validationMessages);
		// The reminder is optional; when it is set, its string form must pass the numeric check.
		if (contract.getDealExpiryReminder() != null) {
			super.validateNumeric(contract.getDealExpiryReminder().toString(), "Deal Expiry Reminder", "", validationMessages);
		}
		if(contract.getCopyrightHolder() == null){
			validationMessages.add(ValidationMessages.getString("contract.CRHValidation"));
		}else{
			CopyrightHolder copyright = null;
			try{
				copyright = entityManager.find(CopyrightHolder.class, contract.getCopyrightHolder().getIdCopyrightHolder());
			}catch(Exception e){
				log.debug("Error on checking CopyrightHolder for Contract [" + contract.getName() + "] - " + e.getMessage());
			}
			if(copyright == null){				
				Object[] values = {contract.getCopyrightHolder().getName(), contract.getCopyrightHolder().getIdCopyrightHolder()};
				validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.copyright.non.existent"), values));				
			}
		}
		// Stop here if any basic check failed: the date and type checks below dereference the
		// dates and the contract type, so they run only once the earlier checks have added no
		// message.
		if (!validationMessages.isEmpty()) {

			throw new ContractManagerValidationException(validationMessages);
		}
		validateAgainstDealDates(contract, validationMessages, dealManager);
		validateDates(contract, validationMessages);
		validateContractType(contract.getContractType(), entityManager, validationMessages);
		super.validateCustomFields(contract.getContractCustomLicFieldValues(), ScreenName.CONTRACT, validationMessages, "", fieldManager, entityManager);
		try{
			Contract c = cmgr.getFullContractByExternalId(contract.getExternalId());
			// A new contract (null id) clashes with any contract already holding this external id.
			if(contract.getIdContract() == null && c != null){
				validationMessages.add("The save operation failed. Contract External Id '" + contract.getExternalId() + "' already exists.");
				throw new ContractManagerValidationException(validationMessages);
			}else if(c != null && contract.getExternalId().equals(c.getExternalId())){
				if(!contract.getIdContract().equals(c.getIdContract())){
					validationMessages.add("The save operation failed. Contract External Id '" + contract.getExternalId() + "' already exists.");
					throw new ContractManagerValidationException(validationMessages);
				}else{
					// A non-null result for this name and external id is reported as a name clash.
					c = cmgr.getContractByName(contract.getName(), contract.getExternalId());
					if(c != null){
						validationMessages.add("The save operation failed. The name '" + contract.getName() + "' already exists.");
						throw new ContractManagerValidationException(validationMessages);
					}
				}
			}
		}catch(ContractManagerValidationException e){
			// Validation failures pass through unchanged; any other exception from the lookups or
			// comparisons falls to the empty catch below, and the uniqueness checks then count as
			// passed.
			throw e;
		}catch(Exception e){
			
		}
	}

	/**
	 * For a saved contract, checks each of its deals against the contract's dates. The else-if
	 * chain adds at most one message per deal, for the first rule broken: a deal created before
	 * the contract gets only the creation-date message. Each message gets the contract date as
	 * argument 0 and an empty argument 1.
	 */
	private void validateAgainstDealDates(Contract contract, List<String> validationMessages, IDealManager dealManager) {
		if(contract.getIdContract() != null){
			for (Deal deal : dealManager.findByContract(contract.getIdContract())) {
				Object[] values = {contract.getCreationDate(), ""};
				if(deal.getCreationDate().before(contract.getCreationDate())){
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.dealDate"), values));
				}else if(deal.getEffectiveDate().before(contract.getEffectiveDate())){
					Object[] values1 = {contract.getEffectiveDate(), ""};
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.effectiveDate"), values1));
				}else if(deal.getExpiryDate().after(contract.getExpiryDate())){
					Object[] values2 = {contract.getExpiryDate(), ""};
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.expiryDate"), values2));
				}
			}
		}

	}

	/**
	 * Requires creation <= effective <= expiry. Because after() is strict, equal dates pass; for
	 * example, effective and expiry on the same day add no message.
	 */
	private void validateDates(Contract contract, List<String> validationMessages) {
		if (contract.getCreationDate().after(contract.getEffectiveDate())) {
			validationMessages.add(ValidationMessages.getString("contract.CreationDateValidation"));			
		}
		if(contract.getEffectiveDate().after(contract.getExpiryDate())){
			validationMessages.add(ValidationMessages.getString("contract.effectiveDateValidation"));
		}
	}

	/**
	 * Confirms the contract type refers to a stored row by its id; a null result or an exception
	 * from find (logged at error) both add a message naming the type.
	 */
	private void validateContractType(ContractType type, EntityManager entityManager, List<String> validationMessages){
		ContractType contractType = null;
		try{
			contractType = entityManager.find(ContractType.class, type.getIdType());
		}catch(Exception e){
			log.error("ContractType reference error: " + e.getMessage());
		}

		if(contractType == null){
			Object[] values = {type.getType()};
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("contract.type.non.existent"), values));			
		}
	}
}
