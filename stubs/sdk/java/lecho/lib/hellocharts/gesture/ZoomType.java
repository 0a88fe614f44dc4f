// Stand-in for lecho.lib.hellocharts.gesture.ZoomType of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
