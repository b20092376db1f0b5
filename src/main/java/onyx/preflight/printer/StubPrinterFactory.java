package onyx.preflight.printer;

import onyx.printer.impl.basic.BasicPrinterFactory;

/**
 * Printer factory of the preflight application. Preflight only reads the printers, media and
 * modes of the repository to lay out and print jobs; it never edits them, so the basic printer
 * objects serve it as they are.
 */
public class StubPrinterFactory extends BasicPrinterFactory
{
}
