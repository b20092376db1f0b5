/*
 * Declares an empty package-private class with no fields or methods.
 */
package onyx.mediamanager.controls;

class StatusDisplayDialog$1 {}
