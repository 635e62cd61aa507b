/*
 * Holds the language codes the formatters compare against, plus one shared, reassignable instance
 * of each formatter, all defaulting to Simplified Chinese.
 */
package android.common.time;

public class RelativeTimeFormat
{
    /**
     * The formatters test only for this value; any other code, ENGLISH included, selects English
     * strings.
     */
    public static final int SIMPLIFIED_CHINESE = 2052;
    public static final int ENGLISH = 1033;

    public static MagazineRelativeTimeFormat magazineIRelativeTimeFormat = new MagazineRelativeTimeFormat(SIMPLIFIED_CHINESE);
    public static NewsRelativeTimeFormat newsIRelativeTimeFormat = new NewsRelativeTimeFormat(SIMPLIFIED_CHINESE);
    public static SocialRelativeTimeFormat socialIRelativeTimeFormat = new SocialRelativeTimeFormat(SIMPLIFIED_CHINESE);
    public static ChatRelativeTimeFormat chatIRelativeTimeFormat = new ChatRelativeTimeFormat(SIMPLIFIED_CHINESE);
}
