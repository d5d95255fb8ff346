package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Core:ServiceCheckResponse. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceCheckResponseType")
public class ServiceCheckResponseType extends MsgResponseBaseType {
}
