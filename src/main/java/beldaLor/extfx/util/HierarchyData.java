/*
 * Tree-node contract: each node exposes its own children as an observable list.
 */
package beldaLor.extfx.util;

import javafx.collections.ObservableList;

public interface HierarchyData<T extends HierarchyData>
{
    ObservableList<T> getChildren();
}
