/**
 * Every element of these job types, local ones included, is qualified in the job types namespace.
 */
@XmlSchema(namespace = "urn:Solrafen:XML:JobNET:2006/01:Types", elementFormDefault = XmlNsForm.QUALIFIED)
package solrafen.xml.jobnet._2006._01.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
