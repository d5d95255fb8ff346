package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.DealType;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import java.util.ArrayList;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.Response;
import org.aspectj.runtime.internal.AroundClosure;

@RolesAllowed("admin")
@DeclareRoles("admin")
public class ContractManagerResourceBean implements ContractManagerResource {

    private enum Type {
        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA;
    }

    /**
     * Applies a deal update onto the managed deal entity: resolves or creates the deal type,
     * requires an existing contract, then copies fields, contacts, documents and custom fields
     * before merging. Returns BAD_REQUEST when the contract id is absent or any referenced
     * contract, contact or document is not found.
     */
    private static final Response updateDeal_aroundBody4(ContractManagerResourceBean bean, Deal deal,
            com.ericsson.ejb.Deal fullDeal) {
        try {
            InitialContext ic = new InitialContext();
            IDealTypeManager cmDealTypeManager = (IDealTypeManager) ic.lookup("cms/DealTypeManager/local");
            IDealManager cmDealManager = (IDealManager) ic.lookup("cms/DealManager/local");
            IContractManager cmContractManager = (IContractManager) ic.lookup("cms/ContractManager/local");
            IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) ic.lookup("cms/DealDocumentsManager/local");
            IDealContactsManager cmDealContactManager = (IDealContactsManager) ic.lookup("cms/DealContactsManager/local");
            Long contractId = null;
            Response.ResponseBuilder builder = null;
            // The deal is marked active and its type is set before the contract id is checked, so
            // these changes are made even when the request is then rejected.
            fullDeal.setActive(true);
            DealType type = cmDealTypeManager.findByName(deal.getType());
            // An unknown type name is not an error: a new deal type with that name is persisted
            // and used.
            if (type == null) {
                type = new DealType();
                type.setType(deal.getType());
                cmDealTypeManager.persist(type);
            }
            fullDeal.setDealType(type);
            if (deal.getContractId() != null) {
                // The id arrives as a path-like string and only the segment after the first slash
                // is parsed, so "contract/42" yields 42; a string with no slash throws
                // ArrayIndexOutOfBoundsException and a non-numeric segment throws
                // NumberFormatException.
                contractId = new Long(deal.getContractId().split("/")[1]);
                com.ericsson.ejb.Contract fullContract = cmContractManager.findById(contractId);
                if (fullContract == null) {
                    builder = Response.status(Response.Status.BAD_REQUEST);
                    return builder.build();
                }
                fullDeal.setContract(fullContract);
                // Every date and the expiry reminder are dereferenced without null checks, so a
                // request with a contract id must carry all of them or a NullPointerException is
                // rethrown.
                fullDeal.setCreationDate(deal.getCreationDate().toGregorianCalendar().getTime());
                fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
                fullDeal.setEffectiveDate(deal.getEffectiveDate().toGregorianCalendar().getTime());
                fullDeal.setExpiryDate(deal.getExpiryDate().toGregorianCalendar().getTime());
                fullDeal.setExternalId(deal.getExternalId());
                fullDeal.setName(deal.getName());
                if (deal.getContactId() != null && deal.getContactId().size() > 0) {
                    for (String contactIdString : deal.getContactId()) {
                        Long contactId = new Long(contactIdString.split("/")[1]);
                        DealContacts contact = (DealContacts) bean.getContact(contactId, Type.DEAL);
                        if (contact == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        // Each linked contact is stored as a new association row owned by this
                        // deal, leaving the looked-up contact untouched.
                        DealContacts newContactAssociation = (DealContacts) bean.copyContact(contact, Type.DEAL);
                        newContactAssociation.setDeal(fullDeal);
                        cmDealContactManager.persist(newContactAssociation);
                        // The duplicate check runs on a snapshot list of the current associations,
                        // so adding to the live collection below cannot disturb the check itself.
                        if (!bean.contactExists(new ArrayList<>(fullDeal.getDealContacts()), contactId)) {
                            // The looked-up contact, not the freshly persisted copy, is what goes
                            // into the deal's collection; the copy is linked to the deal only
                            // through setDeal.
                            fullDeal.getDealContacts().add(contact);
                        }
                    }
                }
                if (deal.getDocumentId() != null && deal.getDocumentId().size() > 0) {
                    for (String documentIdString : deal.getDocumentId()) {
                        Long documentId = new Long(documentIdString.split("/")[1]);
                        DealDocuments document = (DealDocuments) bean.getDocument(documentId, Type.DEAL);
                        if (document == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        DealDocuments newDocument = (DealDocuments) bean.copyDocuments(document, Type.DEAL);
                        newDocument.setDeal(fullDeal);
                        cmDealDocumentsManager.persist(newDocument);
                        if (!bean.documentExists(new ArrayList<>(fullDeal.getDealDocuments()), documentId)) {
                            // As with contacts, the original document is added to the collection
                            // while the persisted copy carries the link back to the deal.
                            fullDeal.getDealDocuments().add(document);
                        }
                    }
                }
                bean.updateCustomField(fullDeal, deal.getCustomFieldValue(), Type.DEAL);
                // Merge runs last, after all associations are persisted, so the entity state
                // written includes every collection change made above.
                cmDealManager.merge(fullDeal);
                builder = Response.status(Response.Status.OK);
                return builder.build();
            }
            // Reached only when no contract id is given; a deal must belong to a contract.
            builder = Response.status(Response.Status.BAD_REQUEST);
            return builder.build();
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is passed to rethrow$ so it escapes without being
            // declared.
            throw rethrow$(thrown);
        }
    }

    // Runs the deal update inside a new transaction unless one is already active.
    private static final Object updateDeal_aroundBody5$advice(ContractManagerResourceBean bean, Deal deal,
            com.ericsson.ejb.Deal fullDeal, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
            // The wrapper owns the transaction only when none is active on the thread; otherwise
            // the body joins the caller's transaction and commit or rollback is left to the
            // caller.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return updateDeal_aroundBody4(bean, deal, fullDeal);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object result = updateDeal_aroundBody4(bean, deal, fullDeal);
            // A BAD_REQUEST response is a normal return, so associations and types persisted
            // before that early return are still committed here.
            transactionManager.commit();
            return result;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                // A failed rollback is only logged so that the original exception, not the
                // rollback failure, reaches the caller.
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            // Checked exceptions are wrapped so the advice can be declared without a throws
            // clause; runtime exceptions pass through unchanged.
            throw new TransactionalException(e);
        }
    }

    private static final Response updateContract_aroundBody6(ContractManagerResourceBean bean, Contract contract,
            com.ericsson.ejb.Contract fullContract) {
        try {
            InitialContext ic = new InitialContext();
            IContractTypeManager cmContractTypeManager = (IContractTypeManager) ic.lookup("cms/ContractTypeManager/local");
            IContractManager cmContractManager = (IContractManager) ic.lookup("cms/ContractManager/local");
            IContractContactsManager cmContractContactManager = (IContractContactsManager) ic.lookup("cms/ContractContactsManager/local");
            ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ic.lookup("cms/CopyrightHolderManager/local");
            IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) ic.lookup("cms/ContractDocumentsManager/local");
            Long copyrightId = null;
            Response.ResponseBuilder builder = null;
            fullContract.setActive(true);
            ContractType type = cmContractTypeManager.findByName(contract.getType());
            if (type == null) {
                type = new ContractType();
                type.setType(contract.getType());
                cmContractTypeManager.persist(type);
            }
            fullContract.setContractType(type);
            if (contract.getCopyrightHolderId() != null) {
                // Parsed the same way as other ids: the part after the first slash must be a
                // number.
                copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
                com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId);
                if (fullCopyrightHolder == null) {
                    builder = Response.status(Response.Status.BAD_REQUEST);
                    return builder.build();
                }
                fullContract.setCopyrightHolder(fullCopyrightHolder);
                fullContract.setCreationDate(contract.getCreationDate().toGregorianCalendar().getTime());
                // The request's expiry reminder is stored as the deal expiry reminder on the
                // contract.
                fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
                fullContract.setEffectiveDate(contract.getEffectiveDate().toGregorianCalendar().getTime());
                fullContract.setExpiryDate(contract.getExpiryDate().toGregorianCalendar().getTime());
                fullContract.setExternalId(contract.getExternalId());
                fullContract.setName(contract.getName());
                if (contract.getContactId() != null && contract.getContactId().size() > 0) {
                    for (String contactIdString : contract.getContactId()) {
                        Long contactId = new Long(contactIdString.split("/")[1]);
                        ContractContacts contact = (ContractContacts) bean.getContact(contactId, Type.CONTRACT);
                        if (contact == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        ContractContacts newContactAssociation = (ContractContacts) bean.copyContact(contact, Type.CONTRACT);
                        newContactAssociation.setContract(fullContract);
                        cmContractContactManager.persist(newContactAssociation);
                        if (!bean.contactExists(new ArrayList<>(fullContract.getContractContacts()), contactId)) {
                            fullContract.getContractContacts().add(contact);
                        }
                    }
                }
                if (contract.getDocumentId() != null && contract.getDocumentId().size() > 0) {
                    for (String documentIdString : contract.getDocumentId()) {
                        Long documentId = new Long(documentIdString.split("/")[1]);
                        ContractDocuments document = (ContractDocuments) bean.getDocument(documentId, Type.CONTRACT);
                        if (document == null) {
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            return builder.build();
                        }
                        ContractDocuments newDocument = (ContractDocuments) bean.copyDocuments(document, Type.CONTRACT);
                        newDocument.setContract(fullContract);
                        cmContractDocumentsManager.persist(newDocument);
                        if (!bean.documentExists(new ArrayList<>(fullContract.getContractDocuments()), documentId)) {
                            fullContract.getContractDocuments().add(document);
                        }
                    }
                }
                // Custom fields are applied after the associations and before the merge so the
                // merged state includes them.
                bean.updateCustomField(fullContract, contract.getCustomFieldValue(), Type.CONTRACT);
                cmContractManager.merge(fullContract);
                builder = Response.status(Response.Status.OK);
                return builder.build();
            }
            builder = Response.status(Response.Status.BAD_REQUEST);
            return builder.build();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs the contract update inside a new transaction unless one is already active.
    private static final Object updateContract_aroundBody7$advice(ContractManagerResourceBean bean, Contract contract,
            com.ericsson.ejb.Contract fullContract, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // When the caller already has a transaction, the body runs directly with no commit or
        // rollback here.
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return updateContract_aroundBody6(bean, contract, fullContract);
        }
        try {
            // Begin and commit bracket the body only in the owning case, so nested calls never
            // commit early.
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object result = updateContract_aroundBody6(bean, contract, fullContract);
            transactionManager.commit();
            return result;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            // Runtime exceptions are rethrown as-is after rollback; only checked ones are wrapped
            // in TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final Response updateCopyrightHolder_aroundBody8(ContractManagerResourceBean bean,
            CopyrightHolder copyright, com.ericsson.ejb.CopyrightHolder fullCopyright) {
        try {
            InitialContext ic = new InitialContext();
            ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) ic.lookup("cms/CopyrightHolderManager/local");
            ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) ic.lookup("cms/CopyHolderContactsManager/local");
            ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager) ic.lookup("cms/CopyHolderDocumentsManager/local");
            Response.ResponseBuilder builder = null;
            if (copyright.getAddress() != null) {
                fullCopyright.setAddress(copyright.getAddress());
            }
            // Affiliation has no null guard, so omitting it clears the stored value.
            fullCopyright.setAffiliation(copyright.getAffiliation());
            if (copyright.getName() != null) {
                fullCopyright.setName(copyright.getName());
            }
            if (copyright.getExternalId() != null) {
                fullCopyright.setExternalId(copyright.getExternalId());
            }
            // A null or empty id list leaves existing associations as they are; ids are only ever
            // added, never removed.
            if (copyright.getContactId() != null && copyright.getContactId().size() > 0) {
                for (String contactIdString : copyright.getContactId()) {
                    Long contactId = new Long(contactIdString.split("/")[1]);
                    CopyHolderContacts contact = (CopyHolderContacts) bean.getContact(contactId, Type.COPYRIGHT_HOLDER);
                    if (contact == null) {
                        builder = Response.status(Response.Status.BAD_REQUEST);
                        return builder.build();
                    }
                    CopyHolderContacts newContactAssociation = (CopyHolderContacts) bean.copyContact(contact, Type.COPYRIGHT_HOLDER);
                    newContactAssociation.setCopyrightHolder(fullCopyright);
                    cmCopyHolderContactManager.persist(newContactAssociation);
                    if (!bean.contactExists(new ArrayList<>(fullCopyright.getCopyHolderContacts()), contactId)) {
                        fullCopyright.getCopyHolderContacts().add(newContactAssociation);
                    }
                }
            }
            if (copyright.getDocumentId() != null && copyright.getDocumentId().size() > 0) {
                for (String documentIdString : copyright.getDocumentId()) {
                    Long documentId = new Long(documentIdString.split("/")[1]);
                    CopyHolderDocuments document = (CopyHolderDocuments) bean.getDocument(documentId, Type.COPYRIGHT_HOLDER);
                    if (document == null) {
                        builder = Response.status(Response.Status.BAD_REQUEST);
                        return builder.build();
                    }
                    CopyHolderDocuments newDocument = (CopyHolderDocuments) bean.copyDocuments(document, Type.COPYRIGHT_HOLDER);
                    newDocument.setCopyrightHolder(fullCopyright);
                    cmCopyHolderDocumentsManager.persist(newDocument);
                    if (!bean.documentExists(new ArrayList<>(fullCopyright.getCopyHolderDocuments()), documentId)) {
                        // Here too the new document copy, not the looked-up one, is added to the
                        // holder's documents.
                        fullCopyright.getCopyHolderDocuments().add(newDocument);
                    }
                }
            }
            // Unlike the deal and contract updates, no parent reference is required, so this path
            // always reaches the merge unless a lookup fails.
            bean.updateCustomField(fullCopyright, copyright.getCustomFieldValue(), Type.COPYRIGHT_HOLDER);
            cmCopyHolderManager.merge(fullCopyright);
            builder = Response.status(Response.Status.OK);
            return builder.build();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Runs the copyright holder update inside a new transaction unless one is already active.
    private static final Object updateCopyrightHolder_aroundBody9$advice(ContractManagerResourceBean bean,
            CopyrightHolder copyright, com.ericsson.ejb.CopyrightHolder fullCopyright,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
            // Same ownership rule as the other wrappers: a transaction is started only if none is
            // active.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return updateCopyrightHolder_aroundBody8(bean, copyright, fullCopyright);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object result = updateCopyrightHolder_aroundBody8(bean, copyright, fullCopyright);
            transactionManager.commit();
            return result;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                // Rollback failure is logged and swallowed so the exception from the update is the
                // one propagated.
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }
}
