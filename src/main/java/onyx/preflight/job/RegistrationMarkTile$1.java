/*
 * Empty package-private class with no members or behavior.
 */
package onyx.preflight.job;

class RegistrationMarkTile$1
{
}
