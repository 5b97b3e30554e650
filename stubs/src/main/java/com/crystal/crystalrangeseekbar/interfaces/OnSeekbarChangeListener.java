// Stand-in for the crystalrangeseekbar library: told of every change of a single-thumb seek bar's value.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
