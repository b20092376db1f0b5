/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package onyx.cutserver;

class CutterFileList$1
{
}
