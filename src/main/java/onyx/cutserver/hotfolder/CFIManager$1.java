/*
 * An empty package-private class with no fields or methods.
 */
package onyx.cutserver.hotfolder;

class CFIManager$1
{
}
