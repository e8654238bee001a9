/*
 * Holds a width-to-height ratio as a float and converts a width to a height, or a height to a
 * width, at that ratio. Casting to int truncates results toward zero.
 */
package roland.co.multitrkvideoseq;

import android.util.Size;

public class AspectRatio {

    float GetAspect()
    {
        return m_aspect;
    }

    void SetAspect(float aspect)
    {
        m_aspect = aspect;
    }

    float Set(float aspect)
    {
        return m_aspect = aspect;
    }

    float Set(int width, int height)
    {
        // Float division does not throw: a height of 0 gives infinity, or NaN if the width is also
        // 0.
        this.m_aspect = (float)width / (float)height;
        return this.m_aspect;
    }

    int CalcHeight(int width)
    {
        // With the ratio set from 800×400 (2.0), a width of 800 gives 400. The float quotient is
        // truncated, so a result just below a whole number drops by one.
        return (int)((float)width / m_aspect);
    }

    int CalcWidth(int height)
    {
        return (int)((float)height * m_aspect) ;
    }

    AspectRatio(AspectRatio other)
    {
        this.Set(other.GetAspect());
    }

    AspectRatio(int width, int height)
    {
        this.Set(width, height);
    }

    AspectRatio(Size size)
    {
        this.Set(size.getWidth(), size.getHeight());
    }

    float m_aspect;
}
