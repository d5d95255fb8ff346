/*
 * Stand-in for the portal platform's licence manager bean (cms/LicenseManager/local), which the
 * JBoss installation held and this project does not. No licence is installed here, so every
 * question about the licence is refused.
 */
package stubs.jboss;

import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;

@Stateless(name = "LicenseManager")
@Local(ILicenseManager.class)
public class NeptuneLicenseManager implements ILicenseManager {

    private static final Logger LOG = Logger.getLogger(NeptuneLicenseManager.class);

    @Override
    public Properties getProperties() throws InvalidLicenseException {
        throw refused("all properties");
    }

    @Override
    public String getProperty(String key) throws InvalidLicenseException {
        throw refused(key);
    }

    private InvalidLicenseException refused(String what) {
        LOG.info("Licence asked for " + what + ": not licensed (no licence is installed)");
        return new InvalidLicenseException("Not licensed: no licence is installed");
    }
}
