/*
 * An empty package-private class that declares no fields, methods or constructors.
 */
package onyx.cutter;

class CutterSettingManager$1 {
}
