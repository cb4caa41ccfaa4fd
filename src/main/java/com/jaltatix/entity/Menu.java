/*
 * Tree node: each menu has a name, a link to its parent and a list of children.
 */
package com.jaltatix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the spoken on-device menu tree.
 */
public class Menu {
    private String menuName;
    private Menu parentMenu;
    /**
     * The child list starts empty, never null, and its getter returns the live list, so callers
     * add children to it directly. setParentMenu does not touch the parent's list, so both links
     * have to be set.
     */
    private List<Menu> childMenuList = new ArrayList<Menu>();

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Menu getParentMenu() {
        return parentMenu;
    }

    public void setParentMenu(Menu parentMenu) {
        this.parentMenu = parentMenu;
    }

    public List<Menu> getChildMenuList() {
        return childMenuList;
    }
}
