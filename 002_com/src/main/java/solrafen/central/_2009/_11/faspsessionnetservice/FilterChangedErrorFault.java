/*
 * Checked exception carrying the detail element of the service's FilterChangedErrorFault SOAP
 * fault: the constructors store the element, getFaultInfo exposes it, and the static getFaultName
 * gives the fault's QName in the service namespace, which XFire's FaultInfoException handling uses
 * to map the fault to and from this class.
 */
package solrafen.central._2009._11.faspsessionnetservice;

import solrafen.xml.faspsessionnet._2009._11.types.FilterChangedErrorFaultElement;

import javax.xml.namespace.QName;

import org.codehaus.xfire.fault.FaultInfoException;

public class FilterChangedErrorFault
    extends FaultInfoException
{

    /**
     * May be null, since neither constructor checks it.
     */
    private FilterChangedErrorFaultElement faultInfo;

    public FilterChangedErrorFault(String message, FilterChangedErrorFaultElement faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public FilterChangedErrorFault(String message, FilterChangedErrorFaultElement faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public FilterChangedErrorFaultElement getFaultInfo() {
        return faultInfo;
    }

    public static QName getFaultName() {
        return new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FilterChangedErrorFault");
    }

}
