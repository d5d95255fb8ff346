/*
 * Registers the export package's XML-bound classes with JAXB and supplies a no-argument factory
 * method for each one. Every method returns a new, empty instance, and the methods share no state.
 * A JAXBContext built on this registry learns the element and type mappings through these methods.
 * The single element declaration, createGuideData, wraps a ProgramGuide as a global GuideData
 * element in no namespace, so a guide can be marshalled as a JAXBElement as well as through its
 * own root-element annotation.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _GuideData_QNAME = new QName("", "GuideData");

    /**
     * JAXB creates the registry reflectively, so this public no-argument constructor has to
     * remain.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method only calls the bound type's constructor, and callers fill the fields
     * afterwards.
     */
    public ProgramGuide createProgramGuide() {
        return new ProgramGuide();
    }

    public CASTNAMEROLEType createCASTNAMEROLEType() {
        return new CASTNAMEROLEType();
    }

    public ComponentAttribute createComponentAttribute() {
        return new ComponentAttribute();
    }

    public UserData createUserData() {
        return new UserData();
    }

    public RowTypeSGDSTATION createRowTypeSGDSTATION() {
        return new RowTypeSGDSTATION();
    }

    public RowTypeSGDPROGRAM createRowTypeSGDPROGRAM() {
        return new RowTypeSGDPROGRAM();
    }

    /** The programme list of an enhanced ETV file (EnhancementProgramLoader), known to the package's context through here. */
    public ProgramList createProgramList() {
        return new ProgramList();
    }

    public AudioComponentType createAudioComponentType() {
        return new AudioComponentType();
    }

    public SchemaTypeSGD createSchemaTypeSGD() {
        return new SchemaTypeSGD();
    }

    public RowTypeSGDLINEUP createRowTypeSGDLINEUP() {
        return new RowTypeSGDLINEUP();
    }

    public TableTypeSGDMEDIA createTableTypeSGDMEDIA() {
        return new TableTypeSGDMEDIA();
    }

    public TableTypeSGDLINEUP createTableTypeSGDLINEUP() {
        return new TableTypeSGDLINEUP();
    }

    public TableTypeSGDHEADEND createTableTypeSGDHEADEND() {
        return new TableTypeSGDHEADEND();
    }

    public RatingType createRatingType() {
        return new RatingType();
    }

    public GenericType createGenericType() {
        return new GenericType();
    }

    public SubtitleComponentType createSubtitleComponentType() {
        return new SubtitleComponentType();
    }

    public SeriesInformation createSeriesInformation() {
        return new SeriesInformation();
    }

    public TableTypeSGDSCHEDULE createTableTypeSGDSCHEDULE() {
        return new TableTypeSGDSCHEDULE();
    }

    public EventIdType createEventIdType() {
        return new EventIdType();
    }

    public SeriesAttributeType createSeriesAttributeType() {
        return new SeriesAttributeType();
    }

    public RowTypeSGDSCHEDULE createRowTypeSGDSCHEDULE() {
        return new RowTypeSGDSCHEDULE();
    }

    public CREDITSNAMEROLEType createCREDITSNAMEROLEType() {
        return new CREDITSNAMEROLEType();
    }

    public TableTypeSGDPROGRAM createTableTypeSGDPROGRAM() {
        return new TableTypeSGDPROGRAM();
    }

    public TableTypeSGDSTATION createTableTypeSGDSTATION() {
        return new TableTypeSGDSTATION();
    }

    public RowTypeSGDHEADEND createRowTypeSGDHEADEND() {
        return new RowTypeSGDHEADEND();
    }

    public RowTypeSGDMEDIA createRowTypeSGDMEDIA() {
        return new RowTypeSGDMEDIA();
    }

    public RowTypeSGDGENERICENTRY createRowTypeSGDGENERICENTRY() {
        return new RowTypeSGDGENERICENTRY();
    }

    public RowTypeSGDENTRYTRANSLATION createRowTypeSGDENTRYTRANSLATION() {
        return new RowTypeSGDENTRYTRANSLATION();
    }

    public RowTypeSGDSeriesSeason createRowTypeSGDSeriesSeason() {
        return new RowTypeSGDSeriesSeason();
    }

    @XmlElementDecl(namespace = "", name = "GuideData")
    public JAXBElement<ProgramGuide> createGuideData(ProgramGuide value) {
        // The null scope argument makes this a globally scoped element, and ProgramGuide.class is
        // the declared type used when the value is marshalled.
        return new JAXBElement<ProgramGuide>(_GuideData_QNAME, ProgramGuide.class, null, value);
    }

}
