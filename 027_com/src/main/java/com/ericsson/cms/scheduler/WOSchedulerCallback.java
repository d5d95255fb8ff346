/*
 * Runs a scheduled job by turning entities, and optionally their titles, into work order create
 * messages sent to a workflow over SOAP, and records progress so a recovering run can skip what it
 * already did. performAction picks a path: without a filter name each entity gets one work order
 * built from client parameter values; with one, each action context of each entity gets its own
 * work order built from title, context and common parameters. Both paths resolve mapping
 * references the same way, send through createWorkOrder, and store processed ids in the recovery
 * service under two keys, each send and write in its own JTA transaction. On recovery the stored
 * ids are read back to filter entities and titles. The state is cleared and the job marked done
 * only after the chosen path returns.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class WOSchedulerCallback implements ISchedulerCallback
{
  private static final Logger logger = Logger.getLogger(WOSchedulerCallback.class);

  /**
   * A mapping value beginning with this marker is a reference to resolve, such as "$General.Job
   * Execution Date"; any other value is copied as given.
   */
  private static final String REFERENCE_PREFIX = "$";
  private static final String EXEC_DATE = "General.Job Execution Date";
  /**
   * References with this prefix name title metadata; evaluate splits the rest into asset types and
   * a final field path.
   */
  private static final String TITLE_METADATA_PREFIX = "Title Metadata.";
  /**
   * In title-dependent jobs a mapping parameter with this key always gets the action context's
   * title id, whatever its configured value.
   */
  private static final String TITLE_ID = "titleId";
  /**
   * Dates are formatted as year, month and day separated by dashes.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * Recovery store key for the set of entity ids whose processing has finished.
   */
  private static final String PROCESSED_ENTITY_IDS = "ProcessedEntityIds";
  /**
   * Recovery store key for a map from entity id to the set of title ids already sent for that
   * entity.
   */
  private static final String PROCESSED_ENTITY_TITLE_IDS = "ProcessedEntityTitleIdMap";
  /**
   * Stands in for the null entity id used when a job has no associated entities, so stored sets
   * and map keys hold this value for that case rather than null.
   */
  private static final Long NO_ENTITY_ID = -1L;
  
  @Override
  public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds,
      String filterName, Date filterValue, Date execDate, IRecoveryService rs)
  {
    logger.debug("WOSchedulerCallback: " + associatedEntityType + " | "
        + associatedEntityIds + " | " + filterName + " | " + filterValue + " | "
        + execDate);
    
    // With no entities, a single null id is used so each path still runs its loop once; stored
    // state records that id as NO_ENTITY_ID.
    if(associatedEntityIds == null || associatedEntityIds.isEmpty()){
      associatedEntityIds = new HashSet<Long>();
      associatedEntityIds.add(null);
    }
    
    // A null filter name selects the title-independent path; filterValue is then not used.
    if (filterName == null)
    {
      processTitleIndependentJob(jobId, associatedEntityType, 
          associatedEntityIds, execDate, rs);
    }
    else
    {
      processTitleDependentJob(jobId, associatedEntityType, 
          associatedEntityIds, filterName, filterValue, execDate,  rs);
    }
    
    // processing completed without errors
    TransactionManager transactionManager = null;
    try
    {
      transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
      transactionManager.begin();
      // The recovery state is cleared and the job marked done only after every entity has been
      // processed. A failure here is logged and rethrown, and leaves the saved state in place.
      rs.deleteAll();
      rs.markDone();
      transactionManager.commit();
    }
    catch(Throwable t)
    {
      logger.error("Error while completing job: ", t);
      try
      {
        transactionManager.rollback();
      }
      catch(Exception e1)
      {
        logger.error("Could not rollback transaction: ", e1);
      }
      throw new RuntimeException("Error while completing job: " + t.getMessage());
    }

  }

  /**
   * Sends one work order per action context of each pending entity, resolving mapping parameters
   * per context. A title is recorded after each successful send and the entity after its contexts
   * are done, so a recovering run skips both.
   */
  private void processTitleDependentJob(long jobId,
      String associatedEntityType,
      Set<Long> associatedEntityIds, String filterName, Date filterValue,
      Date execDate, IRecoveryService rs)
  {
    IWOSchedulerClient client = getWOScheduler().getClientByName(associatedEntityType);
    WOJob woJob = getWOScheduler().getScheduleByJobIdInternal(jobId);
    
    // Recovery filtering happens in two stages: whole entities here, and titles within each
    // remaining entity below.
    if(rs.isRecovering())
    {
      try
      {
        // On recovery, entities already recorded as done are dropped; the single-null placeholder
        // becomes an empty set once NO_ENTITY_ID is stored.
        associatedEntityIds = getPendingAssociationIds(associatedEntityIds, rs);
      }
      catch(ClassNotFoundException e)
      {
        throw new RuntimeException("Error while reading processedIds: ", e);
      }
    }
    
    for(Long associatedEntityId : associatedEntityIds)
    {

      // The client supplies the titles and parameters for this entity and filter; a null action
      // context list skips straight to recording the entity.
      ExecutionContext ec = client.getExecutionContext(associatedEntityId, filterName, filterValue);
      if (ec.getActionContexts() != null)
      {
        List<ActionContext> acs = ec.getActionContexts();
        
        if(rs.isRecovering())
        {
          if(associatedEntityId == null)
          {
            // Recovery state for the null entity is keyed by NO_ENTITY_ID, so the lookup must use
            // the same key that saveProcessedTitleId writes.
            acs = getPendingContexts(NO_ENTITY_ID, acs, rs);
          }
          else
          {
            acs = getPendingContexts(associatedEntityId, acs, rs);
          }
        }
        
        for(ActionContext ac : acs)
        {
          // A fresh map per context, so values resolved for one title never carry over to the
          // next.
          Map<String, String> variables = new HashMap<String, String>();
    
          if (woJob.getWoMappingParams() != null)
          {
            for (Map.Entry<String, String> entry : woJob.getWoMappingParams().entrySet())
            {
              String paramValue = null;
              // The key is matched before the value is examined, so even a null configured value
              // becomes the title id here.
              if (entry.getKey().equals(TITLE_ID))
              {
                paramValue = Long.toString(ac.getTitleId());
              }
              else if (entry.getValue() != null)
              {
                // References are tried in order: execution date, title metadata, the context's own
                // parameters, then the execution context's common parameters. The first match
                // wins, so a name present in both maps takes the context value. An unmatched
                // reference aborts the job.
                if (entry.getValue().startsWith(REFERENCE_PREFIX))
                {
                  String reference = entry.getValue().substring(REFERENCE_PREFIX.length());
                  if (reference.equals(EXEC_DATE))
                  {
                    // SimpleDateFormat is not thread-safe, so this shared static instance is used
                    // only while holding its lock.
                    synchronized (DATE_FORMAT)
                    {
                      paramValue = DATE_FORMAT.format(execDate);
                    }
                  }
                  else if (reference.startsWith(TITLE_METADATA_PREFIX))
                  {
                    String titleReference = reference.substring(TITLE_METADATA_PREFIX.length());
                    // The title is fetched for every metadata reference, so several such
                    // parameters load the same title more than once.
                    Title title = getTitleManager().get(ac.getTitleId());
                    paramValue = evaluate(title, titleReference);
                  }
                  else if (ac.getWorkOrderMappingParams() != null && 
                      ac.getWorkOrderMappingParams().containsKey(reference))
                  {
                    paramValue = ac.getWorkOrderMappingParams().get(reference);
                  }
                  else if (ec.getCommonWOParams() != null && ec.getCommonWOParams().containsKey(reference))
                  {
                    paramValue = ec.getCommonWOParams().get(reference);
                  }
                  else
                  {
                    throw new RuntimeException("Invalid workorder"
                        + " mapping reference parameter. WOJobId: " + woJob.getId()
                        + " | Param Value: " + entry.getValue());
                  }
                }
                else
                {
                  paramValue = entry.getValue();
                }
              }
              // A null configured value is stored as null rather than skipped.
              variables.put(entry.getKey(), paramValue);
            }
          }
       
          TransactionManager transactionManager = null;
          try
          {
            transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
            transactionManager.begin();
            // The processed title id is saved and committed only when the work order message was
            // sent. A failed send rolls the transaction back and leaves the title pending. An exception
            // from either step rolls back and aborts the whole job.
            boolean woRequestSubmitted = createWorkOrder(woJob.getTemplateName(), woJob.getPriority(), variables);
            if(woRequestSubmitted)
            {
              if(associatedEntityId == null)
              {
                saveProcessedTitleId(NO_ENTITY_ID, ac.getTitleId(), rs);
              }
              else
              {
                saveProcessedTitleId(associatedEntityId, ac.getTitleId(), rs);
              }
              transactionManager.commit();
            }
            else
            {
              transactionManager.rollback();
            }
          }
          catch(Throwable t)
          {
            logger.error("Error while saving processed titleId: ", t);
            try
            {
              transactionManager.rollback();
            }
            catch(Exception e1)
            {
              logger.error("Could not rollback transaction: ", e1);
            }
            throw new RuntimeException("Error while saving processed titleId: " + t.getMessage());
          }
        }
      }
      
      // The entity is recorded once the loop over its contexts ends, including when it had none or
      // some sends returned false; from then on recovery skips the whole entity.
      TransactionManager transactionManager = null;
      try
      {
        transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
        transactionManager.begin();
        if(associatedEntityId == null)
        {
          saveEntityId(NO_ENTITY_ID, rs);
        }
        else
        {
          saveEntityId(associatedEntityId, rs);
        }
        transactionManager.commit();
      }
      catch(Throwable t)
      {
        logger.error("Error while saving associatedEntityId: ", t);
        try
        {
          transactionManager.rollback();
        }
        catch(Exception e1)
        {
          logger.error("Could not rollback transaction: ", e1);
        }
        throw new RuntimeException("Error while saving associatedEntityId: " + t.getMessage());
      }
    }
  }

  /**
   * Returns the contexts whose title ids are not yet stored for the given entity key. Without a
   * stored map, or without an entry for the key, the given list itself is returned; otherwise a
   * new filtered list. Example: stored {7:[10,11]} and contexts for titles 10, 11 and 12 under
   * entity 7 leave only title 12.
   */
  private List<ActionContext> getPendingContexts(Long associatedEntityId,
      List<ActionContext> acs, IRecoveryService rs)
  {
    TransactionManager transactionManager = null;
    List<ActionContext> pendingAcs = new ArrayList<ActionContext>();
    
    try
    {
      transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
      transactionManager.begin();

      // The read runs in a short transaction of its own, separate from the sends that follow.
      @SuppressWarnings("unchecked")
      Map<Long, Set<Long>> processedEntityTitleIds =  (Map<Long, Set<Long>>) rs.get(PROCESSED_ENTITY_TITLE_IDS);
      if(processedEntityTitleIds == null)
      {
        pendingAcs = acs;
      }
      else
      {
        Set<Long> processedTitles = processedEntityTitleIds.get(associatedEntityId);
        if(processedTitles == null)
        {
          pendingAcs = acs;
        }
        else
        {
          for(ActionContext ac : acs)
          {
            if(!processedTitles.contains(ac.getTitleId()))
            {
              pendingAcs.add(ac);
            }
          }
        }
      }
      transactionManager.commit();
      return pendingAcs;
    }
    catch(Throwable t)
    {
      try
      {
        if(transactionManager != null && transactionManager.getTransaction() != null)
        {
          transactionManager.getTransaction().rollback();
        }
      }
      catch(Exception e)
      {
        logger.error("Error while rolling back tx: ", t);
      }
      throw new RuntimeException("Error while reading persisted state: " + t);
    }
  }

  /**
   * Read-modify-write of the entity-to-titles map, running inside the caller's transaction so a
   * rollback there also drops this save. Example: stored {5:[1]}; adding title 2 for entity 5
   * saves {5:[1,2]}; adding title 3 for entity 9 then saves {5:[1,2], 9:[3]}.
   */
  private void saveProcessedTitleId(long entityId, long titleId, IRecoveryService rs)
      throws InvalidClassException, NotSerializableException, ClassNotFoundException
  {
    Set<Long> processedTitleIds;

    @SuppressWarnings("unchecked")
    Map<Long, Set<Long>> processedEntityTitleIds =  (Map<Long, Set<Long>>) rs.get(PROCESSED_ENTITY_TITLE_IDS);
    if(processedEntityTitleIds == null)
    {
      processedEntityTitleIds = new HashMap<Long, Set<Long>>();
      processedTitleIds = new HashSet<Long>();
      processedTitleIds.add(titleId);
    }
    else
    {
      processedTitleIds = processedEntityTitleIds.get(entityId);
      if(processedTitleIds == null)
      {
        processedTitleIds = new HashSet<Long>();
      }
      processedTitleIds.add(titleId);
    }
    processedEntityTitleIds.put(entityId, processedTitleIds);
    // The whole map is written back under the same key, replacing the previous value.
    rs.save(PROCESSED_ENTITY_TITLE_IDS,  (Serializable) processedEntityTitleIds);
  }

  /**
   * Sends one work order per pending entity, resolving references only against the execution date
   * and the client's values for that entity.
   */
  private void processTitleIndependentJob(long jobId, String associatedEntityType, 
      Set<Long> associatedEntityIds, Date execDate, IRecoveryService rs)
  {
    IWOSchedulerClient client = getWOScheduler().getClientByName(associatedEntityType);
    WOJob woJob = getWOScheduler().getScheduleByJobIdInternal(jobId);
    
    // Outside recovery the given set is used as is.
    Set<Long> pendingAssociatedEntityIds = associatedEntityIds;
    if(rs.isRecovering())
    {
      logger.debug("Recovering WO job: " + jobId);
      try
      {
        pendingAssociatedEntityIds = getPendingAssociationIds(associatedEntityIds, rs);
      }
      catch(ClassNotFoundException e)
      {
        throw new RuntimeException("Error while reading processedIds: ", e);
      }
    }

    for(Long associatedEntityId : pendingAssociatedEntityIds)
    {
      // construct variables
      Map<String, String> variables = new HashMap<String, String>();
      if (woJob.getWoMappingParams() != null)
      {
        // Client values are fetched once per entity, and only when the job has mapping parameters.
        // A title metadata reference is resolved only if the client returns that exact key;
        // otherwise it fails as invalid.
        Map<String, String> clientParamValues = client.getParameterValuesForWorkOrderMapping(associatedEntityId);
        for (Map.Entry<String, String> entry : woJob.getWoMappingParams().entrySet())
        {
          String paramValue = null;
          if (entry.getValue() != null)
          {
            if (entry.getValue().startsWith(REFERENCE_PREFIX))
            {
              String reference = entry.getValue().substring(REFERENCE_PREFIX.length());
              if (reference.equals(EXEC_DATE))
              {
                synchronized (DATE_FORMAT)
                {
                  paramValue = DATE_FORMAT.format(execDate);
                }
              }
              else if (clientParamValues != null && clientParamValues.containsKey(reference))
              {
                paramValue = clientParamValues.get(reference);
              }
              else
              {
                throw new RuntimeException("Invalid workorder"
                    + " mapping reference parameter. WOJobId: " + woJob.getId()
                    + " | Param Value: " + entry.getValue());
              }
            }
            else
            {
              paramValue = entry.getValue();
            }
          }
          variables.put(entry.getKey(), paramValue);
        }
      }
  
     
      TransactionManager transactionManager = null;
      try
      {
        transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
        transactionManager.begin();
        // The entity is recorded only if the send succeeded. Failures here are logged, rolled back
        // and rethrown, which aborts the job.
        boolean woRequestSubmitted = createWorkOrder(woJob.getTemplateName(), woJob.getPriority(), variables);
        if(woRequestSubmitted)
        {
          saveEntityId(associatedEntityId, rs);
        }
        // The commit runs whether or not the send succeeded; an unsent entity is simply not
        // recorded.
        transactionManager.commit();
      }
      catch(Throwable t)
      {
        logger.error("Error while saving associatedEntityId: ", t);
        try
        {
          transactionManager.rollback();
        }
        catch(Exception e1)
        {
          logger.error("Could not rollback transaction: ", e1);
        }
        throw new RuntimeException("Error while saving associatedEntityId: " + t.getMessage());
      }
    }
  }

  /**
   * Adds the id, with null mapped to NO_ENTITY_ID, to the stored set of finished entities and
   * saves the set back. A stored value that is not a HashSet makes the cast throw.
   */
  private void saveEntityId(Long associatedEntityId, IRecoveryService rs)
      throws ClassNotFoundException, InvalidClassException,
      NotSerializableException
  {
    HashSet<Long> peIds =  (HashSet<Long>) rs.get(PROCESSED_ENTITY_IDS);
    if(peIds == null)
    {
      peIds = new HashSet<Long>();
    }
    if(associatedEntityId == null)
    {
      peIds.add(NO_ENTITY_ID);
    }
    else
    {
      peIds.add(associatedEntityId);
    }
    rs.save(PROCESSED_ENTITY_IDS, peIds);
  }

  /**
   * Returns the entity ids not yet recorded as done, reading the stored set in its own
   * transaction. Example: given {1,2,3} with {2} stored, it returns {1,3}. The placeholder {null}
   * needs its own branch because the stored value is -1, which a plain contains check on null
   * would miss.
   */
  private Set<Long> getPendingAssociationIds(Set<Long> associatedEntityIds, IRecoveryService rs)
      throws ClassNotFoundException
  {
    TransactionManager transactionManager = null;
    try
    {
      transactionManager = (TransactionManager)new InitialContext().lookup("java:TransactionManager");
      transactionManager.begin();

      Set<Long> processedEntityIds =  (HashSet<Long>) rs.get(PROCESSED_ENTITY_IDS);
      Set<Long> pendingIds;
      if(processedEntityIds == null)
      {
        pendingIds = associatedEntityIds;
      }
      else if(associatedEntityIds.size() == 1 && associatedEntityIds.contains(null) && 
          processedEntityIds.contains(NO_ENTITY_ID))
      {
        pendingIds = new HashSet<Long>();
      }
      else
      {
        pendingIds = new HashSet<Long>();
        for(Long id : associatedEntityIds)
        {
          if(!processedEntityIds.contains(id))
          {
            pendingIds.add(id);
          }
        }
      }
      transactionManager.commit();
      if(pendingIds != null)
      {
        logger.debug("Pending association ids: " + pendingIds.toString());
      }
      return pendingIds;

    }
    catch(Throwable t)
    {
      try
      {
        if(transactionManager != null && transactionManager.getTransaction() != null)
        {
          transactionManager.getTransaction().rollback();
        }
      }
      catch(Exception e)
      {
        logger.error("Error while rolling back tx: ", t);
      }
      throw new RuntimeException("Error while reading persisted state: " + t);
    }

  }

  /**
   * Resolves a reference such as "Asset.Sub.path": the text before the last dot is split on dots
   * into the asset types [Asset, Sub], and the text after it is the xpath. The reference needs at
   * least one dot, since lastIndexOf returns -1 otherwise and substring throws. Returns the first
   * matching field's value, or null when nothing matches.
   */
  private String evaluate(Title title, String titleReference)
  {
    int xpathDelimIndex = titleReference.lastIndexOf('.');
    String assetReference = titleReference.substring(0, xpathDelimIndex);
    
    String[] assetTypes = assetReference.split("\\."); 
    List<String> assetTypesList = Arrays.asList(assetTypes);
    String xpath = titleReference.substring(xpathDelimIndex + 1);
    
    List<Field> fields = title.getAsset().getAllFieldsForXpath(assetTypesList, xpath);
    if(fields != null && !fields.isEmpty())
    {
      return fields.get(0).getValue();
    }
    return null;
  }

  /**
   * Builds a create command for the named template, copies every variable into the payload,
   * marshals the message to an XML string and sends it through a new SoapRouter. Any exception
   * while building or sending is logged and reported as false instead of thrown, so callers decide
   * by the return value.
   */
  private boolean createWorkOrder(String templateName,
      String priority,
      Map<String, String> variables)
  {
    MessageImpl impl = null;
    IMessage message = null;
    try {
      WorkflowMessage workflowMessage = WorkflowMessageFactory.createControlMessage("PM0111");
      
      WPCLCommand command = new WPCLCommand("create");
      command.addParameter("_template", templateName);
      // The priority "_rules" is left off the command rather than sent as a value.
      if(!priority.equals("_rules")){
        command.addParameter("priority", priority);
      }

      workflowMessage.setCommand(command);

      WorkflowPayload workflowPayload = workflowMessage.getPayload();

      for (Map.Entry<String, String> variable : variables.entrySet())
      {
        workflowPayload.putValue(variable.getKey(), variable.getValue());
      }
      
      Document document = Marshaller.newMarshaller().marshal(workflowMessage);
      StringPayload strPayload = new StringPayload(XMLDocumentUtility.convertToString(document));
      impl = new MessageImpl(strPayload, workflowMessage.getAttachment());

    } catch (Exception e) {
      logger.error("Exception when preparing create workorder message to workflow.", e);
      return false;
    }

    try 
    {
      IRoutingService router = new SoapRouter();
      router.send(impl);
      logger.debug("Dropped WPCL: " + impl.toString());
    } catch (Exception e) {
      logger.error("Exception when sending create workorder message to workflow.", e);
      return false;
    }
    return true;
  }

  /**
   * Each call looks the scheduler up again by name; nothing is cached in this class.
   */
  private  IWOScheduler getWOScheduler()
  {
    return InjectionUtil.injectInstance("/cms/WOScheduler/local", IWOScheduler.class);
  }

  /**
   * Looked up by name on each call, as with the scheduler.
   */
  private  ITitleManager getTitleManager()
  {
    return InjectionUtil.injectInstance("/cms/TitleManagerProxy/local", ITitleManager.class);
  }
}
