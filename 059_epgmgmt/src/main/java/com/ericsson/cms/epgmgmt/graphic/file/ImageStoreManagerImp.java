/*
 * Keeps one image store per provider, each backed by a writable subfolder of a storage folder
 * whose path comes from configuration. Initialisation checks that folder, creating it if missing,
 * turns every writable subdirectory into a store keyed by its name, and tells the crawler launcher
 * whether a usable folder exists. Lookups and builds initialise lazily if no folder is set yet,
 * under a lock with a second null check. Building creates the provider folder and registers a
 * store; destroying drops the entry and then deletes the folder by running an external rm process.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.config.SimpleChangeNotifiable;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.graphic.crawler.CrawlerProcessesLauncher;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class ImageStoreManagerImp implements ImageStoreManager, LifeCycle {

	/**
	 * Provider id to store; filled by loadImageStore and buildImageStore, and emptied per id by
	 * destroyImageStore.
	 */
	private ConcurrentHashMap<String, ImageStoreImp> stores = new ConcurrentHashMap<String, ImageStoreImp>();

	/**
	 * Guards lazy initialisation and provider-folder creation; it is separate from the object
	 * monitor that initStorageFolder synchronizes on.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Stays null until a location passes validation, and is read without locking by the null
	 * checks, hence volatile.
	 */
	private volatile File storageFolder;
	private IConfigurationService configurationService;

	private Logger logger = LoggerFactory.getLogger(ImageStoreManagerImp.class);
	private static final String CANT_FIND_STORE_FOLD_CONFIG = "Can't find the image store folder info from the neptune setting by " + ConfigruationKeyEnum.IMAGE_STORE_LOCATION
			+ ", make sure you have updated the neptuneSetting.xml";

	@Override
	public void start() {
		initStorageFolder();
	}

	@Override
	public void stop() {
	}

	/**
	 * A blank configured location makes Assert throw IllegalArgumentException before the try, so
	 * that case is not caught here; a validation failure inside the try leaves storageFolder
	 * unchanged and turns the crawler off.
	 */
	public synchronized void initStorageFolder() {
		String fileLocation = configurationService.get(ConfigruationKeyEnum.IMAGE_STORE_LOCATION.getValue());
		Assert.isTrue(StringUtils.isNotBlank(fileLocation), CANT_FIND_STORE_FOLD_CONFIG);

		try {
			validateStorageFolder(fileLocation);
			// Must be set before loadImageStore, which lists this field.
			storageFolder = new File(fileLocation);
			loadImageStore();
			CrawlerProcessesLauncher.setImageFolderExists(true);
		} catch (Exception e) {
			logger.error("Cannot find an valid image storage folder for image ingestion due to " + e.getMessage() + ", deactivate the image crawler service. ", e);
			CrawlerProcessesLauncher.setImageFolderExists(false);
		}
	}

	public File getStorageFolder() {
		return storageFolder;
	}

	private void loadImageStore() {
		// Only writable directories become stores; plain files and read-only folders are skipped,
		// and a same-named entry already in the map is replaced.
		for (File file : storageFolder.listFiles()) {
			if (file.isDirectory() && file.canWrite()) {
				ImageStoreImp store = new ImageStoreImp(file);
				store.setProviderId(file.getName());
				stores.put(file.getName(), store);
			}
		}
	}

	public void setStorageFolder(File baseFolder) {
		this.storageFolder = baseFolder;
	}

	@Autowired
	public void setConfigurationService(IConfigurationService configurationService) {
		this.configurationService = configurationService;
		// The listener only initialises while no folder has been set, so a location change after a
		// successful start is not applied here.
		configurationService.registerChangeNotify(ConfigruationKeyEnum.IMAGE_STORE_LOCATION, new SimpleChangeNotifiable() {
			@Override
			public void changed(String value) {
				if (storageFolder == null) {
					initStorageFolder();
				}
			}
		});
	}

	/**
	 * Checks run in order: create if missing (mkdirs also creates parents), reject a plain file,
	 * then reject a folder without write permission.
	 */
	public void validateStorageFolder(String baseFolderPath) {
		File testFolder = new File(baseFolderPath);
		if (!testFolder.exists()) {
			if (!testFolder.mkdirs()) {
				throw new IllegalArgumentException("EPG Image Store Folder [" + baseFolderPath + "] is not existed");
			}
		}

		if (testFolder.isFile()) {
			throw new IllegalArgumentException("EPG Image Store Folder [" + baseFolderPath + "] is a file not folder!");
		}

		if (!testFolder.canWrite()) {
			throw new IllegalArgumentException("EPG Image Store Folder [" + baseFolderPath + "] has not write permission");
		}
	}

	private boolean noInitialzie() {
		return storageFolder == null;
	}

	/**
	 * Example: base /images, id "a" gives /images/a; id "../x" normalises to /x, outside the base,
	 * and "" or "." equal the base, so both throw. With no storage folder, the base is the working
	 * directory.
	 */
	private File resolveProviderFolder(String providerId) throws IOException {
		File base = storageFolder == null ? new File("") : storageFolder;
		Path basePath = base.toPath().toAbsolutePath().normalize();
		Path target = basePath.resolve(providerId).normalize();
		if (!target.startsWith(basePath) || target.equals(basePath)) {
			throw new IOException("The provider id [" + providerId + "] does not name a folder inside the image store folder.");
		}
		return new File(storageFolder, providerId);
	}

	@Override
	public ImageStore getImageStore(String providerId) {
		// Fast unlocked null check; initialize checks again under the lock so only one caller runs
		// initStorageFolder.
		if (noInitialzie()) {
			initialize();
		}

		return stores.get(providerId);
	}

	private void initialize() {
		lock.lock();
		try {
			if (storageFolder == null) {
				initStorageFolder();
			}
		} finally {
			lock.unlock();
		}

	}

	@Override
	public ImageStore buildImageStore(String providerId) throws IOException {
		if (noInitialzie()) {
			initialize();
		}

		ImageStoreImp store = stores.get(providerId);
		// If initialisation failed, storageFolder is still null and store is null, so null is
		// returned instead of creating anything.
		if (noInitialzie() || store != null) {
			return store;
		}

		File providerFolder = resolveProviderFolder(providerId);
		lock.lock();
		try {
			// Held across the exists and mkdir checks so concurrent builders do not race on
			// creating the folder; mkdir, not mkdirs, needs the storage folder to exist.
			if (providerFolder.exists() && providerFolder.isFile()) {
				String message = "The image store folder [" + providerFolder.getAbsolutePath() + "] for provider:" + providerId + " is not a directory.";
				throw new IOException(message);
			}

			if (!providerFolder.exists() && !providerFolder.mkdir()) {
				String message = "The image store folder [" + providerFolder.getAbsolutePath() + "] for provider:" + providerId + " cannot be created, please check permission.";
				throw new IOException(message);
			}
		} finally {
			lock.unlock();
		}

		store = new ImageStoreImp(providerFolder);
		store.setProviderId(providerId);
		// If another thread inserted first, the map keeps that store while this call still returns
		// its own instance for the same folder.
		stores.putIfAbsent(providerId, store);

		return store;
	}

	/**
	 * The entry is removed before any files are touched, so lookups return null while deletion
	 * runs; a missing folder returns quietly.
	 */
	public void destroyImageStore(String providerId) throws IOException {
		final File providerFolder = resolveProviderFolder(providerId);
		lock.lock();
		try {
			stores.remove(providerId);
		} finally {
			lock.unlock();
		}

		if (!providerFolder.exists()) {
			return;
		}

		try {
			// provider id is passed as one argument so it cannot name further paths
			Process process = Runtime.getRuntime().exec(new String[] { "rm", "-rf", "--", providerId }, new String[0], storageFolder);
			int result = process.waitFor();
			if (result != 0) {
				throw new IOException("Remove provider files failed.");
			}
		} catch (InterruptedException e) {
		}
	}
}
