/*
 * Checks a deal before save and reports problems as messages inside
 * ContractManagerValidationException. validate rejects a null deal, then validateDealFields runs
 * basic field checks and the parent-contract existence check and stops if any failed. Only then
 * does it run date checks on the deal itself, against its licences and against its contract, plus
 * custom-field and deal-type checks. External-id uniqueness is checked last through DealManager
 * and throws at once with the messages gathered so far.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IDealManagerValidator;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.License;
import com.ericsson.entitymanager.DealManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DealValidator extends ContractManagerValidator implements IDealManagerValidator {

	private static final Log log = LogFactory.getLog(ContractValidator.class);
	/** Validation constants */
	private static int NAME_MAX_LENGTH = 50;

	/** Public Methods */
	@Override
	public void validate(Deal deal, ICMLicenseManager licenseManager, IFieldManager fieldManager, EntityManager entityManager, DealManager dmgr) 
			throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		if (deal == null) {
			validationMessages.add(ValidationMessages
					.getString("audit.deal.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		validateDealFields(deal, validationMessages, fieldManager, licenseManager, entityManager, dmgr);
		// Raises the messages from the later checks, which validateDealFields collects without
		// throwing.
		if (!validationMessages.isEmpty()) {

			throw new ContractManagerValidationException(validationMessages);
		}
	}
	   
	/** Private Methods */
	private void validateDealFields(Deal deal, List<String> validationMessages, IFieldManager fieldManager, ICMLicenseManager licenseManager, EntityManager entityManager, DealManager dmgr) 
			throws ContractManagerValidationException {
		super.validateRequired(deal.getName(), "Name", "", validationMessages);
		super.validateRequired(deal.getDealType(), "Deal Type", "", validationMessages);
		super.validateRequired(deal.getCreationDate(), "Creation Date", "", validationMessages); 
		super.validateRequired(deal.getEffectiveDate(), "Effective Date", "", validationMessages);
		super.validateRequired(deal.getExpiryDate(), "Expiry Date", "", validationMessages);  
		super.validateLength(deal.getName(), "Name", NAME_MAX_LENGTH, "", validationMessages);
		// The reminder is optional; when it is set, its string form must pass the numeric check.
		if (deal.getLicenseExpiryReminder() != null) {
			super.validateNumeric(deal.getLicenseExpiryReminder().toString(), "License Expiry Reminder", "", validationMessages);
		}
		if(deal.getContract() == null){
			validationMessages.add(ValidationMessages.getString("deal.CRHValidation"));
		}else{
			Contract contract = null;
			// An exception from find is logged at debug and leaves contract null, so it is
			// reported as a missing contract, with the contract name as argument 0 and an empty
			// argument 1.
			try{
				contract = entityManager.find(Contract.class, deal.getContract().getIdContract());
			}catch(Exception e){
				log.debug("Error on checking Contract for Deal [" + deal.getName() + "] - " + e.getMessage());
			}
			if(contract == null){				
				Object[] values = {deal.getContract().getName(), ""};
				validationMessages.add(MessageFormat.format(ValidationMessages.getString("deal.contract.non.existent"), values));				
			}
		}
		// Stop if any basic check failed: the date checks below dereference the deal's dates and
		// its contract.
		if (!validationMessages.isEmpty()) {

			throw new ContractManagerValidationException(validationMessages);
		}
		validateDates(deal, validationMessages);
		validateAgainstLicenseDates(deal, validationMessages, licenseManager);
		validateAgainstContractDates(deal, validationMessages, entityManager);
		super.validateCustomFields(deal.getDealCustomLicFieldValues(), ScreenName.DEAL, validationMessages, "", fieldManager, entityManager);
		validateDealType(deal.getDealType(), entityManager, validationMessages);
		// External id uniqueness: a new deal clashes with any match; otherwise a match with a
		// different id counts as a duplicate.
		try{
			Deal d = dmgr.getFullDealByExternalId(deal.getExternalId());
			if(deal.getIdDeal() == null && d != null){
				validationMessages.add("The save operation failed. Deal External Id '" + deal.getExternalId() + "' already exists.");
				throw new ContractManagerValidationException(validationMessages);
			}else if(!deal.getIdDeal().equals(d.getIdDeal()) && deal.getExternalId().equals(d.getExternalId())){
				validationMessages.add("The save operation failed. Deal External Id '" + deal.getExternalId() + "' already exists.");
				throw new ContractManagerValidationException(validationMessages);
			}
		}catch(ContractManagerValidationException e){
			// Validation failures pass through; any other exception from the lookup or the
			// comparisons is ignored, and the deal then passes this check.
			throw e;
		}catch(Exception e){
			
		}
	}

	/**
	 * For a saved deal, checks each licence against the deal's dates. The else-if chain adds at
	 * most one message per licence, for the first rule broken in the order creation, effective,
	 * expiry. Each message gets the deal's date as argument 0 and an empty argument 1.
	 */
	private void validateAgainstLicenseDates(Deal deal, List<String> validationMessages, ICMLicenseManager licenseManager) {
		if(deal.getIdDeal() != null){
			for (License lic : licenseManager.findByDealId(deal.getIdDeal())) {
				Object[] values = {deal.getCreationDate(), ""};
				if(lic.getCreationDate().before(deal.getCreationDate())){
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("deal.licenseDate"), values));
				}else if(lic.getEffectiveDate().before(deal.getEffectiveDate())){
					Object[] values1 = {deal.getEffectiveDate(), ""};
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("deal.effectiveDate"), values1));
				}else if(lic.getExpiryDate().after(deal.getExpiryDate())){
					Object[] values2 = {deal.getExpiryDate(), ""};
					validationMessages.add(MessageFormat.format(ValidationMessages.getString("deal.expiryDate"), values2));
				}
			}
		}

	}
	
	/**
	 * Compares the deal's dates with those of the contract object the deal holds, not the one
	 * fetched by find. The deal's effective date must lie from contract effective up to, but not
	 * including, contract expiry. With contract effective day 1 and expiry day 30, a deal
	 * effective on day 30 is rejected by the equals test, while day 29 passes.
	 */
	private void validateAgainstContractDates(Deal deal, List<String> validationMessages, EntityManager entityManager) {

		Contract contract = deal.getContract();
		
		if(deal.getCreationDate().before(contract.getCreationDate())){
			validationMessages.add(ValidationMessages.getString("deal.contract.creationDateValidation"));
		}
		if(deal.getEffectiveDate().before(contract.getEffectiveDate()) || deal.getEffectiveDate().after(contract.getExpiryDate()) ||
				deal.getEffectiveDate().equals(contract.getExpiryDate())){
			validationMessages.add(ValidationMessages.getString("deal.contract.effectiveDateValidation"));
		}
		if(deal.getExpiryDate().after(contract.getExpiryDate())){
			validationMessages.add(ValidationMessages.getString("deal.contract.expiryDateValidation"));
		}
		

	}

	/**
	 * Requires creation <= effective <= expiry on the deal; after() is strict, so equal dates
	 * pass.
	 */
	private void validateDates(Deal deal, List<String> validationMessages) {
		if (deal.getCreationDate().after(deal.getEffectiveDate())) {
			validationMessages.add(ValidationMessages.getString("deal.CreationDateValidation"));			
		}
		if(deal.getEffectiveDate().after(deal.getExpiryDate())){
			validationMessages.add(ValidationMessages.getString("deal.effectiveDateValidation"));
		}
	}

	/**
	 * Confirms the deal type exists by id; a null result or an exception from find (logged at
	 * error) adds a message naming the type.
	 */
	private void validateDealType(DealType type, EntityManager entityManager, List<String> validationMessages){
		DealType dealType = null;
		try{
			dealType = entityManager.find(DealType.class, type.getIdType());
		}catch(Exception e){
			log.error("DealType reference error: " + e.getMessage());
		}

		if(dealType == null){
			Object[] values = {type.getType()};
			validationMessages.add(MessageFormat.format(ValidationMessages.getString("deal.type.non.existent"), values));			
		}
	}
}
