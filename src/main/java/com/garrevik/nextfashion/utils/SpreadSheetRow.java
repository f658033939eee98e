/*
 * Holds one table row: its cell texts, optional nested child rows, a list of arbitrary extra
 * objects, a selection flag, a color that starts at -1 and a flag marking the row as a child. The
 * child list is created on demand by addChild, getAllChilds and setChildAtIndex. The extra-data
 * list exists from the no-argument constructor, and otherwise only once addExtraData or
 * setExtraDatas supplies one. Because the row is Serializable, it is written out with its children
 * and extra objects, so every extra object must be serializable too.
 */
package com.garrevik.nextfashion.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SpreadSheetRow implements Serializable {

    protected int color = -1;

    protected ArrayList<String> alValues;
    //Mirar esto no se si funcionara como queremos
    protected ArrayList<SpreadSheetRow> childRows;
    protected ArrayList<Object> extraDatas;
    protected boolean selected;
    private boolean isChild = false;


    public SpreadSheetRow() {
        this.alValues = new ArrayList<String>();
        this.extraDatas = new ArrayList<Object>();
    }

    /**
     * Leaves the extra-data list null, so getExtraData returns null and setExtraData fails until
     * addExtraData or setExtraDatas supplies a list; the given values list is kept as is, not
     * copied.
     */
    public SpreadSheetRow(ArrayList<String> alValues) {
        setAlValues(alValues);
        selected = false;
    }

    public SpreadSheetRow(ArrayList<String> alValues, ArrayList<Object> extaDatas) {
        setAlValues(alValues);
        setExtraDatas(extaDatas);
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        this.selected = !selected;
    }

    public void addChild(SpreadSheetRow child) {
        if (this.childRows == null) {
            childRows = new ArrayList<>();
        }
        this.childRows.add(child);
    }

    public ArrayList<SpreadSheetRow> getAllChilds() {
        if (this.childRows == null) {
            childRows = new ArrayList<>();
        }
        return childRows;
    }

    /**
     * Needs an existing child list that contains that index; unlike getAllChilds, it does not
     * create the list.
     */
    public SpreadSheetRow getChildAtIndex(int index) {
        return this.childRows.get(index);
    }


    /**
     * Creating the list here only avoids a null list: set on a fresh empty list still throws, so
     * this replaces an existing child, e.g. index 0 works only after one addChild.
     */
    public void setChildAtIndex(int index, SpreadSheetRow child) {
        if (this.childRows == null) {
            childRows = new ArrayList<>();
        }
        this.childRows.set(index, child);
    }

    public void removeChildAtIndex(int index) {
        this.childRows.remove(index);
    }


    public void setChilds(ArrayList<SpreadSheetRow> childRows) {
        this.childRows = childRows;
    }

    public void addExtraData(Object extraData) {
        if (this.extraDatas == null) {
            this.extraDatas = new ArrayList<>();
        }

        this.extraDatas.add(extraData);
    }

    public ArrayList<Object> getExtraDatas() {
        if (this.extraDatas != null) {
            return extraDatas;
        }
        return null;
    }

    public Object getExtraData(int index) {
        if (this.extraDatas != null) {
            return extraDatas.get(index);
        }
        return null;
    }

    public void setExtraData(int index, Object extraData) {
        this.extraDatas.set(index, extraData);

    }

    public void makeSpreadSheetRow() {

    }


    public ArrayList<String> getAlValues() {
        return alValues;
    }

    public void setAlValues(ArrayList<String> alValues) {
        this.alValues = alValues;
    }

    public void setExtraDatas(ArrayList<Object> extraDatas) {
        this.extraDatas = extraDatas;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isChild() {
        return isChild;
    }

    public void setIsChild(boolean child) {
        isChild = child;
    }
}
