package onyx.core.source.colormanagement;

/**
 * The kinds of colour profile, each kept in its own subfolder of the profiles folder.
 */
enum ProfileType
{
	PROFILE_RGB, PROFILE_CMYK, PROFILE_CUSTOM
}
