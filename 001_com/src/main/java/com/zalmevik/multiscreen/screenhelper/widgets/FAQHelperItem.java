/*
 * Read-only model for FAQ content: a list of sections, each with a title and items that carry a
 * title, content, an action string and an int start type.
 */
package com.zalmevik.multiscreen.screenhelper.widgets;

import java.util.List;

public class FAQHelperItem {

    private List<HelperItem> mHelperList;

    public List<HelperItem> getmHelperList() {
        return mHelperList;
    }

    /**
     * Non-static inner classes, so each instance belongs to an enclosing FAQHelperItem; no setters
     * are declared here.
     */
    public class HelperItem {
        String FaqTitle;
        List<Item> mItemlist;

        public String getFaqTitle() {
            return FaqTitle;
        }

        public List<Item> getmItemlist() {
            return mItemlist;
        }
    }

    public class Item {
        String ItemTitle;
        String ItemContent;
        String Action;
        int starttype;

        public String getItemContent() {
            return ItemContent;
        }

        public String getAction() {
            return Action;
        }

        public int getStarttype() {
            return starttype;
        }

        public String getItemTitle() {
            return ItemTitle;
        }
    }

}
