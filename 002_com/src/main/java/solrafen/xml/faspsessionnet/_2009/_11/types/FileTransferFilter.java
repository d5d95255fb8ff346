package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Selects the file transfers of the given job ids. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileTransferFilter", propOrder = {})
public class FileTransferFilter extends SessionFilter {
}
