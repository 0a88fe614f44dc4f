// Stand-in for lecho.lib.hellocharts.gesture.ContainerScrollType of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.gesture;

public enum ContainerScrollType {
    HORIZONTAL, VERTICAL
}
