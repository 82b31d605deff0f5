package com.belrevik.igotchat.view;

/** One balloon colour: its key, its label and its sent (right) and received (left) drawables. */
public final class BalloonColor {
    public final String value;
    public final int labelRes;
    public final int rightRes;
    public final int leftRes;
    /** The swatch the chooser shows. */
    public final int backgroundRes;

    public BalloonColor(String value, int labelRes, int rightRes, int leftRes) {
        this.value = value;
        this.labelRes = labelRes;
        this.rightRes = rightRes;
        this.leftRes = leftRes;
        this.backgroundRes = leftRes;
    }
}
