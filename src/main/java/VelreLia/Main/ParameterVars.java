/*
 * Groups the settings of one display parameter as plain package-private fields. These cover
 * placement on pages and the map, size and click position, fonts, styles, gauge scale and ticks,
 * colours held as long values, texts, and glyph bitmaps. It implements Serializable and declares
 * no methods.
 */
package VelreLia.Main;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ParameterVars implements Serializable {

    int BottomBelowMap, LeftRightMap, RightRightMap, Action1, Action2,
            TopBelowMap, OnMap, PageNo, SubPageNo, GotoSubPageNo, MapNumber, ButtonStyle, DisplayUnits, DrawStyle,
            BorderRadius, x, y, xTitley, xClick, yClick, w, h, ParStyle, ParFontSize, ParBackStyle, TitleBackStyle, TitleFontSize,
            GaugeFontSize, GaugeDecimals, GaugeMinorTicks, GaugeMajorTicks, GaugeBorderWidth, BorderWidth, GlyphStyle;
    long OriginalParBackColor, ParForeColor, ParBackColor, TitleBackColor, ActiveTitleBackColor,
            TitleForeColor, BorderColor, GaugeTickColor, GaugeTextColor, GaugeColor,
            GaugeNeedleColor, GaugePinColor, GaugeBorderColor;
    String Type, Code, Justification, Decimals,
            TitleText, GaugeText, GaugeMin, GaugeMax, Unit1;
    boolean MapActive, ButtonCanBeActive;
    Bitmap StdGlyph, bmp;
    String StdGlyphCode;
}
