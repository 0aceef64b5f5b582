/*
 * Records every tab of the pane once, when the manager is made: its title, icon, component and
 * tip. removeTab takes a tab out of the pane by title. addTabs puts recorded tabs back at the
 * index given by how many tabs recorded before them are currently showing. Tabs added to the pane
 * later are unknown to the manager.
 */
package ebs.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Hides and shows tabs of a tabbed pane by title. The tabs as they are when the manager is made
 * give each tab its place, so a tab shown again returns where it was.
 */
public class TabManager {
    private final JTabbedPane pane;
    private final List<Tab> tabs = new ArrayList<Tab>();

    private static class Tab {
        String title;
        Icon icon;
        Component component;
        String tip;
    }

    public TabManager(JTabbedPane pane) {
        this.pane = pane;
        for (int i = 0; i < pane.getTabCount(); i++) {
            Tab tab = new Tab();
            tab.title = pane.getTitleAt(i);
            tab.icon = pane.getIconAt(i);
            tab.component = pane.getComponentAt(i);
            tab.tip = pane.getToolTipTextAt(i);
            tabs.add(tab);
        }
    }

    /** Hides the tab with this title; an unknown or hidden one is left alone. */
    public void removeTab(String title) {
        int index = pane.indexOfTab(title);
        if (index != -1) {
            pane.removeTabAt(index);
        }
    }

    /** Shows the tabs with these titles again, each in its original place. */
    public void addTabs(String[] titles) {
        for (String title : titles) {
            // A title that is already showing is skipped, so a tab is never inserted twice.
            if (pane.indexOfTab(title) != -1) {
                continue;
            }
            // Example: with A, B and C recorded and A and C hidden, showing C counts B as showing,
            // so C is inserted at index 1, after B.
            int place = 0;
            for (Tab tab : tabs) {
                // An unrecorded title matches nothing and adds no tab; with duplicate titles, the
                // first recorded one is used.
                if (tab.title.equals(title)) {
                    pane.insertTab(tab.title, tab.icon, tab.component, tab.tip, place);
                    break;
                }
                if (pane.indexOfComponent(tab.component) != -1) {
                    place++;
                }
            }
        }
    }
}
