package onyx.core.windows;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The spooler printer the preflight program installs at its start: without the spooler library
 * (any machine but Windows) the helpers answer false, so the program skips the step.
 */
class VirtualPrinterTest
{
	@Test
	void withoutTheSpoolerLibraryNoPrinterIsInstalled()
	{
		assertFalse(VirtualPrinter.isLoaded());
		// the step preflight takes at its start
		assertFalse(VirtualPrinter.doVPrinters());
		assertFalse(VirtualPrinter.doesPrinterExist(null, "Preflight"));
		assertFalse(VirtualPrinter.installPrinter(null, "Preflight"));
		assertFalse(VirtualPrinter.uninstallPrinter(null, "Preflight"));
	}
}
