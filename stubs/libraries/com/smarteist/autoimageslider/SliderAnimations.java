/*
 * Stand-in for the Auto Image Slider library (com.smarteist.autoimageslider), written for this
 * project: the page transform names SliderView accepts. SliderView only stores the choice; no
 * transform is drawn.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    DEPTHTRANSFORMATION
}
