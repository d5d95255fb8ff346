package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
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

	/**
	 * Contract names longer than this many characters are reported by validateLength.
	 */
	private static int NAME_MAX_LENGTH = 50;

    @Override
    public void validate(Contract contract
    		, IDealManager dealManager
    		, IFieldManager fieldManager
            , EntityManager entityManager)
    throws ContractManagerValidationException {

        List<String> validationMessages = new ArrayList<String>();
        if (contract == null) {

            validationMessages.add(ValidationMessages.
                    getString("audit.contract.null"));

            // A null contract produces a single message, and nothing else is checked.
            throw new ContractManagerValidationException(validationMessages);
        }

        validateContractFields(contract, validationMessages, fieldManager, dealManager, entityManager);

        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    private void validateContractFields(Contract contract, List<String> validationMessages
    		, IFieldManager fieldManager, IDealManager dealManager, EntityManager entityManager) throws ContractManagerValidationException {

        super.validateRequired(contract.getName(), "Name","", validationMessages);
        super.validateRequired(contract.getContractType(), "Contract Type","", validationMessages);
        super.validateRequired(contract.getCreationDate(), "Creation Date","", validationMessages);
        super.validateRequired(contract.getEffectiveDate(), "Effective Date","", validationMessages);
        super.validateRequired(contract.getExpiryDate(), "Expiry Date","", validationMessages);
        super.validateLength(contract.getName(), "Name", NAME_MAX_LENGTH,"", validationMessages);
        if(contract.getDealExpiryReminder() != null){
            // Only a non-null reminder is checked, and its string form must consist of digits
            // only.
            super.validateNumeric(contract.getDealExpiryReminder().toString(), "Deal Expiry Reminder","", validationMessages);
        }

        // A missing holder reference and an unknown one give different messages. For the unknown
        // case, the holder's name and id are the message arguments.
        if (contract.getCopyrightHolder() == null) {
            validationMessages.add(ValidationMessages.getString("contract.CRHValidation"));
        } else {
        	
        	CopyrightHolder copright = null;
        	
        	try {
        		copright = entityManager.find(CopyrightHolder.class, contract.getCopyrightHolder().getIdCopyrightHolder());
			} catch (Exception e) {
				// A lookup exception, for example from a null id, is logged at debug level only
				// and is then reported like a holder that does not exist.
				log.debug("Error on checking CopyrightHolder for Contract [" + contract.getName() + "] - " + e.getMessage());
			}
        	
        	if (copright == null) {
        		Object[] values = { 
        				contract.getCopyrightHolder().getName(),
        				contract.getCopyrightHolder().getIdCopyrightHolder()};
        		
        		validationMessages
                .add(MessageFormat.
                		format(ValidationMessages.
                				getString("contract.copyright.non.existent"), values));
        	}
        }

        // Stopping here guarantees that the three dates and the contract type are non-null for the
        // steps below, which call before, after and getIdType on them.
        if(!validationMessages.isEmpty()){

            throw new ContractManagerValidationException(validationMessages);
        }

        this.validateAgainstDealDates(contract, validationMessages, dealManager);

        this.validateDates(contract, validationMessages);

        this.validateContractType(contract.getContractType(), entityManager, validationMessages);

        // Custom field failures join the same list and are thrown by validate together with any
        // date or type messages.
        super.validateCustomFields(contract.getContractCustomLicFieldValues(), ScreenName.CONTRACT
        		, validationMessages, "", fieldManager, entityManager);
    }

    /**
     * Validates creation date, effective date and expiry date regarding all deals.
     * The dates of Contract is only allowed to be less restrictive them the deal.
     * All deals creation date has to be greater than contract creation date.
     * All deals effective date has to be greater than contract effective date.
     * All deasl expiry date has to be lowert than contract expiry date.
     * @param contract
     * @param validationMessages
     * @param dealManager
     */
    private void validateAgainstDealDates(Contract contract, List<String> validationMessages
            ,IDealManager dealManager){

        // Deal dates are compared only for a contract that already has an id; without one, the
        // deal lookup is skipped.
        if(contract.getIdContract() != null){

            for(Deal deal : dealManager.findByContract(contract.getIdContract())){

            	// The else-if chain reports at most one problem per deal, checking creation, then
            	// effective, then expiry. For example, a deal created and made effective a month
            	// before the contract gets only the creation-date message. Equal dates pass
            	// because before and after are strict.
            	if(deal.getCreationDate().before(contract.getCreationDate())){

            		Object[] values = {
            				contract.getCreationDate(), ""
            		};
            		validationMessages
            		.add(MessageFormat.format(ValidationMessages.
            				getString("contract.dealDate"), values));

            	}else if(deal.getEffectiveDate().before(contract.getEffectiveDate())){

            		Object[] values = {
            				contract.getEffectiveDate(), ""
            		};

            		validationMessages
            		.add(MessageFormat.format(ValidationMessages.
            				getString("contract.effectiveDate"), values));

            	}else if(deal.getExpiryDate().after(contract.getExpiryDate())){

            		Object[] values = {
            				contract.getExpiryDate(), ""
            		};

            		validationMessages
            		.add(MessageFormat.format(ValidationMessages.
            				getString("contract.expiryDate"), values));

            	}
            }
        }
    }

    /**
     * Validates creation date, effective date and expiry date
     * @param contract
     * @param validationMessages
     */
    private void validateDates(Contract contract, List<String> validationMessages){

        // Equal dates pass because after is strict, so creation, effective and expiry may all fall
        // on the same day.
        if(contract.getCreationDate().after(contract.getEffectiveDate())){

            validationMessages.add(ValidationMessages.
                    getString("contract.CreationDateValidation"));
        }

        if(contract.getEffectiveDate().after(contract.getExpiryDate())){

            validationMessages.add(ValidationMessages.
                    getString("contract.effectiveDateValidation"));
        }

    }

    /**
     * Validate if the contract type exists on database
     * @param type
     * @param entityManager
     * @param validationMessages
     */
    private void validateContractType(ContractType type, EntityManager entityManager, List<String> validationMessages){

    	ContractType contractType = null;
    	
    	try{
    		// find returns null for an unknown id; a null type id throws and is reported as
    		// non-existent.
    		contractType = entityManager.find(ContractType.class, type.getIdType());
    	}catch(Exception e){
    		log.error("ContractType reference error: " + e.getMessage());
    	}

        if(contractType == null){

            // The submitted type's getType value fills the message.
            Object[] values = {
                    type.getType()
            };

            validationMessages
            .add(MessageFormat.format(ValidationMessages.
                    getString("contract.type.non.existent"), values));
        }
    }
}
