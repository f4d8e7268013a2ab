/*
 * Builds a row of navigation buttons from a list of NetBut entries and adds them as Android
 * Buttons to LinearLayouts. NetMan registers the group, sets root and resolves button targets to
 * other groups by name. Each button is styled by the group it leads to: makeButton lazily creates
 * drawables, picks text colors and hands itself to NetBut.makeButton2 as the DrawableProvider,
 * whose getDrawables chooses a shape set by buttonType. When upGroup is set, show(groups,
 * currentSelection) also adds a back button in groups[1]. owner and currentSelection link the
 * group to the listGroup that shows it, and language changes reach every button and the title.
 */
package mist.android.tfnav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mist.android.tflib1.TFParams;

/*
the group is a drawing way to present a navigation menu.
*/

public class NetGroup implements NetBut.DrawableProvider {

    final int Padding = 8;
    public String Name = null;
    private NetBut back = null;
    public boolean fragGroup = false;
    public ArrayList<NetBut>NetButs = new ArrayList<NetBut>();
    /**
     * Row 0 holds the base color factors that getButColor scales and that TFFrag uses for its
     * title background, row 1 is written only by setButColors, and row 2 is marked as the down
     * state.
     */
    public float [][] butColors = {{1,1,1},{1,1,1},{1.2f,1.2f,1.2f}};    /* behavior of the  background colors 2: down state */
    /**
     * Passed to NetBut.makeButton2. makeButton swaps in textColorsSel when buttonType is
     * buttonTypeDiamond.
     */
    int [] textColors = {Color.YELLOW,Color.BLUE, Color.LTGRAY};
    int[] textColorsSel = {Color.BLUE, Color.YELLOW, Color.LTGRAY};
    
    /**
     * Filled on the first makeButton call by makeGroupDrawables. Nothing in this class resets it
     * to null afterwards.
     */
    protected Drawable[] butDrawables =  null;
    /**
     * Target of the back button in show(groups, currentSelection). It is set through setUpGroup,
     * which may skip one level.
     */
    public NetGroup upGroup =null;
    /**
     * Set by NetMan.addNetGroup. show(groups, currentSelection) dereferences it to resolve button
     * targets, so the group must be registered first.
     */
    public NetMan root =null;
    public listGroup owner = null;
    /**
     * Set by TFFrag.getGroup to the listGroup that currently shows this group. NetMan.show routes
     * through it when it is non-null.
     */
    public listGroup currentSelection = null;
    /**
     * When true, every button made by either show method is tagged with this group's Name.
     */
    public boolean isParent = true;
    public static int buttonTypeRadial = 0;
    public static int buttonTypeDiamond = 1;
    public static int buttonTypeMist = 2;
    public static int buttonTypeDiamondX = 3;
    
    public int buttonType = buttonTypeMist;
    
    
    public boolean addNetBut(NetBut but) {
        NetButs.add(but);
        return true;
    }
    
    /**
     * View IDs start at 1001, or at 1002 when a back button takes 1001. Example with upGroup set:
     * the back button gets 1000+0+1 = 1001 and butViewId becomes 1, so the first list button gets
     * ID 1002 and a left margin of 0 instead of 1. currentSelection must be non-null because
     * equals is called on it, and groups[1] must have a LinearLayout as its first child whenever
     * upGroup is set.
     */
    public void show(ViewGroup[] groups, final String currentSelection) {
        int butViewId =0;

        int startNo=1000;
        LinearLayout group = (LinearLayout) groups[0];
// add "home" button
        if (upGroup != null) {
            // The anonymous NetBut overrides useButDrawables so that it calls makeDrawables with
            // pink, red and white mist colors and returns true.
            back = new NetBut() {
                public boolean useButDrawables() {
                    int[] colors = {Color.rgb(255, 192, 192),
                            Color.RED, Color.WHITE};
                    makeDrawables(drawableTypeMist, colors);
                    return true;
                }
            };
            back.Name = upGroup.Name;

            // Fragment groups are addressed through fragmentName and ordinary groups through
            // Action, which matches how the loop below reads the target name.
            if (!upGroup.isFragment()) {
                back.Action = upGroup.Name;
            } else {
                back.fragmentName = upGroup.Name;
            }
            back.labelID = NetMan.getHomeButLabelID();
            // The back button is built by upGroup's makeButton, so it takes the colors of the
            // group it returns to.
            Button button = upGroup.makeButton(back);
            button.setPadding(Padding, 0, Padding, 0);
            // Weight 0 keeps the home button out of weight sharing.
            LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
            butParams.setMargins(1, 1, 1, 1);
            startNo += butViewId;
            startNo++;
            button.setId(startNo);
            butViewId++;
            ((LinearLayout)groups[1].getChildAt(0)).addView(button, butParams);
        }

        for (NetBut but : NetButs) {
            if (but.ignore) {
                continue;
            }
            // The target is Action, or fragmentName when Action is null. The entry that names the
            // current selection is skipped, so the row never offers the screen already shown.
            String NetName = but.Action;
            if (NetName == null) {
                NetName = but.fragmentName;
            }
            if (currentSelection.equals(NetName)) {
                continue;
            }
            // If the target is a registered group, that group styles the button so it matches the
            // group it opens. Otherwise this group styles it.
            NetGroup targGroup = root.getNetGroup(NetName);
            Button button  = null;
            if (targGroup != null) {
                button = targGroup.makeButton(but);
            } else
                button = makeButton(but);
            if (isParent) {
                button.setTag(Name);
            }
            button.setPadding(Padding,0,Padding,0);
            // Buttons share the row width in proportion to their text length, and an empty label
            // counts as 5. Example: labels of length 4 and 8 get weights 4 and 8, so the second
            // takes two thirds of the width.
            int l = but.getTextLength();
            if (l == 0) {
                l = 5;
            }
            LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,l);
            int left = 0;
            if (butViewId == 0) {
                left = 1;
            }
            butParams.setMargins(left,1,1,1);
            startNo++;
            button.setId(startNo);
            butViewId++;
            try {
                // A view that still has a parent makes addView throw IllegalStateException, so a
                // button reused from an earlier layout is detached first.
                if (button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                group.addView(button, butParams);
            } catch(Throwable m) {
                m.getMessage().length();        /* for debug */
            }
            }

        }

    /**
     * Simpler variant used for the item's own button bar. There is no back button and no selection
     * is skipped, every button uses this group's styling, and IDs count up from 2001.
     */
    public void show(ViewGroup[] groups) {
        int startNo=2000;
        int butViewId =0;
        LinearLayout group = (LinearLayout) groups[0];
        for (NetBut but : NetButs) {
            if (but.ignore) {
                continue;
            }
            Button button  = makeButton(but);
            if (isParent) {
                button.setTag(Name);
            }
            button.setPadding(Padding,0,Padding,0);
            int l = but.getTextLength();
            if (l == 0) {
                l = 5;
            }
            LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,l);
            int left = 0;
            if (butViewId == 0) {
                left = 1;
            }
            butParams.setMargins(left,1,1,1);

            startNo++;
            button.setId(startNo);
            butViewId++;

            try {
                if (button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                group.addView(button, butParams);
            } catch(Throwable m) {
                m.getMessage().length();        /* for debug */
            }
        }

    }

    /**
     * Ensures the group drawables exist before the NetBut asks this provider for drawables through
     * makeButton2.
     */
    Button makeButton(NetBut but) {
        if (butDrawables == null) {
            makeGroupDrawables();
        }
        int[] color;
        if (buttonType == buttonTypeDiamond) {
            color = textColorsSel;
        } else
            color = textColors;

        return but.makeButton2(color, this);
    }

    /**
     * Builds three rounded rectangles with a 20-pixel radius on all eight corner radii (an x and a
     * y radius for each corner). Each has an SFRound radial shader in the base color, red and
     * white, in that order.
     */
    public boolean makeGroupDrawables() {
        butDrawables = new Drawable[3];
        float r = 20;
        int iStart = 0;
        int col = getButColor();
        int colors[] = {col, Color.RED, Color.WHITE};
        float[] radius = { r, r, r,  r, r, r, r,  r };

        for (int ii = iStart; ii < 3; ii++) {
            RoundRectShape sh =   new RoundRectShape(radius, null, null);
            ShapeDrawable shd = new ShapeDrawable(sh);
            SFRound sfr = new SFRound(colors[ii]);
            shd.setShaderFactory(sfr);
            butDrawables[ii - iStart] = shd;
        }
        return true;
    }

    /**
     * Scales row 0 so that its largest factor maps to 255. Example: {0.5, 1, 0.25} gives f = 255
     * and rgb(127, 255, 63), while the default {1, 1, 1} gives white. The maximum starts at 0, so
     * negative factors are never taken as the maximum.
     */
    public int getButColor() {
        float m = 0;
        for (int ii =0; ii < 3; ii++) {
            float mm = butColors[0][ii];
            if (mm > m) {
                m = mm;
            }
        }
        float f = 255/ m;
        int red = (int)(butColors[0][0]*f);
        int green  = (int)(butColors[0][1]*f);
        int blue  = (int)(butColors[0][2]*f);
        return Color.rgb(red,green,blue);
    }

    /**
     * Sets the owner on the group and on every button, so clicks from any button reach the same
     * listGroup.
     */
    public void setContext(listGroup main) {
        this.owner =  main;
        for (NetBut but : NetButs) {
            but.parent = owner;
        }
    }

    /**
     * Only rows 0 and 1 are overwritten. Row 2 keeps its value.
     */
    public void setButColors(float r0, float g0, float b0, float r1, float g1, float b1) {
        butColors[0][0] = r0;
        butColors[0][1] = g0;
        butColors[0][2] = b0;
        butColors[1][0] = r1;
        butColors[1][1] = g1;
        butColors[1][2] = b1;
    }

    @Override
    public Drawable[] getDrawables() {
        Drawable[] drawables;
        if (buttonType == buttonTypeMist) {
            int [] colors = {getButColor(), Color.RED, Color.WHITE};
            drawables = new Drawable[3];
            for (int ii = 0; ii < 3; ii++) {
                MistShape sh = new MistShape();
                sh.mainColor = colors[ii];
                if (TFParams.isSmallScreen()) {
                    sh.lh = 6;
                    sh.lw = 6;
                }
                ShapeDrawable shd = new ShapeDrawable(sh);
                drawables[ii] = shd;
            }
        } else if (buttonType == buttonTypeRadial) {
            drawables = new Drawable[3];
            int col = getButColor();
            int colors[] = {col, Color.RED, Color.WHITE};
            float r = 20;
            float[] radius = {r, r, r, r, r, r, r, r};

            for (int ii = 0; ii < 3; ii++) {
                RoundRectShape sh = new RoundRectShape(radius, null, null);
                ShapeDrawable shd = new ShapeDrawable(sh);
                SFRound sfr = new SFRound(colors[ii]);
                shd.setShaderFactory(sfr);
                drawables[ii] = shd;
            }
        } else if (buttonType == buttonTypeDiamondX) {
            int[] colors = {Color.YELLOW, Color.RED, Color.WHITE};
            drawables = NetBut.makeDrawableArray(NetBut.drawableTypeDiamond, colors);

        } else
            if (buttonType == buttonTypeDiamond) {
            drawables = new Drawable[3];
            int[] colors = {Color.GRAY, Color.RED, Color.WHITE};
            for (int ii = 0; ii < colors.length; ii++) {
                MistShape sh = new MistShape();
                sh.mainColor = colors[ii];
                if (TFParams.isSmallScreen()) {
                    sh.lh = 6;
                    sh.lw = 6;
                }

                sh.frameColor = Color.RED;
                ShapeDrawable shd = new ShapeDrawable(sh);
                drawables[ii] = shd;
            }
        } else
            drawables = null;
        return drawables;
    }


    /**
     * Ignores the group itself as its own parent. If up has a parent of its own, that grandparent
     * becomes the back target, one level only. Example: A.setUpGroup(B) with B.upGroup = C sets
     * A.upGroup to C. Passing null clears the back button.
     */
    public void setUpGroup(NetGroup up) {
        if (up == null || this != up) {
            if (up != null && up.upGroup != null) {
                up = up.upGroup;        /* up's up will be title designation */
            }
            upGroup = up;
        }
    }

    public boolean isFragment() {
        return fragGroup;
    }


    public String getCurrentFragName() {
        if (currentSelection == null) {
            return null;
        }
        return currentSelection.getFragName();
    }

    /**
     * Returns the fragmentName of the first button that has one, or null if no button has one.
     */
    public String getDefaultFragName() {
        String ret = null;
        for (NetBut but : NetButs) {
            ret = but.fragmentName;
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * The back button is refreshed as well, because it is not held in NetButs.
     */
    public void languageChange() {
        for (NetBut but : NetButs) {
            but.languageChange();
        }
        if (back != null) {
            back.languageChange();
        }
        if (currentSelection != null) {
            currentSelection.setTitle();
        }
    }

    /**
     * Callback contract between a shown screen and the navigation groups. Its fields netMan,
     * mainFlags and useKey are implicitly static and final, so every implementer shares one NetMan
     * registry and one flags Bundle.
     */
    public interface listGroup {
        NetGroup getGroup(boolean fragPart);
        String getSelGroupName();
        String getFragName();
        boolean doAction(String group_name, String fragName,NetBut but);     /* important stuff happen here. fragName may be empty */
        boolean onClick(NetBut but);
        void setTitle();
        boolean runOnce(Bundle extra);
        boolean hasTitle();
        void setTitleGroup(ViewGroup group); /* choose a place to include the title button */
        ViewGroup getFrameView(Context con);
        ViewGroup getButView();
        boolean onReDisplay(Bundle extra);
        NetMan netMan = new NetMan();
        void setScrollView(ViewGroup group);
        void updateButState();
        Bundle mainFlags = new Bundle();
        final String useKey = "useButs";
    }

}
