package onyx.cutters.languages.zcc;

/**
 * Singly linked list node chained through next.
 */
class MediaInfo
{
	public String mediaName;
	public String ZCCModeName;
	public MediaInfo next;
}
