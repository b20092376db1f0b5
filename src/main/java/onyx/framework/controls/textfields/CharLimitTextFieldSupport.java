/*
 * Package-private class with no members; it declares no state or behavior.
 */
package onyx.framework.controls.textfields;

class CharLimitTextFieldSupport
{
}
