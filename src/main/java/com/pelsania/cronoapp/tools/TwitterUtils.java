/*
 * Builds a Twitter search URL whose query ORs the event text with each hashtag. For event "Expo"
 * and hashtags ["a","b"] the raw query is "Expo OR #a OR #b", encoded as
 * "Expo%20OR%20%23a%20OR%20%23b".
 */
package com.pelsania.cronoapp.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class TwitterUtils
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String buildSearchURL(String event, List<String> hashtags)
    {
        StringBuilder result = new StringBuilder();

        String searchQuery = getSearchQuery(event, hashtags);
        result.append("https://twitter.com/search?q=");
        result.append(searchQuery);
        return result.toString();
    }

    public static String getSearchQuery(String event, List<String> hashtags)
    {
        String result = null;

        StringBuilder keywords = new StringBuilder(200);
        if (event != null) keywords.append(event);
        if (hashtags != null)
        {
            for (String hashtag : hashtags)
            {
                // The separator goes in only when something already precedes, so a null event
                // gives "#a OR #b" with no leading OR.
                if (keywords.length() > 0) keywords.append(" OR ");
                keywords.append('#');
                keywords.append(hashtag);
            }
        }
        try
        {
            // URLEncoder writes spaces as '+', which is rewritten to %20; a literal '+' in the
            // input is already %2B and is left alone.
            result = URLEncoder.encode(keywords.toString(), "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            // In this case result stays null.
            e.printStackTrace();
        }

        return result;
    }
}
