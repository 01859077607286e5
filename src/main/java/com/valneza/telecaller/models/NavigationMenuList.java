/*
 * Holds one row for a navigation list, built either as a person entry (name, designation, id) or
 * as a menu entry (icon, label, module key); toString decides which text a list shows for it.
 */
package com.valneza.telecaller.models;

import com.mikepenz.iconics.IconicsDrawable;

public class NavigationMenuList {

    String menuLabel, Name, designation;
    String id, module_key;
    IconicsDrawable icon;

    public NavigationMenuList(String name, String designation, String id) {
        Name = name;
        this.designation = designation;
        this.id = id;
    }

    public NavigationMenuList(IconicsDrawable icon, String menuLabel, String module_key) {
        this.icon = icon;
        this.menuLabel = menuLabel;
        this.module_key = module_key;
    }

    public String getModule_key() {
        return module_key;
    }

    public void setModule_key(String module_key) {
        this.module_key = module_key;
    }

    public IconicsDrawable getIcon() {
        return icon;
    }

    public String getMenuLabel() {
        return menuLabel;
    }

    public String getName() {
        return Name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // A label of exactly "Others" shows as blank text. A null label means the person
        // constructor was used, so the name is shown instead.
        if (menuLabel != null && menuLabel.equals("Others")) {
            return "";
        } else if (menuLabel == null){
            return Name;
        } else {
            return menuLabel;
        }
    }
}
