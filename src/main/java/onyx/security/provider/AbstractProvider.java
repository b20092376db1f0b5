package onyx.security.provider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.IProvider;

/**
 * Base of the providers written in Java: keeps the licence errors in the order they happened.
 */
public abstract class AbstractProvider implements IProvider
{
	protected final List<LicenseError> errors = Collections.synchronizedList(new LinkedList<LicenseError>());

	/**
	 * @return the latest error, LICENSE_ERR_SUCCESS while none happened
	 */
	public LicenseError getLastLicenseError()
	{
		synchronized (errors)
		{
			if (errors.isEmpty())
			{
				return LicenseError.LICENSE_ERR_SUCCESS;
			}
			return errors.get(errors.size() - 1);
		}
	}
}
