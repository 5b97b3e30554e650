// Stand-in for the crystalrangeseekbar library: told of every change of a range seek bar's selection.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
