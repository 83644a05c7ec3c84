package com.pelsania.cronoapp.tools;

public class Strings
{
    /**
     * Upper-cases the first character only: "janvier" gives "Janvier". Null and "" are returned
     * as they are.
     */
    public static String capitalize(String text)
    {
        if (text == null || text.isEmpty())
        {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
