/*
 * User level block: the level number, the experience as a string, and a limit that can be set but
 * not read.
 */
package bbs.actoys.android.model;

/**
 * User level block.
 */
public class Level {

    private int limit;
    private String experience;
    private int level;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
