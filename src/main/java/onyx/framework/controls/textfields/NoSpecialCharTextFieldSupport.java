/*
 * Package-private class with no members, holding no state or behavior.
 */
package onyx.framework.controls.textfields;

class NoSpecialCharTextFieldSupport
{
}
