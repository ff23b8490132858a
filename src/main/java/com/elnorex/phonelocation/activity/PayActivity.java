/*
 * Runs the membership purchase screen: it loads products, takes the payment, then confirms the
 * order with the server. initViews registers for EventBus, picks the default payment method from
 * the cached login config and calls reload, which asks PayDao to load products; the list comes
 * back as an EventBus event and the first product is preselected. The pay button validates the
 * input and hands off to PayHelper. A successful PayEvent starts a background poll of the order
 * status that shares the polling flag with the UI thread. The poll ends by posting a
 * PayResultEvent, whose dialog finishes the screen with RESULT_OK.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.helper.PayHelper;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.PayResultEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;
import com.elnorex.phonelocation.util.ConfigKeys;
import com.elnorex.phonelocation.util.InputValidator;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private RecyclerView recyclerView;
    private Button payButton;
    private AppCompatCheckBox wechatCheckBox;
    private AppCompatCheckBox aliyCheckBox;
    private ProductAdapter productAdapter;
    private AppCompatEditText phoneInput;
    private RelativeLayout aliyPayContainer;
    private RelativeLayout wechatPayContainer;
    private TextView phoneView;

    private void openVipAgreement(View view) {
        ProtocolActivity.start(this, 2);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void productListEvent(List<ProductVO> products) {
        if (products != null && products.size() > 0) {
            productAdapter.setSelectedProduct(products.get(0));
            productAdapter.getSelectedProduct().setChecked(true);
            updateProducts(products);
        } else {
            showInitError();
        }
        hideLoading();
    }

    private void updateProducts(List<ProductVO> list) {
        if (productAdapter != null) {
            productAdapter.setProducts(list);
        }
    }

    private void showInitError() {
        // The pay button is disabled while the data failed to load; the dialog's retry button
        // calls reload.
        payButton.setClickable(false);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay2;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("开通会员");
        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        aliyCheckBox = findViewById(R.id.cbAliy);
        phoneInput = findViewById(R.id.etPhone);
        wechatCheckBox = findViewById(R.id.cbWechat);
        wechatPayContainer = findViewById(R.id.wechatPayContainer);
        aliyPayContainer = findViewById(R.id.aliyPayContainer);
        phoneView = findViewById(R.id.tvPhone);
        phoneView.setText(CacheUtils.getUserPassword().getUserName());
        payButton.setOnClickListener(this);
        aliyCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        findViewById(R.id.tvVipAgreement).setOnClickListener(this::openVipAgreement);
        initEvents();
        initAdapter();
        // The string config decides whether the WeChat row is shown. The boolean config is applied
        // afterwards, so its checkbox states are the ones that remain: true hides the Alipay row
        // and checks WeChat.
        boolean wxEmpty = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig(ConfigKeys.CONFIG_STRING_KEY, ""));
        wechatPayContainer.setVisibility(wxEmpty ? View.GONE : View.VISIBLE);
        aliyCheckBox.setChecked(wxEmpty);
        wechatCheckBox.setChecked(!wxEmpty);
        boolean wechat = CacheUtils.getLoginData().getConfigBoolean(ConfigKeys.CONFIG_BOOLEAN_KEY, false);
        aliyPayContainer.setVisibility(wechat ? View.GONE : View.VISIBLE);
        aliyCheckBox.setChecked(!wechat);
        wechatCheckBox.setChecked(wechat);
        reload();
    }

    private void initEvents() {

    }

    private void reload() {
        // Releases the previous PayHelper state and attaches this activity to the PayDao singleton
        // before loading products; onDestroy detaches it again with null.
        hideLoading();
        PayHelper.release();
        PayDao.getInstance().setActivity(this);
        PayDao.getInstance().loadProducts();
    }

    private void initAdapter() {
        productAdapter = new ProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                submitPayment();
                break;
            // The two checkboxes act as one radio group: a click always leaves the clicked box
            // checked and the other unchecked, even when the clicked box was already checked.
            case R.id.cbAliy:
                aliyCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
                break;
            case R.id.cbWechat:
                wechatCheckBox.setChecked(true);
                aliyCheckBox.setChecked(false);
                break;
        }
    }

    private void submitPayment() {
        // The checks run in order (network, phone, payment method, product), and the first one
        // that fails shows its message and stops.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputValidator.isPhoneNumber(phoneInput.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入联系手机");
            // An invalid trimmed phone number turns the field's background red; the next valid
            // submit restores the normal background.
            phoneInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
            return;
        }
        phoneInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
        if (!aliyCheckBox.isChecked() && !wechatCheckBox.isChecked()) {
            Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // Alipay is chosen whenever its box is checked, otherwise WeChat; onClick keeps at most
        // one box checked.
        PayTypeEnum payType = aliyCheckBox.isChecked() ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        if (productAdapter == null || productAdapter.getSelectedProduct() == null) {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        PayHelper.startPay(this, productAdapter.getSelectedProduct(), payType, phoneInput.getText().toString().trim());
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    public void onDestroy() {
        // Clears the PayDao reference to this activity so it is not held after destruction.
        PayDao.getInstance().setActivity(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        // A successful payment starts checking the order with the server using its order number; a
        // failure only shows the event's message.
        if (payEvent.isSucceed()) {
            syncPayStatus(payEvent.getOrderNo());
        } else {
            Toast.makeText(context, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        // Every path, including a null event, ends in the same non-cancellable dialog, whose OK
        // button returns RESULT_OK and finishes.
        hideLoading();
        if (event != null) {
            if (event.isSuccess()) {
                showResultDialog("提示", "开通成功!\n如仍需支付，请退出软件重新进入。");
            } else {
                showResultDialog("提示", event.getResult());
            }
        } else {
            showResultDialog("提示", "数据同步失败，请重新登录或联系客服");
        }

    }

    private void showResultDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    private void syncPayStatus(final String orderNo) {
        // The loading dialog is not cancellable. The flag is set before the task is queued, so the
        // loop in pollOrderStatus starts in the running state. The network call runs on the
        // executor's network I/O thread, away from the UI thread.
        showLoading("温馨提示", "正在同步支付数据,请稍后...", false);
        polling.set(true);
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                pollOrderStatus(orderNo);
            }
        });

    }

    /**
     * Shared between the UI thread, which sets it, and the network thread, which reads and clears
     * it. It is atomic so each side sees the other's writes.
     */
    private AtomicBoolean polling = new AtomicBoolean(false);

    // Polls the order status until the order is no longer pending
    private void pollOrderStatus(String orderNo) {
        // Runs on the network thread and makes blocking calls. The loop stops only when a status
        // of CLOSED, REFUNDED or PAID clears the flag. A response that is not successful is
        // retried at once, with no pause.
        CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
        while (polling.get()) {
            DataResponse<OrderVO> result = service.orderStatus(new OrderStatusDto(orderNo));
            if (result.success()) {
                switch (result.getData().getPayStatus()) {
                    case CLOSED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                    case REFUNDED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                    // A pending order waits 3 s before the next query, so an order that is paid
                    // after two pending answers ends after about 6 s and three status calls. An
                    // interrupt is only logged, and polling continues.
                    case PENDING:
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAID:
                        polling.set(false);
                        // After payment the user's features are fetched again and written into the
                        // cached login data before success is posted. If that fetch fails, a
                        // failure result is posted even though the order was paid.
                        DataResponse<List<UserFeatureVO>> dataResponse = service.userFeatures(new BaseDto());
                        if (dataResponse.success()) {
                            LoginVO loginData = CacheUtils.getLoginData();
                            loginData.setUserFeatures(dataResponse.getData());
                            CacheUtils.setLoginData(loginData);
                            // Posted from the background thread; subscribers marked with
                            // MainThread receive it on the UI thread.
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        } else {
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                    default:
                        break;
                }
            }
        }
    }
}
