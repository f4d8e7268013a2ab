/*
 * Supplies a radial-gradient shader for ShapeDrawable, as used by the rounded button drawables in
 * NetGroup.
 */
package mist.android.tfnav;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/*
this represents a radial shader:
May be taken as an illustration for other shaders
*/
public class SFRound extends ShapeDrawable.ShaderFactory {
    public int color = Color.YELLOW;
    public int bg = Color.DKGRAY;
    public int mode = 0;
    public float frac = 0.25f;
    public float [] stops = {0,0.5F,1};
    public int[] cc= null;
    public SFRound(int color) {
        this.color = color;
    }

    public SFRound() {

    }

    /**
     * Returns null for empty sizes. The color stops are built once, on the first resize, from
     * mode: white, color, bg for mode 0, or color, bg for mode 1. Later changes to color or mode
     * do not take effect. The center is shifted right by frac of the width and up by frac of the
     * height. Example for 200x80: dx = 50, dy = 20, center (150, 20), r = sqrt(150² + 60²) = 161,
     * which reaches the bottom-left corner.
     */
    @Override
    public Shader resize(int width, int height) {
        if (width <= 0 || height <= 0) {

            return null;
        }

        if (cc == null) {
            if (mode == 0) {
                stops = new float[]{0,0.5F,1};
                cc = new int[]{Color.WHITE,color,bg};
            } else if (mode == 1) {
                stops = new float[]{0,1};
                cc = new int[]{color,bg};
            }
        }
        int dx = (int)(width*frac);
        int dy = (int)(height*frac);

        int cx = dx + width/2;
        int cy = height/2;

        int r = (int)(Math.sqrt( Math.pow(cx,2) + Math.pow(cy+dy,2)));
        return new RadialGradient(cx,cy-dy,r, cc, stops, Shader.TileMode.MIRROR);
    }
}
