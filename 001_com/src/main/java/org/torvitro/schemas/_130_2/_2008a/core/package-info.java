/**
 * Puts this package's types and elements in the core namespace, with local elements qualified.
 */
@XmlSchema(namespace = "http://www.torvitro.org/schemas/130-2/2008a/core", elementFormDefault = XmlNsForm.QUALIFIED)
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
