/*
 * Turns a CMS asset list into a JSON barker export file and an optional JPEG overlay image in a
 * given folder, and returns the JSON file's path. export stores the list in a field, builds both
 * file names from the list id and the current time, then buildBarkerExport assembles the asset
 * list, playlist, playout, schedule, playout events and title list from the list's asset maps
 * before the JSON and the image are written. buildTitleList reads the stored list, so export must
 * run first, and the playout must be built before the playout event list because the events take
 * their date from its publish time. The static lookup key is reloaded from a properties file for
 * every entry in the list.
 */
package com.ericsson.cms.titlelist.barker;

import com.ericsson.scac.cms.edgeware.model.BarkerExport;
import com.ericsson.scac.cms.edgeware.model.Playlist;
import com.ericsson.scac.cms.edgeware.model.PlaylistClip;
import com.ericsson.scac.cms.edgeware.model.PlaylistClipList;
import com.ericsson.scac.cms.edgeware.model.Playout;
import com.ericsson.scac.cms.edgeware.model.PlayoutEvent;
import com.ericsson.scac.cms.edgeware.model.PlayoutEventList;
import com.ericsson.scac.cms.edgeware.model.Schedule;
import com.ericsson.scac.cms.edgeware.model.Title;
import com.ericsson.scac.cms.edgeware.model.TitleList;
import com.ericsson.scac.cms.edgeware.utils.JSON;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.metadatamanager.model.Asset;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Plugs in as an IAssetListExporter; each export call overwrites the instance's stored list, so
 * one instance holds only the most recent list.
 */
public class BarkerExporter implements IAssetListExporter {
	private static final Logger logger = Logger.getLogger(BarkerExporter.class);
	/**
	 * Static and reassigned by getLookupFileName, so the value loaded for one entry is shared by
	 * every instance; it becomes null when the property is absent.
	 */
	private static String LOOKUP_KEY = "AONDWEB";
	/**
	 * Resolved once when the class loads, so a later change to the product folder property does
	 * not move it.
	 */
	private static final File BARKER_PROPERTIES = new File(System.getProperty("com.sysavio.cms.product.dir",
			"/opt/sysavio/cms"), "workflow/conf/ta-workflows/pse-cms-ta-barker.properties");
	private AssetList cmsBarkerList;

	@Override
	public String export(AssetList cmsBarkerList, String dirPath) throws AssetListExporterException {
		this.cmsBarkerList = cmsBarkerList;
		
		logger.info("called");
		logger.info("AssetList: " + cmsBarkerList.getId() + ", " + cmsBarkerList.getName());
		logger.info("DirPath: " + dirPath);
		
		// The overlay path is fixed before the export is built because the title list records it;
		// the JSON names this path even if no image is written there.
		String barkerExportOverlayFilePath = generateBarkerOverlayFilePath(cmsBarkerList.getId(), dirPath);
		// Each generator takes its own timestamp, so the .txt and .jpg names may carry different
		// millisecond values.
		String barkerExportFilePath = generateBarkerExportFilePath(cmsBarkerList.getId(), dirPath);
		logger.info("BarkerListPath: " + barkerExportFilePath);
		logger.info("OverlayPath: " + barkerExportOverlayFilePath);
		
		BarkerExport barkerExport = buildBarkerExport(cmsBarkerList, barkerExportOverlayFilePath);
		writeBarkerExport(barkerExportFilePath, barkerExport);
		writeBarkerOverlay(barkerExportOverlayFilePath, cmsBarkerList);
		
		// return the exporter asset list file path 
		return barkerExportFilePath;
	}
	
	/**
	 * For list id 42 this yields the absolute form of
	 * folderPath/TitleList_Overlay_42_<millis>.jpg.
	 */
	private String generateBarkerOverlayFilePath(long id, String folderPath) {
		String fileName = new StringBuilder("TitleList_Overlay_").append(id).append("_")
			.append(Calendar.getInstance().getTimeInMillis()).append(".").append("jpg").toString();
		File f = new File(folderPath, fileName);
		return f.getAbsolutePath();
	}
	
	private String generateBarkerExportFilePath(long id, String folderPath) {
		String fileName = new StringBuilder("TitleList_").append(id).append("_")
			.append(Calendar.getInstance().getTimeInMillis()).append(".").append("txt").toString();
		File f = new File(folderPath, fileName);
		return f.getAbsolutePath();	
	}

	/**
	 * The image is decoded from the "Overlay Image" bytes and written again as JPEG, whatever
	 * format ImageIO recognises it as. If it cannot be decoded, ImageIO.read returns null or the
	 * IOException is printed, and in both cases no image is written.
	 */
	private void writeBarkerOverlay(String barkerExportOverlayFilePath, AssetList cmsBarkerList) {
		FileWriter barkerExportOverlayOutFile = BarkerUtils.getFileWriter(barkerExportOverlayFilePath);
		PrintWriter barkerExportOverlayOut = new PrintWriter(barkerExportOverlayOutFile);
		byte[] overlayValue = BarkerUtils.getBarkerOverlayValue("Overlay Image", cmsBarkerList);
		if (overlayValue != null) {
			BufferedImage image = null;
			try {
				image = ImageIO.read(new ByteArrayInputStream(overlayValue));
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (image != null) {
					ImageIO.write(image, "jpg", new File(barkerExportOverlayFilePath));	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			logger.info("****NO BARKER OVERLAY IMAGE FOUND****");
		}
		barkerExportOverlayOut.close();
	}
	
	/**
	 * Every part except the empty playout event is derived from the same asset map list, so the
	 * asset list, the title list and the playlist clips have one entry per map, in the list's
	 * order.
	 */
	private BarkerExport buildBarkerExport(AssetList cmsBarkerList, String barkerExportOverlayFilePath) {
		List<AssetListAssetMap> cmsTitleList = cmsBarkerList.getAssetsMap();
		
		String cmsBarkerListDescription = cmsBarkerList.getDescription();
		Playlist originPlaylist = buildOriginPlaylist(cmsTitleList, cmsBarkerListDescription);
		Playout originPlayout = buildOriginPlayout(cmsBarkerListDescription, cmsBarkerList);
		Schedule originSchedule = buildOriginSchedule(cmsBarkerListDescription);
		PlayoutEvent originPlayoutEvent = buildOriginPlayoutEvent();
		PlayoutEventList originPlayoutEventList = buildOriginPlayoutEventList(originPlayout, cmsBarkerList);
		TitleList titleList = buildTitleList(cmsTitleList, barkerExportOverlayFilePath);
		com.ericsson.scac.cms.edgeware.model.AssetList originAssetList = buildOriginAssetList(cmsTitleList);
		BarkerExport barkerExport = buildBarkerExport(originAssetList, originPlaylist, 
				originPlayout, originSchedule, originPlayoutEvent, originPlayoutEventList, titleList);
		
		return barkerExport;
	}
	
	private BarkerExport buildBarkerExport(com.ericsson.scac.cms.edgeware.model.AssetList originAssetList, Playlist originPlaylist,
			Playout originPlayout, Schedule originSchedule, PlayoutEvent originPlayoutEvent, 
			PlayoutEventList originPlayoutEventList, TitleList titleList) {
		BarkerExport barkerExport = new BarkerExport();
		barkerExport.setAssetList(originAssetList);
		barkerExport.setPlaylist(originPlaylist);
		barkerExport.setPlayout(originPlayout);
		barkerExport.setSchedule(originSchedule);
		barkerExport.setPlayoutEvent(originPlayoutEvent);
		barkerExport.setPlayoutEventList(originPlayoutEventList);
		barkerExport.setTitleList(titleList);
		return barkerExport;
	}

	/**
	 * The base title list comes from the stored cmsBarkerList field, not from the parameter. A
	 * null title or asset id leaves that Title field unset rather than skipping the entry.
	 */
	private TitleList buildTitleList(List<AssetListAssetMap> cmsTitleAssetMapList, String overlayFilePath) {
		TitleList titleList = BarkerUtils.getTitleList(cmsBarkerList);
		titleList.setOverlayFilePath(overlayFilePath);
		for (AssetListAssetMap cmsAssetMap : cmsTitleAssetMapList) {
			Title title = new Title();
			Long titleId = cmsAssetMap.getTitle().getId();
			Long assetId = cmsAssetMap.getAssetId();
			if (titleId != null) {
				title.setTitleId(String.valueOf(titleId));
			}
			if(assetId != null) {
				title.setAssetId(String.valueOf(assetId));
			}
			titleList.addTitle(title);
		}
		return titleList;
	}

	/**
	 * For each entry, the preview asset is the map's asset id looked up inside the title's
	 * top-level asset. Its name comes from getLookupFileName and is null when no file matches the
	 * lookup key.
	 */
	private com.ericsson.scac.cms.edgeware.model.AssetList buildOriginAssetList(List<AssetListAssetMap> cmsTitleAssetMapList) {
		com.ericsson.scac.cms.edgeware.model.AssetList originAssetList
			= new com.ericsson.scac.cms.edgeware.model.AssetList();
		for (AssetListAssetMap cmsTitleAssetMap : cmsTitleAssetMapList) {
			long previewAssetId = cmsTitleAssetMap.getAssetId();
			Asset topLevelAsset = cmsTitleAssetMap.getTitle().getAsset();	
			Asset cmsPreviewAsset = topLevelAsset.getAsset(previewAssetId);
			Asset cmsTitleAsset = BarkerUtils.getTitleAsset(topLevelAsset);
			
			String originalPreviewFileName = getLookupFileName(topLevelAsset, previewAssetId);
			com.ericsson.scac.cms.edgeware.model.Asset originAsset =
				getOriginAsset(cmsPreviewAsset, cmsTitleAsset, originalPreviewFileName);
			originAssetList.addAsset(originAsset);
		}
		return originAssetList;
	}

	/**
	 * Description and provider come from the preview asset, while the licensing window comes from
	 * the title asset.
	 */
	private com.ericsson.scac.cms.edgeware.model.Asset getOriginAsset(Asset cmsPreviewAsset, Asset cmsTitleAsset, String assetName) {
		String assetDescription = null;
		String assetProviderName = null;
		String publish = null;
		String unpublish = null;
	
		com.ericsson.scac.cms.edgeware.model.Asset originAsset = new com.ericsson.scac.cms.edgeware.model.Asset();
		
		assetDescription = BarkerUtils.getCMSFieldValue(cmsPreviewAsset, 
				"/tns:Fields/tns:Description/tns:Text");
		assetProviderName = BarkerUtils.getCMSFieldValue(cmsPreviewAsset,
				"/tns:Fields/tns:ProviderInfo/tns:Name");
		publish = BarkerUtils.getCMSFieldValue(cmsTitleAsset,
				"/tns:Fields/tns:Rights/tns:LicensingWindowStart");
		// Appending "Z" marks the value as UTC: "2012-03-01T00:00:00" becomes
		// "2012-03-01T00:00:00Z". A missing field stays null instead of becoming "nullZ".
		if (publish != null) {
			publish += "Z";
		}
		unpublish = BarkerUtils.getCMSFieldValue(cmsTitleAsset,
				"/tns:Fields/tns:Rights/tns:LicensingWindowEnd");
		if (unpublish!=null) {
			unpublish += "Z";
		}
		
		originAsset.setName(assetName);
		originAsset.setDescription(assetDescription);
		originAsset.setProvider(assetProviderName);
		originAsset.setPublish(publish);
		originAsset.setUnpublish(unpublish);
		
		return originAsset;
	}

	/**
	 * The name and the publish window are constant strings; only the description and the clips
	 * vary with the list.
	 */
	private Playlist buildOriginPlaylist(List<AssetListAssetMap> cmsTitleAssetMapList, String cmsBarkerListDescription) {
		Playlist originPlaylist = new Playlist();
		originPlaylist.setName("Playlist");
		originPlaylist.setDescription(cmsBarkerListDescription);
		PlaylistClipList originPlaylistClipList = buildOriginPlaylistClipList(cmsTitleAssetMapList);
		
		originPlaylist.setPublish("2011-01-01T00:00:00Z");
		originPlaylist.setUnpublish("2011-12-01T00:00:00Z");
		originPlaylist.setClips(originPlaylistClipList.getPlaylistClips());
	
		return originPlaylist;
	}
		
	/**
	 * Each entry must carry "Action" metadata with a non-null string value, since both are
	 * dereferenced. Clips always get offset and length 0, and the tag is the package asset id
	 * unless Action is "N" in any case.
	 */
	private PlaylistClipList buildOriginPlaylistClipList(List<AssetListAssetMap> cmsTitleAssetMapList) {
		PlaylistClipList originPlaylistClipList = new PlaylistClipList();
		for (AssetListAssetMap cmsTitleAssetMap : cmsTitleAssetMapList) {
			String packageAssetId = BarkerUtils.getPackageAssetId(BarkerUtils.getCMSTitle(cmsTitleAssetMap));
			AssetListElementMetadata assetMetadataElement = cmsTitleAssetMap.getAssetListElementMetadata("Action");
			logger.info("assetMetadataElement Name " + assetMetadataElement.getName());
			logger.info("assetMetadataElement String Value " + assetMetadataElement.getStringValue());
			
			PlaylistClip originPlaylistClip = new PlaylistClip();
			originPlaylistClip.setOffset(0.0F);
			originPlaylistClip.setLength(0.0F);
			originPlaylistClip.setTag(packageAssetId);
			if (assetMetadataElement.getStringValue().equalsIgnoreCase("N")) {
				// no-action titles stay in the playlist, tagged as NO_ACTION
				originPlaylistClip.setTag("NO_ACTION");
			}
			originPlaylistClipList.addPlaylistClip(originPlaylistClip);
		}
		
		return originPlaylistClipList;
	}

	/**
	 * The description carries the list's "Channel Id" value, not a text description.
	 */
	private Playout buildOriginPlayout(String cmsBarkerListDescription, AssetList cmsBarkerList) {
		Playout originPlayout = new Playout();
		originPlayout.setName("Playout");
		originPlayout.setDescription(BarkerUtils.getBarkerStringValue(cmsBarkerList, "Channel Id"));
		// publish and unpublish times are given in UTC
		DateTime dt = new DateTime();
		String publishTime = dt.toDateTime(DateTimeZone.UTC).toString();
		// The 180 days are added before the conversion to UTC, giving a window that runs from now
		// to 180 days ahead.
		String unpublishTime = dt.plusDays(180).toDateTime(DateTimeZone.UTC).toString();
		originPlayout.setPublish(publishTime);		
		originPlayout.setUnpublish(unpublishTime);	
		return originPlayout;
	}

	private Schedule buildOriginSchedule(String barkerListDescription) {
		Schedule originSchedule = new Schedule();
		originSchedule.setName("Schedule");
		originSchedule.setDescription("Schedule-" + barkerListDescription);
		return originSchedule;
	}

	/**
	 * Two events are built. The day event has only a start, at "Playout Start Time" on the
	 * playout's publish date. The evening event runs from "Playout Stop Time" on that date until
	 * the day start on the next day. For example, start 06:00:00 and stop 18:00:00 give day 06:00,
	 * evening 18:00 to 06:00 the next day.
	 */
	private PlayoutEventList buildOriginPlayoutEventList(Playout playout, AssetList cmsBarkerList) {
		PlayoutEventList playoutEventList = new PlayoutEventList();
	
		String dayStartTime = BarkerUtils.getBarkerTimeValue("Playout Start Time", cmsBarkerList);
		String eveningStartTime = BarkerUtils.getBarkerTimeValue("Playout Stop Time", cmsBarkerList);
	
		String startDate = playout.getPublish();
		// The publish string from buildOriginPlayout is parsed back here, so buildOriginPlayout
		// must run before this method.
		DateTime dayStartDT = new DateTime(startDate);
		DateTime eveningStartDT = new DateTime(startDate);
		DateTime stopDatetimeEveningStartDate = null;
		LocalTime dayStartLT = new LocalTime(dayStartTime);
		LocalTime eveningStartLT = new LocalTime(eveningStartTime);
	
		// Milliseconds are set to 0, so the event times have whole seconds.
		dayStartDT = dayStartDT.withTime(dayStartLT.getHourOfDay(), dayStartLT.getMinuteOfHour(),
			dayStartLT.getSecondOfMinute(), 0);
		eveningStartDT = eveningStartDT.withTime(eveningStartLT.getHourOfDay(), eveningStartLT.getMinuteOfHour(),
			eveningStartLT.getSecondOfMinute(), 0);
		// The evening stop is derived from the day start, not from the evening start, which ties
		// the evening window to the next day's start.
		stopDatetimeEveningStartDate = dayStartDT.plusDays(1).toDateTime();
	
		logger.info("datetimeDayStartDate:" + dayStartDT.toString());
		logger.info("datetimeEveningStartDate:" + eveningStartDT.toString());
		logger.info("stopDatetimeEveningStartDate:" + stopDatetimeEveningStartDate.toString());
	
		PlayoutEvent dayPlayoutEvent = new PlayoutEvent();
		dayPlayoutEvent.setStart(dayStartDT.toString());
		playoutEventList.addPlayoutEvent(dayPlayoutEvent);
		
		PlayoutEvent eveningPlayoutEvent = new PlayoutEvent();
		eveningPlayoutEvent.setStart(eveningStartDT.toString());
		eveningPlayoutEvent.setStop(stopDatetimeEveningStartDate.toString());
		playoutEventList.addPlayoutEvent(eveningPlayoutEvent);
	
		return playoutEventList;
	}

	/**
	 * Returns an event with no fields set, which buildBarkerExport places into the export as is.
	 */
	private PlayoutEvent buildOriginPlayoutEvent() {
		PlayoutEvent playoutEvent = new PlayoutEvent();
		
		return playoutEvent;
	}
	
	/**
	 * println adds a line separator after the single JSON document.
	 */
	private void writeBarkerExport(String barkerExportFilePath, BarkerExport barkerExport) {
		FileWriter barkerExportOutFile = BarkerUtils.getFileWriter(barkerExportFilePath);
		PrintWriter barkerExportOut = new PrintWriter(barkerExportOutFile);
		String jsonBarkerExport = getJSONBarkerExport(barkerExport);
		barkerExportOut.println(jsonBarkerExport);
		barkerExportOut.close();
	}
	
	private String getJSONBarkerExport(BarkerExport barkerExport) {
		String jsonBarkerExport = JSON.marshall(barkerExport);
		return jsonBarkerExport;
	}
	
	//	Get the file name of the asset's file matching the lookup key, with a timestamp appended
	private String getLookupFileName(Asset groupAsset, long assetId) {
		// assetId must match one of the group's assets; otherwise targetAsset stays null and the
		// getDirectDescendantFiles call throws a NullPointerException.
		Asset targetAsset = null;
		for (Asset asset : groupAsset.getAllAssets(false)) {
			if (asset.getId() == assetId) {
				targetAsset = asset;
				break;
			}
		}
					
		com.sysavio.metadatamanager.model.File targetFile = null;
		// get the files directly under the target asset
		List<com.sysavio.metadatamanager.model.File> files = targetAsset.getDirectDescendantFiles();
		Properties properties = new Properties();
		InputStream stream;
		try {
			// The properties are reread from this fixed path on every call. A missing file aborts
			// the export with a RuntimeException. A read error only prints and leaves the
			// properties empty.
			// under the product folder setting (com.sysavio.cms.product.dir), /opt/sysavio/cms by default
			stream = new FileInputStream(BARKER_PROPERTIES);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot load config file: " + BARKER_PROPERTIES);
		}
		try {
			properties.load(stream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An absent property sets the key to null, so no file matches and the method returns null.
		LOOKUP_KEY = properties.getProperty("preview.file.lookupkey");
		
		// iterate through files and filter one with the key
		if (files != null) {
			for (com.sysavio.metadatamanager.model.File file : files) {
				// The first direct file whose LookupKey custom field equals the configured key is
				// chosen; files without that field are skipped.
				if (file.getFirstField("/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value") != null) {	
					if (file.getFirstField("/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value").getTypedValue().equals(LOOKUP_KEY)) {
						targetFile = file;
						break;
					}
				}
		    }
		}
		
		String fileUri = null;
		String fileName = null;
	
		if (targetFile != null) {
			// A file without a URL yields an empty string, which getFilename and getExtension turn
			// into an empty name and an empty extension.
			fileUri = (targetFile.getURL() != null) ? targetFile.getURL() : "";
			// if the file uri is got(confirmed) we can move forward with it
			if (fileUri != null) {
				// get the file name
				fileName = getFilename(fileUri);
				// get the file extension
				String fileExtension = getExtension(fileUri);
				// get the current time in ms
				long currentTime = System.currentTimeMillis();
				// No dot separates the name from the timestamp: "/media/clips/promo.mp4" becomes
				// "promo<millis>.mp4".
				fileName = fileName + currentTime + "." + fileExtension;
			}
			
			logger.info("fileUri" + fileUri);
		} 
		
		return fileName;
	}
	
	/**
	 * Returns the text between the last platform separator and the last dot. For
	 * "/media/promo.mp4" on a system using "/", the indexes are 6 and 12, giving "promo". Without
	 * a dot the name runs to the end of the string, and without a separator it starts at index 0.
	 */
	private String getFilename(String aFilePath) {
		logger.info("getFileName(aFilePath)");
		int extensionIndex;
		if (aFilePath.contains("."))
			extensionIndex = aFilePath.lastIndexOf(".");
		else
			extensionIndex = aFilePath.length();
	
		int filenameIndex;
		if (aFilePath.contains(File.separator))
			filenameIndex = aFilePath.lastIndexOf(File.separator);
		else
			filenameIndex = -1;
	
		return aFilePath.substring(filenameIndex + 1, extensionIndex);
	}

	private String getExtension(String aFilePath) {
		// everything after the last dot, or empty if there is none
		int extensionIndex = aFilePath.lastIndexOf(".");
		String fileName = "";
		if (extensionIndex != -1) {
			// For "promo.mp4" the dot is at index 5, so the extension is "mp4". A dot in a
			// directory name also counts when the file name itself has none.
			fileName = aFilePath.substring(extensionIndex + 1);
		}
	
		return fileName;
	}
}
