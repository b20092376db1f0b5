/*
 * Marker type that lets file entries and the label entry share one combo box.
 */
package onyx.mediamanager.steps;

interface FileComboEntry {
}
