package io.dcloud.uniplugin.view.watermark;

import java.util.Map;

/**
 * What every watermark view offers the camera component.
 */
public interface WaterMarkCallBack {
    void initWaterMark();

    void updateData(Map<String, Object> data);

    String getWaterMarkName();
}
