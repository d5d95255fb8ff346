package org.torvitro.schemas._130_4._2011.cis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_2._2008a.core.MsgResponseBaseType;

/** CIS CISListSupportedFeaturesResponse (status code and the id of the message answered); the sample CIS ports pass it through without reading its content. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CISListSupportedFeaturesResponseType")
public class CISListSupportedFeaturesResponseType extends MsgResponseBaseType {
}
