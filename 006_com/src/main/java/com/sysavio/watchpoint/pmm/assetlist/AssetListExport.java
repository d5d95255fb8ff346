/*
 * Exports an asset list as an XML document. It rejects an inactive list, then, for each title on
 * the list, fetches that title's metadata in the requested spec from the registered ITitleService
 * and stores it on the title as a string. Only after every title is updated is the entity
 * marshalled. Any failure while loading metadata becomes an AssetListRuntimeException with an
 * error code chosen by the exception type. The entity is cast to AssetList, so E must be an
 * AssetList at runtime.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.Marshaller;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleWithPartialSpecKeysException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class handles export of the asset list entity.
 */
public class AssetListExport<E extends IAssetList> implements IAssetListExport<E> {

    private Logger logger = Logger.getLogger(this.getClass());

    @Override
    public Document export(E entity, String spec) {
        //Making sure that the asset list entity is active.
        AssetList assetList = AssetList.class.cast(entity);

        // Checked before any title lookup, so an inactive list never causes metadata calls.
        if (!assetList.getIsActive()) {
            String message = "Cannot export assetlist[" + assetList.getId() + "] because it is inactive.";
            throw new AssetListRuntimeException(message, AssetListErrorCode.INACTIVE_ASSET_LIST);
        }

        logger.debug("Exporting assetlist: " + entity.getId() + " in " + spec + " spec.");

        // Titles are changed in place; the first failing title aborts the export, and titles
        // already processed keep the metadata set on them.
        for (Title title : assetList.getTitles()) {
            try {
                setMetadata(title, spec);
            } catch (SearchException e) {
                throw new AssetListRuntimeException(e, AssetListErrorCode.TITLE_NOT_FOUND);
            } catch (TranslationException e) {
                throw new AssetListRuntimeException(e, AssetListErrorCode.TITLE_TRANSLATION_ERROR);
            } catch (TitleWithPartialSpecKeysException e) {
                throw new AssetListRuntimeException(e, AssetListErrorCode.TITLE_WITH_PARTIAL_SPEC_KEYS);
            } catch (Exception e) {
                throw new AssetListRuntimeException(e, AssetListErrorCode.ASSETLIST_SERIALIZATION_ERROR);
            }
        }

        // Runs only after every title has its metadata content set, so marshalling sees the
        // updated titles.
        Marshaller<E> marshaller = new Marshaller<E>();
        return marshaller.marshal(entity);

    }

    /**
     * This method sets the metadata for the given title in the given spec.
     * 
     * @param title
     * @param spec
     */
    private void setMetadata(Title title, String spec) throws Exception {
        // The title service is looked up from the default registry on every call rather than held
        // in a field.
        Document doc = getTitleService().getMetadata(title.getId(), spec);
        String metadataContent = XMLDocumentUtility.convertToString(doc);
        title.setMetadataContent(metadataContent);
    }

    private ITitleService getTitleService() {
        return ServiceRegistry.getDefault().lookup(ITitleService.class);
    }

}
