package com.ericsson.contractManagerRest;

import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.cms.portal.util.paging.PageTarget;
import com.sysavio.cms.portal.util.paging.PagingAspect;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.TransactionManager;
import org.aspectj.runtime.internal.AroundClosure;

@RolesAllowed("admin")
@DeclareRoles("admin")

/**
 * Contract manager business logic is implemented on this beans' methods
 *
 */

public class ContractManagerResourceBean implements ContractManagerResource {

    private static final void saveDocument_aroundBody22(ContractManagerResourceBean bean,
                                                        Type type,
                                                        List idList,
                                                        List documentList,
                                                        Object object) {
        try {
            InitialContext ctx = new InitialContext();
            ICopyHolderDocumentsManager cmCopyHolderDocumentsManager =
                    (ICopyHolderDocumentsManager) ctx.lookup("cms/CopyHolderDocumentsManager/local");
            IContractDocumentsManager cmContractDocumentsManager =
                    (IContractDocumentsManager) ctx.lookup("cms/ContractDocumentsManager/local");
            IDealDocumentsManager cmDealDocumentsManager =
                    (IDealDocumentsManager) ctx.lookup("cms/DealDocumentsManager/local");
            ILicenseDocumentsManager cmLicenseDocumentsManager =
                    (ILicenseDocumentsManager) ctx.lookup("cms/LicenseDocumentsManager/local");

            for (int i = 0; i < documentList.size(); i++) {
                Document document = (Document) documentList.get(i);

                for (String id : (List<String>) idList) {
                    if (document.getId().matches(id)) {
                        if (type.equals(Type.COPYRIGHT_HOLDER) &&
                                document.getTargetClass().toUpperCase().equals("COPYRIGHTHOLDER")) {
                            com.ericsson.ejb.CopyrightHolder fullCopyrightHolder =
                                    (com.ericsson.ejb.CopyrightHolder) object;
                            CopyHolderDocuments fullDocument =
                                    (CopyHolderDocuments) bean.createDocument(Type.COPYRIGHT_HOLDER,
                                                                              document.getFilePath(),
                                                                              fullCopyrightHolder);
                            cmCopyHolderDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.CONTRACT) &&
                                document.getTargetClass().toUpperCase().equals("CONTRACT")) {
                            com.ericsson.ejb.Contract fullContract = (com.ericsson.ejb.Contract) object;
                            ContractDocuments fullDocument =
                                    (ContractDocuments) bean.createDocument(Type.CONTRACT, document.getFilePath(),
                                                                            fullContract);
                            cmContractDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.DEAL) && document.getTargetClass().toUpperCase().equals("DEAL")) {
                            com.ericsson.ejb.Deal fullDeal = (com.ericsson.ejb.Deal) object;
                            DealDocuments fullDocument =
                                    (DealDocuments) bean.createDocument(Type.DEAL, document.getFilePath(), fullDeal);
                            cmDealDocumentsManager.persist(fullDocument);
                        } else if (type.equals(Type.LICENSE) &&
                                document.getTargetClass().toUpperCase().equals("LICENSE")) {
                            com.ericsson.ejb.License fullLicense = (com.ericsson.ejb.License) object;
                            LicenseDocuments fullDocument =
                                    (LicenseDocuments) bean.createDocument(Type.LICENSE, document.getFilePath(),
                                                                           fullLicense);
                            cmLicenseDocumentsManager.persist(fullDocument);
                        } else {
                            throw new ContractManagerValidationException("Document targetclass " +
                                                                   document.getTargetClass() + " is invalid");
                        }
                    }
                }

            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs the save body inside a transaction, starting one only when none is active.
     */
    private static final Object saveDocument_aroundBody23$advice(ContractManagerResourceBean bean,
                                                                 Type type,
                                                                 List idList,
                                                                 List documentList,
                                                                 Object object,
                                                                 TransactionEnforcer aspectInstance,
                                                                 Transactional transactional,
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
        if (!isTransactionOwner) {
            saveDocument_aroundBody22(bean, type, idList, documentList, object);
            return null;
        }
        try {
            transactionManager.begin();
            saveDocument_aroundBody22(bean, type, idList, documentList, object);
            Object result = null;
            transactionManager.commit();
            return result;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception rollbackException) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", rollbackException);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final Object createDocument_aroundBody24(ContractManagerResourceBean bean,
                                                            Type type,
                                                            String filePath,
                                                            Object object) {
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bfis = new BufferedInputStream(fis);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024 * 1024);
            byte[] temp = new byte[50];
            int read;
            while ((read = bfis.read(temp)) != -1) {
                bos.write(temp, 0, read);
            }
            bfis.close();

            if (type.equals(Type.COPYRIGHT_HOLDER)) {
                com.ericsson.ejb.CopyrightHolder copyright = (com.ericsson.ejb.CopyrightHolder) object;
                CopyHolderDocuments document = new CopyHolderDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setCopyrightHolder(copyright);
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.CONTRACT)) {
                com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) object;
                ContractDocuments document = new ContractDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setContract(contract);
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.DEAL)) {
                com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) object;
                DealDocuments document = new DealDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setDeal(deal);
                document.setFileName(file.getName());
                return document;
            } else if (type.equals(Type.LICENSE)) {
                com.ericsson.ejb.License deal = (com.ericsson.ejb.License) object;
                LicenseDocuments document = new LicenseDocuments();
                document.setFileBytes(bos.toByteArray());
                document.setLicense(deal);
                document.setFileName(file.getName());
                return document;
            }

            return null;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs the document creation inside a transaction, starting one only when none is active.
     */
    private static final Object createDocument_aroundBody25$advice(ContractManagerResourceBean bean,
                                                                   Type type,
                                                                   String filePath,
                                                                   Object object,
                                                                   TransactionEnforcer aspectInstance,
                                                                   Transactional transactional,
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
        if (!isTransactionOwner) {
            return createDocument_aroundBody24(bean, type, filePath, object);
        }
        try {
            transactionManager.begin();
            Object result = createDocument_aroundBody24(bean, type, filePath, object);
            transactionManager.commit();
            return result;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception rollbackException) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", rollbackException);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final Query createQuery_aroundBody26(ContractManagerResourceBean bean,
                                                        EntityManager manager,
                                                        String s) {
        return manager.createQuery(s);
    }

    /**
     * Adds sorting, paging and a total count to the query when all paging values are set.
     */
    private static final Query createQuery_aroundBody27$advice(ContractManagerResourceBean bean,
                                                               EntityManager target,
                                                               String originalQueryString,
                                                               PagingAspect aspectInstance,
                                                               PageTarget pageTarget,
                                                               EntityManager entityManager,
                                                               String queryString,
                                                               AroundClosure aroundClosure) {
        if (PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get() != null &&
                PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get() != null &&
                PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get() != null &&
                PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get() != null) {

            StringBuilder builder = new StringBuilder(queryString);
            builder.append(" ORDER BY ").append(pageTarget.entityName()).append('.')
                   .append((String) PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_sortBy(aspectInstance).get())
                   .append(' ');
            if ((Boolean) PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_isAscending(aspectInstance).get()) {
                builder.append("ASC");
            } else {
                builder.append("DESC");
            }

            Query query = createQuery_aroundBody26(bean, entityManager, builder.toString());
            query.setFirstResult((Integer) PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_start(aspectInstance).get());
            query.setMaxResults((Integer) PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_length(aspectInstance).get());

            // Total count of the unpaged result
            StringBuilder countQueryBuilder = new StringBuilder();
            countQueryBuilder.append("select count(").append(pageTarget.entityName()).append(") from ")
                             .append(pageTarget.entityClass()).append(' ').append(pageTarget.entityName())
                             .append(" where ").append(pageTarget.entityName()).append(" in (")
                             .append(queryString).append(')');
            Query countQuery = entityManager.createQuery(countQueryBuilder.toString());
            PagingAspect.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_paging_PagingAspect$com_sysavio_cms_portal_util_paging_PagingAspect$_count(aspectInstance)
                    .set(((Long) countQuery.getSingleResult()).intValue());

            return query;
        } else {
            return createQuery_aroundBody26(bean, entityManager, queryString);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private enum Type {
        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA
    }
}
