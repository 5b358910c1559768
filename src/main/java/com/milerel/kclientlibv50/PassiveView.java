package com.milerel.kclientlibv50;

/** Marks a control view that never takes part in the focus chain. */
public interface PassiveView {
}
