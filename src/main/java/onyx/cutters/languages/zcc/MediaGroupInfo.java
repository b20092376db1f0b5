package onyx.cutters.languages.zcc;

/**
 * Singly linked list node: next chains groups, Media heads this group's media list and
 * currentMedia is its tail during building.
 */
class MediaGroupInfo
{
	public String mediaGroupName;
	public MediaInfo Media;
	MediaInfo currentMedia;
	public MediaGroupInfo next;	
}
