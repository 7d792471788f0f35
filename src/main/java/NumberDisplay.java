/*
 * Draws an integer with glyphs cut from one sheet image: glyph i sits at offset height*i, and
 * index 10 is the sign glyph when useSignGlyph is on. Setters recompute the digit count and glyph
 * height only when their input changes. drawDigits lays the digits from the rightmost slot
 * leftward and sets needsRedraw instead of drawing when hidden or off screen.
 */
import javax.microedition.lcdui.Graphics;

public final class NumberDisplay {
    private GameScreen sheet;
    private boolean negative;
    private boolean hasSignGlyph;
    private byte minDigits;
    public short height;
    private byte spacing;
    public int value;
    private int originX;
    public int originY;
    public boolean visible;
    private byte digitCount;
    private byte leadingZeros;
    public boolean needsRedraw;
    private static Rect tmpRect = new Rect();

    public NumberDisplay() {
        String valText = String.valueOf(value);
    }

    public final void setPosition(int newX, int newY) {
        originX = newX;
        // The stored top edge is 10 pixels above the given y.
        originY = newY - 10;
    }

    public final void draw(Graphics g) {
        drawDigits(g, 0);
    }

    public final void drawDigits(Graphics g, int vertOffset) {
        try {
            if (!visible) {
                needsRedraw = true;
                return;
            }
            tmpRect.x = originX;
            tmpRect.y = originY;
            tmpRect.w = getTotalWidth();
            tmpRect.h = height;
            // Zero-sized or off-screen numbers are not drawn but flagged for a later redraw.
            if (tmpRect.w == 0 || tmpRect.h == 0
                    || !tmpRect.intersects(GameScreen.fullScreen)) {
                needsRedraw = true;
                return;
            }
            int stepX = sheet.getWidth2();
            int remaining = value;
            byte totalDigits = digitCount;
            // Count of slots that take real digits; the remaining slots are padding zeros.
            byte effectiveDigits = (byte) (digitCount - leadingZeros);
            int writeX = originX;
            // The sign flag is kept apart from value. The sign glyph takes the first slot,
            // advances by one glyph width without spacing, and reduces the digit slots by one.
            if (negative) {
                sheet.drawRegion(g, height * 10, stepX, height, writeX,
                        originY);
                writeX += stepX;
                totalDigits--;
            }
            // Starts at the rightmost slot, because value%10 gives the lowest digit first.
            int cursorX = writeX + (totalDigits - 1) * (stepX + spacing);
            for (int pos = 0; pos < totalDigits; pos++) {
                int digit;
                // Example: value 42 with minDigits 5 gives digitCount 5 and leadingZeros 3, so the
                // slots draw 2, 4, then 0, 0, 0.
                if (pos > effectiveDigits)
                    digit = 0;
                else {
                    digit = remaining % 10;
                    remaining /= 10;
                }
                sheet.drawRegion(g, height * digit, stepX, height,
                        cursorX, originY);
                cursorX -= stepX + spacing;
            }
        } catch (Exception e) {
            return;
        }
    }

    public final void setImage(GameScreen newSheet) {
        if (sheet != newSheet) {
            sheet = newSheet;
            updateDigitHeight();
        }
    }

    public final void useSignGlyph() {
        if (!hasSignGlyph) {
            hasSignGlyph = true;
            updateDigitHeight();
        }
    }

    public final void setMinDigits(byte newMinDigits) {
        if (minDigits != newMinDigits) {
            minDigits = newMinDigits;
            updateDigitCount();
        }
    }

    public final void setValue(int newVal) {
        if (value != newVal) {
            value = newVal;
            String valText = String.valueOf(value);
            updateDigitCount();
        }
    }

    public final void setNegative() {
        if (!negative) {
            negative = true;
            updateDigitCount();
        }
    }

    /**
     * Spacing -1 makes neighbouring glyphs overlap by one pixel.
     */
    public final void resetSpacing() {
        if (spacing != -1)
            spacing = -1;
    }

    /**
     * Example: 3 digits 8 pixels wide with spacing -1 give 3*8 + 2*(-1) = 22. Without a sheet the
     * width is 0, which also stops drawing.
     */
    public final short getTotalWidth() {
        if (sheet != null)
            return (short) (digitCount * sheet.getWidth2() + (digitCount - 1)
                    * spacing);
        return 0;
    }

    /**
     * Counts decimal digits by repeated division, so 0 still counts as one digit. A sign adds a
     * slot, and a larger minDigits pads with leading zeros.
     */
    private void updateDigitCount() {
        digitCount = 1;
        int v = value;
        while ((v /= 10) != 0)
            digitCount++;
        if (negative)
            digitCount++;
        if (minDigits > digitCount) {
            leadingZeros = (byte) (minDigits - digitCount);
            digitCount = minDigits;
        } else
            leadingZeros = 0;
    }

    private void updateDigitHeight() {
        if (sheet == null) {
            height = 0;
            return;
        }
        // Sheet height split into 10 digit glyphs, or 11 when the sign glyph is included.
        height = (short) (sheet.getHeight2() / (hasSignGlyph ? 11 : 10));
    }
}
