/*
 * One page of results, with the total number of pages.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;

public class PageVO<T> {
    private List<T> list;
    private int totalPage;

    public List<T> getList() { return list; }

    public int getTotalPage() { return totalPage; }
}
