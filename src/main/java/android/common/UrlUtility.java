/*
 * Joins URL parts and fills URL templates with encoded values.
 */
package android.common;

import android.common.log.Logger;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class UrlUtility
{
    public static String combine(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) { return null; }
        if (!url1.endsWith("/")) { url1 = url1 + "/"; }
        if (url2.startsWith("/")) { url2 = url2.substring(1); }
        return url1 + url2;
    }

    public static String format(final String url, Object... params) {
        String[] strings = new String[params.length];
        try {
            for(int i = 0; i < strings.length; i++)
            {
                // Each value is UTF-8 form-encoded before MessageFormat fills {0}, {1} and so on,
                // so a b becomes a+b.
                strings[i] =  URLEncoder.encode(params[i].toString(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("UrlUtility", "Unsupported encoding exception", e);
        }
        return MessageFormat.format(url, (Object[]) strings);
    }
}
