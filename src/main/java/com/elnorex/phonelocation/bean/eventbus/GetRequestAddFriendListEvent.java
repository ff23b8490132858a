/*
 * One page of incoming friend requests and the total page count. FriendApi posts a null list and
 * zero pages on failure, so subscribers must check the list for null.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.List;

public class GetRequestAddFriendListEvent {
    private final List<JPushBean> jPushBeanList;
    private final int totalPage;

    public GetRequestAddFriendListEvent(List<JPushBean> jPushBeanList, int totalPage) {
        this.jPushBeanList = jPushBeanList;
        this.totalPage = totalPage;
    }

    public List<JPushBean> getjPushBeanList() { return jPushBeanList; }

    public int getTotalPage() { return totalPage; }
}
