/*
 * Keeps the registry of navigation groups by name and renders them into a pair of containers. The
 * first container gets the button row, and the children of the second get the back button and
 * title. It also maps names to fragment classes, creates TFFragLink instances on demand, caches
 * them by name, and broadcasts messages to them. It listens for property changes and relabels all
 * groups when the language changes.
 */
package mist.android.tfnav;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mist.android.tflib1.TFParams;

public class NetMan implements PropertyChangeListener {

    public String Name = null;
    public ArrayList<NetGroup> NetGroups = new ArrayList<NetGroup>();
    public HashMap<String, NetGroup> nameToGroup = new HashMap<String, NetGroup>();
    HashMap<String,Class> classMap = new HashMap<String,Class>();
    HashMap<String,TFFragLink> fragMap = new HashMap<String,TFFragLink>();

    /**
     * A bit set. doMain() tests bit 1, which turns on the fragment group, title and back button in
     * show(group, item, auxName).
     */
    static int runMode;
    public final static int doMain = 1;

    public static void setRunMode(int runMode) {
        NetMan.runMode = runMode;
    }

    public static boolean doMain() {

        return ((runMode & doMain) != 0);
    }

    /**
     * Rejects a second group with the same Name and returns false. Registration also sets the
     * group's root, which NetGroup.show needs.
     */
    public boolean addNetGroup(NetGroup netGroup) {
        if (nameToGroup.get(netGroup.Name) != null) {
            return false;
        }
        NetGroups.add(netGroup);
        nameToGroup.put(netGroup.Name, netGroup);
        netGroup.root = this;
        return true;
    }

    /**
     * Adds only an alias name. The group is not added to NetGroups and its root is not set.
     */
    public boolean addNetGroup(NetGroup netGroup,final String idName) {
        nameToGroup.put(idName, netGroup);
        return true;
    }

    public NetGroup getNetGroup(String Name) {
        return nameToGroup.get(Name);
    }

    /**
     * Clears group[0] and every child of group[1], each of which must be a ViewGroup. If the named
     * group is currently shown by a listGroup, the listGroup variant takes over. Otherwise the aux
     * group becomes the back target and the named group is shown with its own name as the
     * selection to skip.
     */
    public void show(ViewGroup[] group, final String upName, final String auxName) {
        ViewGroup iniGroup = group[0];
        iniGroup.removeAllViews();

        if (group.length > 1) {
            ViewGroup auxGroup = group[1];
            int ii;
            int iMax = auxGroup.getChildCount();
            for (ii = 0; ii < iMax; ii++) {
                ViewGroup child = (ViewGroup) auxGroup.getChildAt(ii);
                child.removeAllViews();
            }
        }
        NetGroup lastGroup = nameToGroup.get(upName);
        if (lastGroup != null && lastGroup.currentSelection != null) {  /* a fragment is just showing */
            show(group,lastGroup.currentSelection,auxName);
            return;
        }
        NetGroup auxGroup = null;
        if (auxName != null) {
            auxGroup = nameToGroup.get(auxName);
        }
        if (lastGroup != null) {
            lastGroup.setUpGroup(auxGroup);
            lastGroup.show(group,upName);
        }
    }


/* it's the standard way to show an actual composition */
    public void show(ViewGroup[] group, final NetGroup.listGroup item, final String auxName) {
        ViewGroup iniGroup = group[0];
        iniGroup.removeAllViews();

        if (group.length > 1) {
            ViewGroup auxGroup = group[1];
            int iMax = auxGroup.getChildCount();
            for (int ii = 0; ii < iMax; ii++) {
                ViewGroup child = (ViewGroup) auxGroup.getChildAt(ii);
                child.removeAllViews();
            }
       }

        NetGroup ngrp = item.getGroup(false);
// at beginning simple "Menu" and a bunch of (parental) buttons
        if (ngrp != null) {
            ViewGroup vg = item.getButView();
            if (vg == null) {
                ngrp.show(group);
            } else {
                ngrp.show(new ViewGroup[]{vg});
            }
        }
        if (doMain()) {
            ngrp = item.getGroup(true);   /* fragment group list */
            item.setTitleGroup((ViewGroup)group[1].getChildAt(1));
            NetGroup auxGroup=null;
            if (item.hasTitle()) {
                if (auxName != null) {
                    auxGroup = nameToGroup.get(auxName);
                }
            }

            if (ngrp != null) {
                ngrp.setUpGroup(auxGroup);
                ngrp.show(group,item.getFragName());
            }
        }
        item.updateButState();
        group[0].invalidate();
    }

    /**
     * The first class registered under a name wins, and later calls are ignored. The result is
     * always true.
     */
    public boolean addClass(final String name, Class clDef) {
        if (classMap.get(name) == null) {
            classMap.put(name, clDef);
        }
        return true;
    }

    /**
     * Reuses the cached instance unless its runOnce returns true. A replacement keeps the old ID
     * and view ID, so views found by those IDs still match, while a first instance draws a fresh
     * ID. Cached instances must also implement listGroup. The result is null when no class is
     * registered or instantiation fails.
     */
    public TFFragLink getInstance(final String name,Bundle extra) {
        TFFragLink fragLink = fragMap.get(name);
        if (fragLink != null) {

            if (!((NetGroup.listGroup)fragLink).runOnce(extra)) {
                return fragLink;
            }
        }

        Class cl = classMap.get(name);
        if (cl == null) {
            return null;
        }

        TFFragLink ret = null;
        try {
            ret = (TFFragLink)cl.newInstance();
            if (fragLink == null) {
                ret.setID();
            } else {
                ret.setID(fragLink.getID());
                ret.setViewID(fragLink.getViewID());
            }
            fragMap.put(name, ret);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Prefers the fragment currently selected in the group and falls back to the first button's
     * fragment name. Unknown groups give null.
     */
    public String getDefaultFragName(String groupName) {
        NetGroup group = getNetGroup(groupName);
        if (group == null) {
            return null;
        }
        String ret = group.getCurrentFragName();
        if (ret == null) {
            ret = group.getDefaultFragName();
        }
        return ret;
    }

    public void onMessage(int what,Bundle extra) {

        for (Map.Entry<String, TFFragLink> entry : fragMap.entrySet()) {
            TFFragLink item = entry.getValue();

            item.onMessage(what,extra);
        }
    }

    /**
     * 15 for language 0, otherwise 20.
     */
    public static int getTextSize() {
        return (TFParams.language()==0)?15:20;
    }

    public static Typeface getTypeface() {
        return defaultTypeface;
    }

    public static Typeface defaultTypeface;
    public static Context con;

    public static int getHomeButLabelID() {
        return homeButLabelID;
    }

    public static int homeButLabelID;

    /**
     * Only the language property is handled. Each registered group, but not alias-only entries,
     * relabels its buttons and title.
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        String name = propertyChangeEvent.getPropertyName();
        if (name.equals(TFParams.TFParams_Str_language)) {
            for (NetGroup grp : NetGroups) {
                grp.languageChange();
            }
        }
    }
}
