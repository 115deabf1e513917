/*
 * Records section objects together with the list position where each section starts, as two
 * parallel lists indexed by section number, and serves them through the SectionIndexer interface.
 */
package cn.soldalix.groups.utils;

import android.widget.SectionIndexer;

import java.util.ArrayList;

public class ListSectionIndexer implements SectionIndexer {

    /**
     * positions.get(i) is the start of objects.get(i); both lists are created together on the
     * first addSection.
     */
    private ArrayList<Integer> positions;
    private ArrayList<Object> objects;

    public ListSectionIndexer(boolean reuse) {
    }

    private void initLists() {
        objects = new ArrayList<Object>();
        positions = new ArrayList<Integer>();
    }

    public void addSection(Object object, int position) {
        if (objects == null) {
            initLists();
        }
        objects.add(object);
        positions.add(position);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clear();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 for no section, both before any addSection and for an index outside
        // 0..size-1.
        if (positions == null) {
            return -1;
        }
        if (section < 0 || section >= positions.size()) {
            return -1;
        }
        return positions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always -1, since positions are not mapped back to sections.
        return -1;
    }

    @Override
    public Object[] getSections() {
        if(objects == null || objects.isEmpty()) {
            // Returns null, not an empty array, when nothing has been added or after clear.
            return null;
        }
        return objects.toArray();
    }

    public void clear() {
        if (objects != null) {
            objects.clear();
        }
        if (positions != null) {
            positions.clear();
        }
    }
}
