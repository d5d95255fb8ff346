package org.torvitro.schemas._130_4._2011.cis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_2._2008a.core.MsgBaseType;

/** CIS CISDeregistrationNotification (a message to the other side); the sample CIS ports pass it through without reading its content. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CISDeregistrationNotificationType")
public class CISDeregistrationNotificationType extends MsgBaseType {
}
