/*
 * Loads media rows through an ImageLoader and queues them for consumers. When hours are selected,
 * it first drops rows whose content id neither the given StationProducer nor the given
 * ProgramProducer reports as used. After the loaded rows, it adds the images that ProgramProducer
 * gathered from user data. call() runs load, filtering, queueing and finally a sentinel row.
 * Before taking ProgramProducer's images, it polls ProgramProducer.isLoaded() for up to ten
 * seconds.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.ImageLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

/**
 * @Description data producer of image
 */
public class ImageProducer implements Callable<ProducerExportResult> {

	private final BlockingQueue<RowTypeSGDMEDIA> imageQueue;
	private final ProducerExportResult geProducer;
	private final ImageLoader imageLoader;
	/**
	 * Filled by load(); with hours selected its list is pruned in place before queueing.
	 */
	private OrderListValueMap<RowTypeSGDMEDIA> images;
    StationProducer stationProducer;
    ProgramProducer programProducer;
    /**
     * When true, load() keeps only images that a station or program refers to.
     */
    boolean isHoursSelected;

	public ImageProducer(BlockingQueue<RowTypeSGDMEDIA> imageQueue, DataSource dataSource, long publisherId, Map<String, String> sqlTemplates, 
            StationProducer stationProducer, ProgramProducer programProducer, Boolean isHoursSelected) {
		this.geProducer = new ProducerExportResult("image", false);
		this.imageQueue = imageQueue;
        this.imageLoader = new ImageLoader(dataSource, sqlTemplates);
		this.geProducer.setPublisherId(publisherId);
        this.stationProducer = stationProducer;
        this.programProducer = programProducer;
        this.isHoursSelected = isHoursSelected;
    }

	private void load() throws InterruptedException {
		//@formatter:off
   		imageLoader.load();
   		this.images = imageLoader.getImages();
        if (isHoursSelected) {
            normationSelectionHours();
        }
    	//@formatter:on
    }

    /**
     * An explicit Iterator lets rows be removed during the walk; removing inside a for-each loop
     * would throw ConcurrentModificationException. Example: with images A, B and C where only B's
     * content id is known to either producer, only B is left.
     */
    private void normationSelectionHours() {
        Iterator<RowTypeSGDMEDIA> iterator = images.getList().iterator();
        while (iterator.hasNext()) {
            RowTypeSGDMEDIA media = iterator.next();

            if (!isContentIdExistsInOtherEntity(media.getContentId())) {
                iterator.remove();
            }
        }
    }

    private boolean isContentIdExistsInOtherEntity(String contentId) {
        //@formatter:off
        return stationProducer.isImageIdExists(contentId) || programProducer.isImageIdExists(contentId);
        //@formatter:on
    }

    @Override
	public ProducerExportResult call() {
		try {
			load();
			queueImages();
			geProducer.setResult(true);
            // Counts the loader's images after filtering; the user-data images added in
            // queueImages are not included.
            geProducer.logResultData(this.images.size());
            geProducer.checkResultData(this.images.size());
		} 
        catch (InterruptedException ex) 
        {
            this.geProducer.handleException(ex);
		}
		finally 
        {
			putLastRecord();
		}
		return geProducer;
	}

	private void queueImages() throws InterruptedException {
        //@formatter:off
        this.imageQueue.addAll(images.getList());
        // Polls every 500 ms up to 20 times, so the wait is at most 10 seconds. After that,
        // whatever getImagesInUserData returns is queued.
        int retry = 20; // max sleep time = 10s
        while(!programProducer.isLoaded() && retry>0){
            Thread.sleep(500);
            retry--;
        }
        this.imageQueue.addAll(programProducer.getImagesInUserData());
        //@formatter:on
    }

	/**
	 *  add a PoisionPiller on the end of queue that all consumers can shut down gracefully
	 */
	private void putLastRecord() {
        try {
			RowTypeSGDMEDIA row = new RowTypeSGDMEDIA();
			// Media rows carry the "done" marker in the content id, not in a definition id.
			row.setContentId("done");
			imageQueue.put(row);
        } catch (InterruptedException ex) {
            this.geProducer.handleException(ex);
		}
	}
}
