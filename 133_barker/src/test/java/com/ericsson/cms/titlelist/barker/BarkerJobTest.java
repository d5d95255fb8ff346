/*
 * Checks two paths through the barker code. BarkerExporter writes a title list to a JSON file in a
 * directory and copies its overlay image beside it. BarkerValidator refuses a list whose channel
 * already has a barker of the same type, or one that lacks its Active field. The validator finds
 * the other lists through a bound name, so each test binds a proxy there that answers with a fixed
 * list, and tearDown clears the bindings.
 */
package com.ericsson.cms.titlelist.barker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata.DataType;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;

import stubs.jboss.HostNaming;

/**
 * A barker title list is exported as the channel's JSON text with its overlay image beside
 * it, and a second barker of the same type on the same channel is refused by the validator (the
 * title lists of the store through cms/AssetListManager/local).
 */
public class BarkerJobTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void tearDown() {
		// HostNaming is used through static calls, so without clearing, one test's bindings would
		// still be in place for the next.
		HostNaming.clear();
	}

	@Test
	public void barkerIsExportedWithItsOverlayAndADuplicateOnTheChannelIsRefused() throws Exception {
		File overlay = dir.newFile("overlay.png");
		// A real 4x3 PNG is written so the exporter has an image to read; the width check below
		// confirms the copy is this image.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", overlay);
		AssetList barker = barker(1L, "cont");
		// Overlay Image is IMAGE metadata whose string value is the path of the file.
		barker.getMetadata().add(metadata("Overlay Image", DataType.IMAGE, overlay.getPath()));

		// export returns the path of the JSON file it wrote under the given directory, which is
		// read back as UTF-8.
		String exported = new BarkerExporter().export(barker, dir.getRoot().getPath());
		String json = new String(Files.readAllBytes(new File(exported).toPath()), StandardCharsets.UTF_8);
		// The " : " spacing comes from the indented output; the channel id ch1 must appear as a
		// description and the list's name as a name.
		assertTrue(json, json.contains("\"description\" : \"ch1\""));
		assertTrue(json, json.contains("\"name\" : \"Morning barker\""));
		// The copy is named with the prefix TitleList_Overlay_, then the list id 1, and ends in
		// .jpg although the source is a PNG; exactly one such file must exist.
		File[] images = dir.getRoot().listFiles((d, name) -> name.startsWith("TitleList_Overlay_1_") && name.endsWith(".jpg"));
		assertEquals(1, images.length);
		assertEquals(4, ImageIO.read(images[0]).getWidth());

		// A second list, id 2, shares channel ch1 and type cont with barker, making it the
		// duplicate.
		AssetList other = barker(2L, "cont");
		HostNaming.install();
		// The proxy ignores the method and its arguments, so every IAssetListManager call returns
		// both lists.
		HostNaming.bind("cms/AssetListManager/local", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAssetListManager.class }, (proxy, method, args) -> Arrays.asList(barker, other)));
		try {
			// Validating barker while the manager reports both lists must throw rather than
			// return.
			new BarkerValidator().validateAssetList(barker);
			fail("a second continuous barker on channel ch1 was accepted");
		} catch (AssetListValidationException e) {
			// The codes must be exactly DUPLICATE_TITLE_TYPE; an extra or different code fails
			// this equality.
			assertEquals(Arrays.asList(AssetListErrorCode.DUPLICATE_TITLE_TYPE), e.getCodes());
		}
	}

	@Test
	public void barkerWithoutItsActiveFieldIsRefused() throws Exception {
		AssetList barker = barker(1L, "cont");
		// Only the Active entry is removed, so MISSING_ASSETLIST_FIELD is the one code expected.
		barker.getMetadata().remove(barker.getAssetListMetadata("Active"));
		HostNaming.install();
		HostNaming.bind("cms/AssetListManager/local", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAssetListManager.class }, (proxy, method, args) -> Arrays.asList()));
		try {
			new BarkerValidator().validateAssetList(barker);
			fail("a barker without its Active field was accepted");
		} catch (AssetListValidationException e) {
			assertEquals(Arrays.asList(AssetListErrorCode.MISSING_ASSETLIST_FIELD), e.getCodes());
		}
	}

	/**
	 * Builds a list with Channel Id ch1, the given Barker Type, Alternating Type na, Active T and
	 * a playout window from 06:00 to 18:00; the id lets two lists differ while sharing channel and
	 * type.
	 */
	private static AssetList barker(long id, String type) {
		AssetList list = new AssetList();
		list.setId(id);
		list.setName("Morning barker");
		list.setDescription("Morning titles");
		list.getMetadata().add(metadata("Channel Id", DataType.STRING, "ch1"));
		list.getMetadata().add(metadata("Barker Type", DataType.STRING, type));
		list.getMetadata().add(metadata("Alternating Type", DataType.STRING, "na"));
		list.getMetadata().add(metadata("Active", DataType.STRING, "T"));
		// TIME metadata takes its value through setTimeValue, so its string value is passed as
		// null.
		AssetListMetadata start = metadata("Playout Start Time", DataType.TIME, null);
		start.setTimeValue("06:00");
		list.getMetadata().add(start);
		AssetListMetadata stop = metadata("Playout Stop Time", DataType.TIME, null);
		stop.setTimeValue("18:00");
		list.getMetadata().add(stop);
		return list;
	}

	/**
	 * Creates one metadata entry from a name, a data type and a string value.
	 */
	private static AssetListMetadata metadata(String name, DataType type, String value) {
		AssetListMetadata m = new AssetListMetadata();
		m.setName(name);
		m.setDataType(type);
		m.setStringValue(value);
		return m;
	}
}
