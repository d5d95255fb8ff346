/*
 * Converts between Title entities and W3C DOM metadata documents. Outbound, a title's asset goes
 * through a specification's handler, or through Binder for the TTV form. Inbound, a document must
 * be in the internal specification; it is merged into assets without saving, and its single root
 * asset is attached to the existing title for that asset or to a new Title. getTitleIDs detects
 * the document's specification, reads its root identifiers and resolves each one to a title ID.
 * Failures surface as TitleDocumentActionException, with code TDM-001 for conversion and TDM-002
 * for identification.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class TitleDocumentManager implements ITitleDocumentManager
{
   /**
    * Resolves asset IDs to title IDs and loads existing titles for inbound documents.
    */
   private final TitleManager titleManager;
   
   public TitleDocumentManager(TitleManager titleManager)
   {
      this.titleManager = titleManager;      
   }
   
   @Override
   @Transactional
   public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException
   {
      // A TranslationException is rewrapped as TDM-001, carrying only the cause's localized
      // message as a parameter.
      try
      {
         ISpecHandler specHandler = specification.getSpecHandler();
         return specHandler.convertAssetToXMLDocument(title.getAsset());
      }
      catch (TranslationException te)
      {
         TitleDocumentActionException e = new TitleDocumentActionException("TDM-001", te);
         e.getParameters().add(te.getLocalizedMessage());
         throw e;
      }
   }
   
   @Override
   public Document getDocument(Title title)
   {
      // Without a specification, the TTV form built by Binder is the default.
      return getTTVDocument(title);
   }
   
   @Override
   public Document getTTVDocument(Title title)
   {
      if (title == null)
         throw new IllegalArgumentException("title can't be null");
      
      Binder ttvXMLBinder = new Binder();
      return ttvXMLBinder.bind(title.getAsset());
   }

   @Override
   public Document getECMFDocument(Title title) throws TitleDocumentActionException
   {
      if (title == null)
         throw new IllegalArgumentException("title can't be null");

      Specification internalSpecification = getSpecificationManager().getInternalSpecification();
      ISpecHandler specHandler = internalSpecification.getSpecHandler();
      Document result = null;
      try
      {
         result = specHandler.convertAssetToXMLDocument(title.getAsset());
      }
      catch (TranslationException e)
      {
         String msg = "Failed to convert title[" + title.getId() + "] to the internal specification metadata document, error: " + e.getLocalizedMessage();
         // The helper always throws, so null is never returned from a failed conversion.
         raiseDocumentActionException("TDM-001", msg, e);
      }
      return result;
   }

   @Override
   @Transactional
   public Title getTitle(Document document) throws TitleDocumentActionException
   {
      Specification internalSpecification = getSpecificationManager().getInternalSpecification();
      // Documents in any other specification are rejected before any merge is attempted.
      if (!internalSpecification.isSpecificationDocument(document))
      {
         String msg = "The metadata document must be in the internal specification format.";
         raiseDocumentActionException("TDM-001", msg, null);
      }
      Asset rootAsset = getAssetForDocument(document, internalSpecification);
      
      // The root asset's ID decides between loading the existing title and creating a new
      // instance. In both cases the parsed asset replaces whatever asset the title held.
      Long titleId = titleManager.getIDByAssetID(rootAsset.getId());
      Title result = (titleId != null ? titleManager.get(titleId) : new Title());      
      result.setAsset(rootAsset);
      return result;
   }
   
   private Asset getAssetForDocument(Document document, Specification specification) throws TitleDocumentActionException
   {
      // Disable document error checking.
      document.setStrictErrorChecking(false);
      ISpecHandler specHandler = specification.getSpecHandler();
      List<Asset> assets = null;
      try
      {
         // Every failure path below ends in raiseDocumentActionException, which always throws, so
         // assets is non-null once past the catch.
         assets = specHandler.mergeWithoutSave(document);
      }
      catch (MetadataException e)
      {
         String msg = "Failed to convert document into a title: " + e.getLocalizedMessage();
         raiseDocumentActionException("TDM-001", msg, e);
      }
      // Exactly one root asset is accepted; a document describing two titles is rejected with
      // "found 2".
      if (assets.size() != 1)
      {
         String msg = "The metadata document should contain only 1 root asset, found " + assets.size();
         raiseDocumentActionException("TDM-001", msg, null);
      }
      Asset rootAsset = assets.get(0);
      if (rootAsset == null)
      {
         String msg = "The root asset found in the metadata document is null.";
         raiseDocumentActionException("TDM-001", msg, null);
      }
      
      return rootAsset;
   }

   @Override
   @Transactional
   public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException
   {
      List<Long> result = new ArrayList<Long>();
      ISpecificationManager manager = getSpecificationManager();
      ISpecHandler handler = null;
      // Internal documents use the internal handler directly. Any other document goes to the
      // manager's content-based detection, which may yield no handler.
      if (manager.isInternalSpecificationDocument(document))
         handler = manager.getInternalSpecification().getSpecHandler();
      else
         handler = getSpecHandler(document);
      
      if (handler == null)
      {
         String msg = "Failed to identify the specification for metadata document. Check your license or the specification plugin(s).";
         raiseDocumentActionException("TDM-002", msg, null);
      }
      
      try
      {
         // Adds one entry per identifier, with null for any that cannot be resolved, so positions
         // in the result line up with the document's identifiers.
         for (IIdentifier id : handler.getIdentifiers(document))
         {
            result.add(getTitleID(id));
         }            
      }
      catch (MetadataException e)
      {
         String msg = "Failed to get the root asset identifiers from the metadata document in specification[" +
                  handler.getSpecName() + "]: " + e.getLocalizedMessage();
         raiseDocumentActionException("TDM-002", msg, e);
      }
      
      return result;
   }
   
   private ISpecHandler getSpecHandler(Document document)
   {
     ISpecificationManager specificationManager = getSpecificationManager();
      Specification specification = specificationManager.getSpecificationForDocument(document);
      return (specification != null ? specification.getSpecHandler() : null);
   }
      
   /**
    * Returns null for a null or invalid identifier, a missing TTV ID, or a SearchException during
    * lookup, so one bad identifier does not fail the whole list.
    */
   private Long getTitleID(IIdentifier id)
   {
      try
      {
         if (id != null && id.isValidIdentifier())
         {
            TTVId ttvId = id.getAssetTTVId();
            return (ttvId != null ? titleManager.getIDByAssetID(Long.valueOf(ttvId.getId())) : null);
         }
      }
      catch (SearchException e)
      {
         // Best effort.
      }
      return null;
   }
   
   private ISpecificationManager getSpecificationManager()
   {
      return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
   }
   
   /**
    * Always throws. The message is both the exception's message and an entry in its parameters.
    */
   private void raiseDocumentActionException(String code, String message, Throwable cause) throws TitleDocumentActionException
   {
      TitleDocumentActionException error = new TitleDocumentActionException(code, message, cause);
      error.getParameters().add(message);
      throw error;
   }
}
