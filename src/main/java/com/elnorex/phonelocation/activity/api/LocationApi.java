/*
 * Fire-and-forget location calls: both run on the network executor and drop the server's response,
 * so callers learn nothing of success or failure.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.RequestLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.UploadLocationDto;

public class LocationApi {
    private static final CommonApiService API = HttpUtils.getInstance().getService(CommonApiService.class);

    public static void requestLocation(String userName, int type) {
        // type is passed through unchanged into RequestLocationDto.
        AppExecutors.runNetworkIO(() -> API.requestLocation(new RequestLocationDto(userName, type)));
    }

    public static void uploadLocation(double latitude, double longitude, boolean saveHistory) {
        // saveHistory travels with the coordinates in UploadLocationDto; nothing else here reads
        // it.
        AppExecutors.runNetworkIO(() -> API.uploadLocation(new UploadLocationDto(latitude, longitude, saveHistory)));
    }
}
