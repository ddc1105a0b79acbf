/*
 * Tree-node contract that adds an enabled flag to a node with observable children.
 */
package beldaLor.extfx.util;

public interface CheckBoxHierarchyData<T extends CheckBoxHierarchyData> extends HierarchyData<T>
{
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
