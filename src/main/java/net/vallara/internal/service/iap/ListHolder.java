/*
 * Holds an untyped list in a nested ObjectList, readable only through getItems.
 */
package net.vallara.internal.service.iap;

import java.util.ArrayList;

public class ListHolder {
    public final static class ObjectList {
        private ArrayList<Object> items;

        public ArrayList<Object> getItems() {
            return items;
        }
    }
}
