package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** GIS BasicQueryResultAbstract, the head of the per-data-model query results. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicQueryResultAbstractType")
public abstract class BasicQueryResultAbstractType {
}
