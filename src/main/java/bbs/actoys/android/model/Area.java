/*
 * Plain holder for a region; the areas list links each node to its children, which forms the tree.
 * parentId has a setter but no getter here.
 */
package bbs.actoys.android.model;

import java.util.ArrayList;

/**
 * One node of the region tree; areas is null for a leaf.
 */
public class Area {

    private String id;
    private String parentId;
    private String name;
    private String entireName;
    /**
     * getAreas and setAreas pass the same list object without copying it.
     */
    private ArrayList<Area> areas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntireName() {
        return entireName;
    }

    public void setEntireName(String entireName) {
        this.entireName = entireName;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }
}
