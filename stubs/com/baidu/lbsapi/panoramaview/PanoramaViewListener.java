// Stand-in for the Baidu map SDK's PanoramaViewListener.
package com.baidu.lbsapi.panoramaview;
public interface PanoramaViewListener {
    void onDescriptionLoadEnd(String s);
    void onLoadPanoramaBegin();
    void onLoadPanoramaEnd(String s);
    void onLoadPanoramaError(String s);
    void onMessage(String s, int i);
    void onCustomMarkerClick(String s);
    void onMoveStart();
    void onMoveEnd();
}
