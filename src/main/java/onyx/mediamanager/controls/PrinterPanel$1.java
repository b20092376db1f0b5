/*
 * Declares an empty package-private class with no members.
 */
package onyx.mediamanager.controls;

class PrinterPanel$1
{
}
