/*
 * Models one node of an area tree with parent and child links, a level, an id, an area record and
 * a check flag. setAllCheck pushes a check state down a subtree, and hasChecked reads it back up
 * by looking only at leaves. print walks the whole subtree depth first, while printSelf logs just
 * this node. clone makes a shallow copy that shares the parent, the children list and the record
 * with the source.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaNode {

    private final String TAG = "AreaNode";

    private int level;
    private int isDirectCity = 0;
    private String id;
    private AreaNode parent = null;
    /**
     * Starts as an empty list, so hasChildren and the recursive walks have a list to read unless
     * setChildren passes null.
     */
    private List<AreaNode> children = new ArrayList<AreaNode>();
    private boolean check = false;
    private RetArea.AreaInfo info;

    public AreaNode() {
    }

    public void setParent(AreaNode node) {
        parent = node;
    }

    public AreaNode getParent() {
        return parent;
    }

    public void setChildren(List<AreaNode> list) {
        children = list;
    }

    public List<AreaNode> getChildren() {
        return children;
    }

    public void setLevel(int l) {
        level = l;
    }

    public int getLevel() {
        return level;
    }

    public void setCheck(boolean c) {
        check = c;
    }

    public boolean getCheck() {
        return check;
    }

    public void setInfo(RetArea.AreaInfo i) {
        info = i;
    }

    public RetArea.AreaInfo getInfo() {
        return info;
    }

    public void setId(String i) {
        id = i;
    }

    public String getId() {
        return id;
    }

    public void print() {
        LogUtils.d(TAG, "level=" + level + ", children size=" + children.size() + ", hasParent:" + hasParent());
        LogUtils.d(TAG, "checked=" + check);
        if (info == null) {
            LogUtils.d(TAG, "info=null");
        } else {
            info.print();
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).print();
        }
    }

    public void printSelf() {
        LogUtils.d(TAG, "level=" + level + ", size=" + children.size() + ", hasParent:" + hasParent());
        LogUtils.d(TAG, "checked=" + check);
        if (info == null) {
            LogUtils.d(TAG, "info=null");
        } else {
            LogUtils.d(TAG, "name=" + info.getBuildName());
        }
    }

    public boolean hasParent() {
        return (parent == null ? false : true);
    }

    public boolean hasChildren() {
        return (children.size() == 0 ? false : true);
    }

    /**
     * A leaf reports its own flag; an inner node ignores its own flag and is true if any leaf
     * below it is checked. Example: a checked parent whose two leaves are unchecked returns false.
     */
    public boolean hasChecked() {
        if (children.size() == 0) {
            return (check == true ? true : false);
        } else {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).hasChecked() == true) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sets this node first, then every descendant, depth first, so a whole subtree ends up in one
     * state.
     */
    public void setAllCheck(boolean c) {
        check = c;
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setAllCheck(c);
        }
    }

    public void setDirectCity(int dC) {
        isDirectCity = dC;
    }

    public int getDirectCity() {
        return isDirectCity;
    }

    /**
     * Shallow copy: both nodes hold the same children list object, so adding a child through
     * either one changes both.
     */
    @Override
    public AreaNode clone() {
        AreaNode newNode = new AreaNode();

        newNode.setParent(parent);
        newNode.setChildren(children);
        newNode.setLevel(level);
        newNode.setCheck(check);
        newNode.setId(id);
        newNode.setInfo(info);
        newNode.setDirectCity(isDirectCity);
        
        return newNode;
    }

    /**
     * Returns an empty string when no area record is attached.
     */
    public String getName(){        
        return (info == null ? "" : info.getBuildName());
    }
}
