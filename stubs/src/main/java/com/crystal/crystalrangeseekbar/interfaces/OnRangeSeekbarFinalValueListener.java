// Stand-in for the crystalrangeseekbar library: told of a range seek bar's selection once a move ends.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
