/*
 * Linked-list node for a media group: name, media list, tail cursor.
 */
package onyx.cutters.languages.zcc;

public class ZCCMediaGroupInfo
{
    public String mediaGroupName;    
    public ZCCMediaInfo Media;
    ZCCMediaInfo currentMedia;
    public ZCCMediaGroupInfo next;   
}
