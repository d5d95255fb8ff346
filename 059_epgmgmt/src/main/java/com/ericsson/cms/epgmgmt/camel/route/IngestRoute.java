/*
 * Defines the Camel route that takes EPG data arriving on direct:ftpToDatabase and loads it into
 * the database. Each exchange passes through memory-database initialization, the provider plugin,
 * data loading and schedule end-time calculation. It then goes through optional validation,
 * optional normalization, schedule-duration calculation and an optional merge. A cleanup processor
 * is registered to run once the exchange completes. Header flags on the exchange decide which
 * optional stages run, and a STOP message for the crawler is published on a cluster topic just
 * before merging. Every processor arrives by Spring setter injection and must be set before
 * addRoutes builds the route.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import com.ericsson.cms.epgmgmt.camel.processor.CleanResourceProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.DataLoaderProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryDBInitilizationProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MergeProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ProviderPluginProcessor;
import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
import com.ericsson.cms.epgmgmt.entity.enumeration.CrawlerOperationEnum;
import com.ericsson.cms.epgmgmt.graphic.crawler.CrawlerProcessesLauncher;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

/**
 * Define ingestion route
 *
 */
public class IngestRoute extends AbstractBaseRoute {
  
  /**
   * Camel validator endpoint URI naming an XSD schema resource.
   */
  public static final String VALIDATION_URI = "validator:ETV_EPG.xsd";
  private MergeProcessor mergeProcessor;
  private DataLoaderProcessor dataLoaderProcessor;
  private ProviderPluginProcessor providerPluginProccessor;
  private MemoryDBInitilizationProcessor memoryDBInitilizationProcessor;
  private Processor providerNormalizationProcessor;
  private Processor validatorProcessor;
  private Processor scheduleEndTimeProcessor;
  private Processor scheduleDurationProcessor;
  private CleanResourceProcessor cleanResourceProcessor;
  private CrawlerProcessesLauncher crawlerProcessesLauncher;
  private HazelcastManager hazelcastManager;

  @Override
  public void addRoutes() throws Exception  {
    // onCompletion attaches the cleanup processor to run after the exchange finishes instead of as
    // an inline step, and its end() returns to the main chain. Each filter passes unless its
    // header is exactly Boolean.FALSE, so a missing header still runs the step. For example,
    // VALIDATIONRULE absent or true runs the validator, and false skips it. The last filter stays
    // open until the final end(), so a MERGE header of false skips both the crawler notification
    // and the merge bean.
    super
      .from("direct:ftpToDatabase")
      .routeId("EPG_INGEST_ROUTE")
      .onCompletion().process(cleanResourceProcessor).end()
      .startupOrder(0)
      .bean(memoryDBInitilizationProcessor)
      .bean(providerPluginProccessor)
      .bean(dataLoaderProcessor)
      .bean(scheduleEndTimeProcessor)
      .filter(header(PluginAttribute.VALIDATIONRULE.toString()).isNotEqualTo(Boolean.FALSE))
      .bean(validatorProcessor)
      .end()
      .filter(header(PluginAttribute.NORMALIZATIONRULE.toString()).isNotEqualTo(Boolean.FALSE))
      .bean(providerNormalizationProcessor)
      .end()
      .bean(scheduleDurationProcessor)
      .filter(header(PluginAttribute.MERGE.toString()).isNotEqualTo(Boolean.FALSE))
      /**
       * Notify crawler to stop
       */
      .process(new NotifyCrawlerSleep())
      .bean(mergeProcessor)
    .end();
  }
    
  @Autowired
  public void setMergeProcessor(MergeProcessor mergeProcessor) {
  
    this.mergeProcessor = mergeProcessor;
  }
  
  @Autowired
  @Qualifier("providerNormalizationProcessor")
  public void setProviderNormalizationProcessor(Processor providerNormalizationProcessor) {
  
    this.providerNormalizationProcessor = providerNormalizationProcessor;
  }
  
  @Autowired
  @Qualifier("validatorProcessor")
  public void setValidatorProcessor(Processor validatorProcessor) {
  
    this.validatorProcessor = validatorProcessor;
  }
  
  @Autowired
  public void setProviderPluginProccessor(ProviderPluginProcessor providerPluginProccessor) {
  
    this.providerPluginProccessor = providerPluginProccessor;
  }
  
  @Autowired
  public void setDataLoaderProcessor(DataLoaderProcessor dataLoaderProcessor) {
  
    this.dataLoaderProcessor = dataLoaderProcessor;
  }

  @Autowired
  public void setMemoryDBInitilizationProcessor(MemoryDBInitilizationProcessor memoryDBInitilizationProcessor) {
  
    this.memoryDBInitilizationProcessor = memoryDBInitilizationProcessor;
  }

  @Autowired
  public void setCleanResourceProcessor(CleanResourceProcessor cleanResourceProcessor) {
    this.cleanResourceProcessor = cleanResourceProcessor;
  }
   
  @Autowired
  @Required
  @Qualifier("scheduleEndTimeProcessor")
  public void setScheduleEndTimeProcessor(Processor scheduleEndTimeProcessor) {
    this.scheduleEndTimeProcessor = scheduleEndTimeProcessor;
  }

  @Autowired
  @Required
  @Qualifier("scheduleDurationProcessor")
  public void setScheduleDurationProcessor(Processor scheduleDurationProcessor) {
    this.scheduleDurationProcessor = scheduleDurationProcessor;
  }

  @Autowired
  public void setCrawlerProcessesLauncher(CrawlerProcessesLauncher crawlerProcesseslauncher) {
    this.crawlerProcessesLauncher = crawlerProcesseslauncher;
  }
  
  @Autowired
  public void setHazelcastManager(HazelcastManager hazelcastManager) {
    this.hazelcastManager = hazelcastManager;
  }

  /**
   * Inner class so it reads the enclosing route's launcher and Hazelcast manager fields each time
   * an exchange passes, not when the route is built.
   */
  private final class NotifyCrawlerSleep implements Processor {
    public void process(Exchange exchange) throws Exception {
      // The launcher is only checked for presence. When it is null, nothing is published; when it
      // is set, hazelcastManager must be non-null for the publish to succeed.
      if (crawlerProcessesLauncher != null) {
        // Sends a STOP operation on the cluster crawler topic before the merge bean runs on the
        // same exchange.
        hazelcastManager.getCrawlerTopic().publish(new CrawlerTopicMessage(CrawlerOperationEnum.STOP));
      }
    }
  }
}
