/*
 * Settings row with a name and an icon id. id and action stay null unless set later, and the
 * two-argument constructor leaves id null.
 */
package com.raltenex.rouge.Objects;

public class SettingObject {
    public int icon;
    public String name;
    public String id;
    public String action;

    public SettingObject(String name, int icon){
        this.name = name;
        this.icon = icon;
    }
    public SettingObject(){}
    public SettingObject(String id, String name, int icon){
        this.name = name;
        this.icon = icon;
        this.id = id;
    }
}
