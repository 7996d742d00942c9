package candle.kjr.swing;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

/**
 * <code>AugmentedObject</code> holds the glyphs that augment the icon of an object: the pair's
 * <code>second</code> is the <code>Array</code> of the glyphs in the order they were added
 * (<code>first</code> is left for the object augmented).
 **/

public class AugmentedObject extends Pair
{
    public AugmentedObject()
    {
        super(null, new Array());
    }

    public void addGlyph(AugmentedImageIcon.Glyph glyph)
    {
        ((Array) second).add(glyph);
    }

    public AugmentedImageIcon.Glyph glyphAt(int index)
    {
        return (AugmentedImageIcon.Glyph) ((Array) second).at(index);
    }

    /** The number of glyphs. */
    public int entries()
    {
        return ((Array) second).size();
    }
}
