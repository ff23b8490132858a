/*
 * Loads the product list off the UI thread and delivers it as an EventBus event, not as a return
 * value.
 */
package com.elnorex.phonelocation.net;

import android.app.Activity;

import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PayDao {
    private static final PayDao INSTANCE = new PayDao();
    private Activity activity;

    public static PayDao getInstance() { return INSTANCE; }

    public void setActivity(Activity activity) { this.activity = activity; }

    // Posts the product list (List<ProductVO>), an empty list on failure.
    public void loadProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> r = HttpUtils.getInstance().getService(CommonApiService.class).products(new BaseDto());
            // Posted from the network thread, so subscribers that touch views need a main-thread
            // delivery mode. A failed call, an error code and missing data all give an empty list,
            // so a failure looks like having no products.
            EventBus.getDefault().post(r != null && r.success() && r.getData() != null ? r.getData() : new ArrayList<ProductVO>());
        });
    }
}
