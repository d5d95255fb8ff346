package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Core:ServiceStatusNotification. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceStatusNotificationType")
public class ServiceStatusNotificationType extends MsgBaseType {
}
