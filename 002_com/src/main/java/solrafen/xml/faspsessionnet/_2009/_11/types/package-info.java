/**
 * Every element of these types, local ones included, is namespace-qualified in the types
 * namespace.
 */
@XmlSchema(namespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types", elementFormDefault = XmlNsForm.QUALIFIED)
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
