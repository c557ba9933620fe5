// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize; not served): an activity that
// names its own design size. Nothing here rescales, so the values are only declared.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
