/*
 * Declares one abstract hook, setVis, taking an active NetBut and its listGroup.
 */
package mist.android.tfnav;

public abstract class StateObj {
    abstract public boolean setVis(NetBut activeBut, NetGroup.listGroup parent);
}
