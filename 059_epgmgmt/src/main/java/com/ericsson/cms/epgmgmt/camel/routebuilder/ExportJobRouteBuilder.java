/*
 * Builds a timer-driven Camel export route for the single job returned by getJob(). The route tags
 * each exchange with route type, partner, task and ETV headers, runs the memory check and sends
 * the exchange to direct:fromDatabase. It then sets the job status to TRANSFER and delivers the
 * result by folder export with image upload, by an inside-plugin receiver, or by distribution.
 * Every branch finishes with a new FileCleaningProcessor, and the store-file step is recorded on
 * the job before and after delivery. RouteFactory creates one builder per export job and sets its
 * collaborators before the route is built.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.processor.DistributionProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.FileCleaningProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.ImageUploadProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.InsidePluginProcessor;
import com.ericsson.cms.epgmgmt.camel.processor.MemoryCheckProcessor;
import com.ericsson.cms.epgmgmt.camel.routepolicy.ExportJobRoutePolicy;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.io.IOException;
import java.net.URISyntaxException;

public class ExportJobRouteBuilder extends BaseRouteBuilder {

  private ExportJobRoutePolicy routePolicy;
  private String storeFileStepName;
  private IEPGMetadataManager metadataManager;

  private MemoryCheckProcessor memoryCheckProcessor;
  private ImageUploadProcessor imageUploadProcessor;
  private DistributionProcessor distributionProcessor;
  private InsidePluginProcessor insidePluginProcessor;

  /**
   * (non-Javadoc)
   * @see com.ericsson.cms.epgmgmt.camel.routebuilder.BaseRouteBuilder#buildRoute()
   */
  @Override
  protected void buildRoute() throws URISyntaxException, IOException {
    Task task = getJob().getTask();
    EpgFormat epgFormat = metadataManager.getEpgFormat(task);
    // A task with no EPG format defaults to ETV; otherwise the format decides, and the result
    // becomes the IS_ETV header.
    boolean isETV = (epgFormat == null) ? true : epgFormat.isETV();
    String routeId = RouteBuilderUtils.getRouteId(task);
    // Header values are built as strings and converted by simple to the given type; for example,
    // partner id 42 becomes "42" and then the Long 42. The choice tests IS_EXPORT_TO_FOLDER first,
    // so a folder export never reaches the inside-plugin or distribution branches. The step name
    // is placed inside single quotes in the stepStart and stepEnd method expressions, so it must
    // not contain a quote.
    super.from(getTimerUrl())
      .routePolicy(routePolicy)
      .routeId(routeId)
      .setHeader("ROUTE_TYPE",
          simple(RouteTypeEnum.PUBLISHER.toString(), RouteTypeEnum.class))
      .setHeader("PARTNER_ID",
          simple(Long.toString(task.getPartner().getId()), Long.class))
      .setHeader("TASK_ID",
          simple(Long.toString(task.getId()), Long.class))
      .setHeader("IS_ETV",
          simple(Boolean.toString(isETV), Boolean.class))
      /**
       * check if the server running low on memory
       */
      .process(memoryCheckProcessor)
      .to("direct:fromDatabase")
      .bean(getJob(), "setStatus(TRANSFER)")
      .bean(getJob(), "stepStart('" + storeFileStepName + "')")
           
      .choice()      
        .when(simple("${in.header.IS_EXPORT_TO_FOLDER} == true"))
          /**
           * Upload the Image
           */
          .process(imageUploadProcessor)
          .process(new FileCleaningProcessor())
        /**
         * In case of an inside plugin receiver
         */
        .when(new IsInsidePluginReceiver())
          .process(insidePluginProcessor)
          .process(new FileCleaningProcessor())
        .otherwise()
       /**
        * Otherwise distribute the exported data
        */
          .process(distributionProcessor)
          .process(new FileCleaningProcessor())
      .end()
    .end()    
    .bean(getJob(), "stepEnd('" + storeFileStepName + "')");
  }

  /**
   * These setters carry no injection annotations. RouteFactory calls them and buildRoute reads the
   * fields, so each must be set first; without a metadata manager, getEpgFormat cannot run.
   */
  public void setExportJobRoutePolicy (ExportJobRoutePolicy routePolicy) {
    this.routePolicy = routePolicy;
  }

  public void setStoreFileStepName(String storeFileStepName) {
    this.storeFileStepName = storeFileStepName;
  }

  public void setMetadataManager(IEPGMetadataManager metadataManager) {
    this.metadataManager = metadataManager;
  }

  public void setMemoryCheckProcessor(MemoryCheckProcessor memoryCheckProcessor) {
    this.memoryCheckProcessor = memoryCheckProcessor;
  }

  public void setImageUploadProcessor(ImageUploadProcessor imageUploadProcessor) {
    this.imageUploadProcessor = imageUploadProcessor;
  }

  public void setDistributionProcessor(DistributionProcessor distributionProcessor) {
    this.distributionProcessor = distributionProcessor;
  }

  public void setInsidePluginProcessor(InsidePluginProcessor insidePluginProcessor) {
    this.insidePluginProcessor = insidePluginProcessor;
  }
}
