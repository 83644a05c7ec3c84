/*
 * Adjusts packed ARGB colors channel by channel. Each method masks out alpha in place, extracts
 * 8-bit red, green and blue, changes each channel through a helper that caps it at 255, and
 * reassembles the int. Alpha is never altered, and the cap keeps a channel from carrying into its
 * neighbour's bits.
 */
package com.pelsania.cronoapp.tools;

public class DrawHelper
{
    public static final int setBrightness(int initColor, float newBrightness)
    {
        int result = initColor;

        int a = (initColor & 0xff000000);
        int r = (initColor & 0x00ff0000) >> 16;
        int g = (initColor & 0x0000ff00) >> 8;
        int b = (initColor & 0x000000ff) >> 0;

        // Pure black has zero brightness and cannot be scaled, so it is treated as mid gray:
        // 0xFF000000 with newBrightness 0.5 gives factor 0.5/(128/255) ≈ 0.996, each channel 128 ×
        // 0.996 ≈ 127.5, truncated to 127, so the result is 0xFF7F7F7F.
        if (r == 0 && g == 0 && b == 0)
        {
            r = g = b = 128;
        }

        // Brightness is the channel mean on a 0..1 scale, so newBrightness is read on the same
        // scale; scaled channels are clamped only above 255.
        float actualBrightness = (float) (r + g + b) / 3.0f / 255.0f;
        if (actualBrightness != 0)
        {
            float factor = newBrightness / actualBrightness;

            r = multiplyComponent(r, factor);
            g = multiplyComponent(g, factor);
            b = multiplyComponent(b, factor);

            // Addition acts like OR here because a holds only bits 24–31 and each channel is at
            // most 255; a negative a from a high alpha still keeps the right bits.
            result = a + (r << 16) + (g << 8) + (b);
        }


        return result;
    }

    public static final int addColor(int cellColor, int addedColor)
    {
        int result = cellColor;

        int a = (cellColor & 0xff000000);
        int r = (cellColor & 0x00ff0000) >> 16;
        int g = (cellColor & 0x0000ff00) >> 8;
        int b = (cellColor & 0x000000ff) >> 0;

        // Alpha of addedColor is ignored; the result keeps cellColor's alpha.
        int ar = (addedColor & 0x00ff0000) >> 16;
        int ag = (addedColor & 0x0000ff00) >> 8;
        int ab = (addedColor & 0x000000ff) >> 0;

        r = addComponent(r, ar);
        g = addComponent(g, ag);
        b = addComponent(b, ab);

        result = a + (r << 16) + (g << 8) + (b);

        return result;
    }

    /**
     * Saturating add: 200 + 100 gives 255 instead of spilling into the next channel.
     */
    public static final int addComponent(int cellColor, int addedColor)
    {
        int result = cellColor + addedColor;
        if (result > 255) result = 255;

        return result;
    }

    public static final int multiplyColor(int initColor, float factor)
    {
        int result = initColor;

        int a = (initColor & 0xff000000);
        int r = (initColor & 0x00ff0000) >> 16;
        int g = (initColor & 0x0000ff00) >> 8;
        int b = (initColor & 0x000000ff) >> 0;

        r = multiplyComponent(r, factor);
        g = multiplyComponent(g, factor);
        b = multiplyComponent(b, factor);

        result = a + (r << 16) + (g << 8) + (b);

        return result;
    }

    /**
     * The cast truncates toward zero: 100 × 1.27 = 127.0 gives 127, and 3 × 0.5 gives 1.
     */
    private static final int multiplyComponent(int initColor, float factor)
    {
        int result = (int) ((float) initColor * factor);
        if (result > 255) result = 255;
        return result;
    }
}
