package com.sysavio.watchpoint.pmm.title;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Implementation of ITitleManager - Handles creating and updating of Titles
 */
public class TitleManager implements ITitleManager {
    private ITitlePersistenceService titlePersistenceService;
    private ITitleStatusService statusService;
    private TitleValidator titleValidator;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

    // Runs get() in a new transaction unless a transaction is already active.
    private static final Object get_aroundBody23$advice(TitleManager titleManager, Long titleId, String version,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            // The transaction manager is looked up on every call. If the lookup or the status
            // check fails, the call stops before get() runs, and checked exceptions are wrapped in
            // a RuntimeException.
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            // Only a call that finds no transaction bound to the thread owns one. A nested call
            // joins the caller's transaction and leaves begin, commit and rollback to that outer
            // owner.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // When joining an existing transaction, exceptions from the body propagate untouched, so
        // the owning caller decides whether to roll back.
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return get_aroundBody22(titleManager, titleId, version);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = get_aroundBody22(titleManager, titleId, version);
            // A failing commit also lands in the catch below, which then tries a rollback.
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                // A failed rollback is only logged, so the exception thrown to the caller is
                // always the original one.
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            // Runtime exceptions pass through unchanged; checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    // -----------
    // Getters

    private static final Title getWithHistory_aroundBody24(TitleManager titleManager, Long titleId) {
        return titleManager.titlePersistenceService.getWithHistory(titleId);
    }

    // Runs getWithHistory() in a new transaction unless a transaction is already active.
    private static final Object getWithHistory_aroundBody25$advice(TitleManager titleManager, Long titleId,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            // Same ownership rule as get(): only a call with no active transaction begins and
            // commits one.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return getWithHistory_aroundBody24(titleManager, titleId);
        }
        try {
            // The transaction begins before the body runs, so the history read and its commit form
            // one unit.
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getWithHistory_aroundBody24(titleManager, titleId);
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final Long getIDByAssetID_aroundBody26(TitleManager titleManager, Long rootAssetId) {
        return titleManager.titlePersistenceService.getIdByAssetId(rootAssetId);
    }

    // Runs getIDByAssetID() in a new transaction unless a transaction is already active.
    private static final Object getIDByAssetID_aroundBody27$advice(TitleManager titleManager, Long rootAssetId,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            // A lookup failure here means getIdByAssetId is never reached.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // Inside a caller's transaction the id lookup sees that transaction's uncommitted
            // changes.
            return getIDByAssetID_aroundBody26(titleManager, rootAssetId);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getIDByAssetID_aroundBody26(titleManager, rootAssetId);
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final boolean isActive_aroundBody28(TitleManager titleManager, Long titleId) {
        return titleManager.titlePersistenceService.isActiveTitle(titleId);
    }

    // Runs isActive() in a new transaction unless a transaction is already active.
    private static final Object isActive_aroundBody29$advice(TitleManager titleManager, Long titleId,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // The primitive result is boxed because the advice returns Object; callers receive a
            // Boolean.
            return Conversions.booleanObject(isActive_aroundBody28(titleManager, titleId));
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // Boxing happens before commit, so a commit failure discards the computed value and
            // rethrows.
            Object object = Conversions.booleanObject(isActive_aroundBody28(titleManager, titleId));
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final boolean isExisting_aroundBody30(TitleManager titleManager, Long titleId) {
        return titleManager.titlePersistenceService.isExistingTitle(titleId);
    }

    // Runs isExisting() in a new transaction unless a transaction is already active.
    private static final Object isExisting_aroundBody31$advice(TitleManager titleManager, Long titleId,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // Boxed for the same reason as isActive(): the advice path returns Object.
            return Conversions.booleanObject(isExisting_aroundBody30(titleManager, titleId));
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // A false result is a normal return and commits; it is not treated as a failure.
            Object object = Conversions.booleanObject(isExisting_aroundBody30(titleManager, titleId));
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final void verifyTitleExists_aroundBody32(TitleManager titleManager, Long titleId) {
        // A missing title is reported by throwing, never by a return value. Inside an owned
        // transaction the exception also triggers a rollback.
        if (!titleManager.isExisting(titleId)) {
            // A null id gives the message "The title[null] does not exist." and the parameter
            // "null".
            String msg = new StringBuilder().append("The title[").append(titleId).append("] does not exist.").toString();
            String errorCode = "TPS-007";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg);
            // The id goes into the parameters first and the fixed reason second.
            error.getParameters().add(String.valueOf(titleId));
            error.getParameters().add("The title does not exist");
            throw error;
        }
    }

    // Runs verifyTitleExists() in a new transaction unless a transaction is already active.
    private static final Object verifyTitleExists_aroundBody33$advice(TitleManager titleManager, Long titleId,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            verifyTitleExists_aroundBody32(titleManager, titleId);
            // The body is void, so the advice returns null on both paths.
            return null;
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            verifyTitleExists_aroundBody32(titleManager, titleId);
            // Null is fixed before commit; only a thrown exception changes the outcome.
            Object object = null;
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    // -----------
    // Validators

    // Delegates the validation of the title to the title validator.
    private static final List validate_aroundBody34(TitleManager titleManager, Title title, boolean draft) {
        // Draft mode is passed through unchanged; which rules it relaxes is up to the validator.
        return titleManager.titleValidator.validate(title, draft);
    }

    // Runs validate() in a new transaction unless a transaction is already active.
    private static final Object validate_aroundBody35$advice(TitleManager titleManager, Title title, boolean draft,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // Validation problems come back as a list and do not roll back; only an exception
            // does.
            return validate_aroundBody34(titleManager, title, draft);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = validate_aroundBody34(titleManager, title, draft);
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Retires the Title with the given id without collecting the folder paths of
     * encrypted derived assets.
     */
    private static final ISavedTitle retire_aroundBody36(TitleManager titleManager, Long titleId, ITitleActionSource source) {
        // The two-argument form always passes false, so encrypted derived asset folders are never
        // collected on this path.
        return titleManager.retire(titleId, source, false);
    }

    // Runs retire(Long, ITitleActionSource) in a new transaction unless a transaction is already active.
    private static final Object retire_aroundBody37$advice(TitleManager titleManager, Long titleId,
            ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // A caller that already holds a transaction retires the title within it, so a later
            // failure there also undoes this retirement.
            return retire_aroundBody36(titleManager, titleId, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = retire_aroundBody36(titleManager, titleId, source);
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Retires the Title with the given id: deletes its resources, retires its
     * assets and marks the title as retired.
     */
    private static final ISavedTitle retire_aroundBody38(TitleManager titleManager, Long titleId, ITitleActionSource source,
            boolean collectFolderPathForEncryptedDerivedAsset) {
        // The title is loaded before any resource is touched, and that same instance is changed
        // and saved below.
        Title title = titleManager.getForUpdate(titleId);
        // get all resources related to the title and delete
        List resources = titleManager.titleResourceManager().getByTitle(titleId);
        // Files are collected before the resource rows are deleted, while the resources list still
        // describes them. The flag decides whether encrypted derived asset folders are included.
        Set<String> filesToRemove = titleManager.collectFilesToDelete(title, resources, collectFolderPathForEncryptedDerivedAsset);
        // A null or empty resource list skips the batch delete; file collection above still runs
        // with it.
        if (resources != null && !resources.isEmpty()) {
            titleManager.titleResourceManager().batchDeleteFromDB(resources);
        }
        logger.debug(String.format("physical and resources files to remove: %s", filesToRemove));
        // the collected files are handled once the transaction is committed
        TransactionalRegister.getInstance().registerCommitCallback(t -> titleManager._lambda$2(filesToRemove, t));
        Boolean isActive = title.getIsActive();
        boolean doPublishNotification = false;

        // Update title and asset statuses if the title is active.
        if (isActive != null && isActive) {
            // This is the only place asset files are removed, and only for active titles.
            if (titleManager.removeAssetFiles(title)) {// set the value of the flag to true if assets are actually removed.
                doPublishNotification = true;
            }

            // Remove the derived assets, which carry a source asset id
            for (Asset asset : title.getAllAssets(false)) {
                // Only assets carrying the SourceAssetId field are removed; assets without it stay
                // on the title.
                Field field = asset.getField("/Fields/Derived/SourceAssetId");
                if (field != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("The title ID is: %d, the asset to be removed is: %s", title.getId(), asset));
                    }
                    title.removeAsset(asset);
                    // Removing any derived asset forces the publish notification, even if
                    // removeAssetFiles returned false.
                    doPublishNotification = true;
                }
            }
            title.setStatus(TitleStatus.RETIRED);
        }
        // One Date instance is used for both fields, so the last-modified and retirement times are
        // identical.
        Date retirementTime = new Date();
        title.setLastModifiedTime(retirementTime);
        title.setRetirementDate(retirementTime);
        // Save the title to the PMM DB.
        titleManager.titlePersistenceService.save(title, doPublishNotification);
        // Send Retired status update
        titleManager.statusService.sendStatus(title, "RETIRED", null, true, source.getComponentName(), source.getEntityName(), source.getID());
        // Save Title to Elastisearch
        titleManager.updateTitleInES(title);
        // return the retired title
        ISavedTitle result = new SaveResult(title, new LinkedList());
        return result;
    }

    // Runs retire(Long, ITitleActionSource, boolean) in a new transaction unless a transaction is already active.
    private static final Object retire_aroundBody39$advice(TitleManager titleManager, Long titleId,
            ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // A joined call runs the whole retirement, including registering the file-removal
            // callback, under the caller's transaction. The files are removed only if that
            // transaction commits.
            return retire_aroundBody38(titleManager, titleId, source, collectFolderPathForEncryptedDerivedAsset);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            // Resource deletion, asset removal, the save and the status send all fall inside this
            // one transaction. A failure in any of them rolls back the database changes and skips
            // the file-removal callback.
            Object object = retire_aroundBody38(titleManager, titleId, source, collectFolderPathForEncryptedDerivedAsset);
            transactionManager.commit();
            return object;
        } catch (Throwable e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Throwable e1) {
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
