/*
 * Linked-list node pairing a media name with its ZCC match name.
 */
package onyx.cutters.languages.zcc;

public class ZCCMediaInfo
{
    public String mediaName;    
    public String ZCCModeName;    
    public ZCCMediaInfo next;
}
