package onyx.preflight.job;

/**
 * Used only as a monitor object for synchronized blocks.
 */
class RegistrationMarkTile$RegistrationChangeLock
{
}
