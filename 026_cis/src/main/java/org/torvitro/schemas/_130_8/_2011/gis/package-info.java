/**
 * Binds this package to the gis namespace and qualifies local elements too.
 */
@XmlSchema(namespace = "http://www.torvitro.org/schemas/130-8/2011/gis", elementFormDefault = XmlNsForm.QUALIFIED)
package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
