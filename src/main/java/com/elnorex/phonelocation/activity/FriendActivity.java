/*
 * On opening, the screen shows the loading dialog and requests page 0 of the friend list directly
 * from CommonApiService on the network executor. On the UI thread, the dialog is hidden and either
 * the failure is toasted or the returned list is bound to the RecyclerView through an anonymous
 * adapter. Each row shows a user name, and a tap opens LocationActivity for that name.
 */
package com.elnorex.phonelocation.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wsw.shoujidingwei.R;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.vo.PageVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.ToastUtils;

import java.util.List;

/**
 * The server's friends; a tap opens LocationActivity. Loaded directly: LoationFriendActivity
 * behind this screen listens to LocationFriendListEvent.
 */
public class FriendActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend;
    }

    @Override
    protected void initViews() {
        initToolbar();
        setTitle("好友列表");
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Shown before the request starts and hidden in the UI-thread callback, on both success
        // and failure.
        showLoading();
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PageVO<UserVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .friendList(new FriendListDto().setPageIndex(0));
            runOnUiThread(() -> {
                hideLoading();
                if (response == null || !response.success()) {
                    ToastUtils.showToast(this, response == null ? "网络请求失败，请重试！" : response.getMessage());
                } else {
                    showFriends(response.getData().getList());
                }
            });
        });
    }

    private void showFriends(List<UserVO> friends) {
        // Each successful load installs a fresh adapter that reads directly from the given list.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around
                // the inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_friend, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The name is read at bind time and captured by the click listener. A recycled row
                // therefore opens the user it currently shows.
                String userName = friends.get(position).getUserName();
                ((TextView) holder.itemView.findViewById(R.id.tvUserName)).setText(userName);
                holder.itemView.setOnClickListener(v -> LocationActivity.start(FriendActivity.this, userName));
            }

            @Override
            public int getItemCount() {
                // The row count follows the list passed to showFriends.
                return friends.size();
            }
        });
    }
}
