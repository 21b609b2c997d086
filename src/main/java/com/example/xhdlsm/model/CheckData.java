/*
 * Holds one selectable option: a display name, an int value and a checked flag. The flag starts
 * false and changes only through setChecked.
 */
package com.example.xhdlsm.model;

/**
 * 选择框的选项
 */
public class CheckData {
    private String name;
    private int value;
    private boolean checked;

    public CheckData() {
    }

    /**
     * Leaves checked false, so a newly built option is unselected.
     */
    public CheckData(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
