package com.obrevan.shiju.entity;

/**
 * One tile of the party-type picker: its two icons, its title and whether it shows selected.
 */
public class PartyType {
    private int selectIcon;
    private int normalIcon;
    private String title;
    private boolean isSelect;

    public PartyType(int selectIcon, int normalIcon, String title, boolean isSelect) {
        this.selectIcon = selectIcon;
        this.normalIcon = normalIcon;
        this.title = title;
        this.isSelect = isSelect;
    }

    public int getSelectIcon() {
        return selectIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Only the selection can change after construction. The icons and title are fixed.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
