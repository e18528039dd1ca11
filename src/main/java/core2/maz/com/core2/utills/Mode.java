package core2.maz.com.core2.utills;

/** How a tint colour combines with an image (android.graphics.PorterDuff.Mode of the same name). */
public enum Mode {
    SRC_IN, SRC_ATOP, MULTIPLY
}
