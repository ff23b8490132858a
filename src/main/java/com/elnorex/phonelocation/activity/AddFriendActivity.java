/*
 * Screen opened through start() with a phone number. It shows that number, and a tap on the add
 * button runs FriendApi.addFriend on a background thread. The activity is registered with the
 * default EventBus from initViews until onDestroy, and the subscriber runs on the main thread. It
 * either offers the not-installed dialog or toasts the server message.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.activity.api.FriendApi;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Sends a friend request to the "phone" extra; the answer comes back as an ApiResponse event.
 */
public class AddFriendActivity extends BaseActivity {

    private String phone;

    /**
     * Stores the number under the "phone" key that initViews reads back.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        initToolbar();
        setTitle("添加好友");
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.tvPhone)).setText(phone);
        findViewById(R.id.tvAdd).setOnClickListener(this);
        // Any ApiResponse posted while this screen is registered reaches addFriendEvent, not only
        // the reply to its own request.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvAdd) {
            // Nothing is returned here. FriendApi posts the server reply, or an ApiResponse with
            // code -1 and a generic failure text when the call yields null, which this screen then
            // shows as a toast.
            FriendApi.addFriend(new RequestFriendDto().setOtherUserName(phone));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addFriendEvent(ApiResponse response) {
        // 101: the number is not registered, so offer the app to them.
        if (response.getCode() == 101) {
            new NotInstalledDialog(this).show();
        } else {
            ToastUtils.showToast(this, response.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from being delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
