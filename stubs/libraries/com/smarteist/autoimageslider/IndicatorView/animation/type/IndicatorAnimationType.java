/*
 * Stand-in for the Auto Image Slider library (com.smarteist.autoimageslider), written for this
 * project: the indicator animation names SliderView accepts. SliderView only stores the choice;
 * no indicator is drawn.
 */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
