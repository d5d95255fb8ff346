package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry for this package; a JAXB context built on the package finds the element
 * declarations and factory methods here.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * GuideData has no namespace, so the root element is written unqualified.
	 */
	private final static QName _GuideData_QNAME = new QName("", "GuideData");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.ericsson.cms.epgmgmt.export.bo
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link GenericType }
	 * 
	 */
	public GenericType createGenericType() {
		return new GenericType();
	}

	/**
	 * Create an instance of {@link RowTypeSGDSTATION }
	 * 
	 */
	public RowTypeSGDSTATION createRowTypeSGDSTATION() {
		return new RowTypeSGDSTATION();
	}

	/**
	 * Create an instance of {@link RowTypeSGDLINEUP }
	 * 
	 */
	public RowTypeSGDLINEUP createRowTypeSGDLINEUP() {
		return new RowTypeSGDLINEUP();
	}

	/**
	 * Create an instance of {@link SeriesInformation }
	 * 
	 */
	public SeriesInformation createSeriesInformation() {
		return new SeriesInformation();
	}

	/**
	 * Create an instance of {@link SubtitleComponentType }
	 * 
	 */
	public SubtitleComponentType createSubtitleComponentType() {
		return new SubtitleComponentType();
	}

	/**
	 * Create an instance of {@link SeriesAttributeType }
	 * 
	 */
	public SeriesAttributeType createSeriesAttributeType() {
		return new SeriesAttributeType();
	}

	/**
	 * Create an instance of {@link TableTypeSGDSCHEDULE }
	 * 
	 */
	public TableTypeSGDSCHEDULE createTableTypeSGDSCHEDULE() {
		return new TableTypeSGDSCHEDULE();
	}

	/**
	 * Create an instance of {@link TableTypeSGDPROGRAM }
	 * 
	 */
	public TableTypeSGDPROGRAM createTableTypeSGDPROGRAM() {
		return new TableTypeSGDPROGRAM();
	}

	/**
	 * Create an instance of {@link RatingType }
	 * 
	 */
	public RatingType createRatingType() {
		return new RatingType();
	}

	/**
	 * Create an instance of {@link RowTypeSGDHEADEND }
	 * 
	 */
	public RowTypeSGDHEADEND createRowTypeSGDHEADEND() {
		return new RowTypeSGDHEADEND();
	}

	/**
	 * Create an instance of {@link ProgramGuide }
	 * 
	 */
	public ProgramGuide createProgramGuide() {
		return new ProgramGuide();
	}

	/**
	 * Create an instance of {@link ComponentAttribute }
	 * 
	 */
	public ComponentAttribute createComponentAttribute() {
		return new ComponentAttribute();
	}

	/**
	 * Create an instance of {@link TableTypeSGDSTATION }
	 * 
	 */
	public TableTypeSGDSTATION createTableTypeSGDSTATION() {
		return new TableTypeSGDSTATION();
	}

	/**
	 * Create an instance of {@link CREDITSNAMEROLEType }
	 * 
	 */
	public CREDITSNAMEROLEType createCREDITSNAMEROLEType() {
		return new CREDITSNAMEROLEType();
	}

	/**
	 * Create an instance of {@link AudioComponentType }
	 * 
	 */
	public AudioComponentType createAudioComponentType() {
		return new AudioComponentType();
	}

	/**
	 * Create an instance of {@link SchemaTypeSGD }
	 * 
	 */
	public SchemaTypeSGD createSchemaTypeSGD() {
		return new SchemaTypeSGD();
	}

	/**
	 * Create an instance of {@link RowTypeSGDPROGRAM }
	 * 
	 */
	public RowTypeSGDPROGRAM createRowTypeSGDPROGRAM() {
		return new RowTypeSGDPROGRAM();
	}

	/**
	 * Create an instance of {@link RowTypeSGDSCHEDULE }
	 * 
	 */
	public RowTypeSGDSCHEDULE createRowTypeSGDSCHEDULE() {
		return new RowTypeSGDSCHEDULE();
	}

	/**
	 * Create an instance of {@link EventIdType }
	 * 
	 */
	public EventIdType createEventIdType() {
		return new EventIdType();
	}

	/**
	 * Create an instance of {@link TableTypeSGDLINEUP }
	 * 
	 */
	public TableTypeSGDLINEUP createTableTypeSGDLINEUP() {
		return new TableTypeSGDLINEUP();
	}

	/**
	 * Create an instance of {@link CASTNAMEROLEType }
	 * 
	 */
	public CASTNAMEROLEType createCASTNAMEROLEType() {
		return new CASTNAMEROLEType();
	}

	/**
	 * Create an instance of {@link TableTypeSGDHEADEND }
	 * 
	 */
	public TableTypeSGDHEADEND createTableTypeSGDHEADEND() {
		return new TableTypeSGDHEADEND();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ProgramGuide }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "GuideData")
	public JAXBElement<ProgramGuide> createGuideData(ProgramGuide value) {
		// Wraps a ProgramGuide as the GuideData root element, since ProgramGuide carries no
		// XmlRootElement of its own; the null scope makes it a global element.
		return new JAXBElement<ProgramGuide>(_GuideData_QNAME, ProgramGuide.class, null, value);
	}

}
