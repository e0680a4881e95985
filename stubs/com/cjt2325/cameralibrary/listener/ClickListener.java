// Stand-in for the camera library (com.cjt2325.cameralibrary is served by no registry).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
