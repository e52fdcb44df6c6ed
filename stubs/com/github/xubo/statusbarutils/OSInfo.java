// Stand-in for xubo StatusBarUtils' OSInfo: the kinds of Android skin a device may run.
package com.github.xubo.statusbarutils;

public class OSInfo {
    public enum OSType {
        OS_TYPE_MIUI, OS_TYPE_FLYME, OS_TYPE_COLOR, OS_TYPE_OTHER
    }
}
