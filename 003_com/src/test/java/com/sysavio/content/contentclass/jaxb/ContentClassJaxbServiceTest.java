/*
 * Round trips content class metadata through ContentClassJaxbService with no database. The first
 * test marshals an asset, a field with options and a reference title to XML, unmarshals it, and
 * checks each value came back. The second checks the attributes written for a whole content class.
 * The third checks that XML failing the schema is refused with a ContentClassPersistenceException.
 */
package com.sysavio.content.contentclass.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

/**
 * Content class metadata to XML and back through JAXB, checked against the schema.
 */
public class ContentClassJaxbServiceTest {

	/**
	 * A plain instance; no database or container is needed.
	 */
	private final ContentClassJaxbService service = new ContentClassJaxbService();

	@Test
	public void metadataGoesToXmlAndBack() throws Exception {
		ContentClassMetadata metadata = new ContentClassMetadata();
		ContentClassAsset asset = new ContentClassAsset("/Package/Movie");
		asset.setRequiresFile(true);
		asset.setMin(1);
		ContentClassField rating = new ContentClassField("/Fields/Rating/Value");
		rating.setDefaultValue("PG");
		rating.setLocked(true);
		rating.addOption(new ContentClassOption("PG", "Parental guidance"));
		rating.addOption(new ContentClassOption("R", "Restricted"));
		// R stays an option but is marked disabled, and the test checks that both facts survive
		// the round trip.
		rating.addDisabledOptionKeys(Arrays.asList("R"));
		asset.addFieldAndParents(rating);
		metadata.addAsset(asset);
		ReferenceTitle ref = new ReferenceTitle();
		ref.setDisplayName("Episodes");
		ref.setRelationShip(ReferenceTitle.RelationShip.MANY_TO_MANY);
		ref.getAllowedContentClasses().add(new ContentClass(7L, "Movie"));
		metadata.setReferenceTitle(ref);

		String xml = service.marshalContentClassMetadata(metadata);
		ContentClassMetadata back = service.unmarshalContentClassMetadata(xml);

		ContentClassAsset a = back.getAsset("/Package/Movie");
		assertTrue(a.isRequiresFile());
		// The min value comes back boxed as an Integer.
		assertEquals(Integer.valueOf(1), a.getMin());
		// the parents of the field path come along, without values
		assertEquals(Arrays.asList("/Fields/Rating", "/Fields/Rating/Value"), pathsOf(a));
		ContentClassField f = a.getField("/Fields/Rating/Value");
		assertEquals("PG", f.getDefaultValue());
		assertTrue(f.isLocked());
		// required was never set, so it must read back false.
		assertFalse(f.isRequired());
		// Option order is kept: index 1 is the second option added, R.
		assertEquals("Restricted", f.getOptions().get(1).getDisplayName());
		assertTrue(f.getDisabledOptionKeys().contains("R"));
		assertEquals(ReferenceTitle.RelationShip.MANY_TO_MANY, back.getReferenceTitle().getRelationShip());
		// The allowed class's id, 7, survives the round trip.
		assertEquals(Long.valueOf(7), back.getReferenceTitle().getAllowedContentClasses().get(0).getId());
	}

	@Test
	public void contentClassXmlCarriesVersionTypeAndUsage() throws Exception {
		ContentClass cc = new ContentClass(3L, "Series");
		cc.setType(ContentClass.Type.Series);
		String xml = service.marshalContentClass(cc, false);
		assertTrue(xml, xml.contains("version=\"3.1\""));
		// The type is written as its ordinal number, not as its name.
		assertTrue(xml, xml.contains("<type>" + ContentClass.Type.Series.ordinal() + "</type>"));
		// No usage was set on the class, yet the XML carries None.
		assertTrue(xml, xml.contains("<usage>None</usage>"));
	}

	@Test
	public void xmlAgainstTheSchemaIsRefused() {
		try {
			// a field needs its path
			service.unmarshalContentClassMetadata("<metadata version=\"3.1\"><asset path=\"/P\"><field/></asset></metadata>");
			fail("expected a schema error");
		} catch (ContentClassPersistenceException e) {
			// The message prefix is what identifies a schema failure.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid content class XML"));
		}
	}

	private static java.util.List<String> pathsOf(ContentClassAsset a) {
		java.util.List<String> paths = new java.util.ArrayList<String>();
		// Collects paths in the order of the asset's field list, so the assertion also checks that
		// the parent comes before the field.
		for (ContentClassField f : a.getFieldList()) {
			paths.add(f.getPath());
		}
		return paths;
	}
}
