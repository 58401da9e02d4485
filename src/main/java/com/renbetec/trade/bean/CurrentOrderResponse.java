/*
 * Response carrying the current order list plus a flag for whether it came from the cache.
 * cloneResponse gives callers a copy whose list they can change without touching this one's.
 */
package com.renbetec.trade.bean;

import com.renbetec.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CurrentOrderResponse extends BaseResponse {

    private static final long serialVersionUID = -114056290472033015L;

    /**
     * 是否来自缓存
     */

    private boolean isFromCache;

    private List<DelegateOrderEntity> list;

    public List<DelegateOrderEntity> getList() {
        return list;
    }

    public void setList(List<DelegateOrderEntity> list) {
        this.list = list;
    }

    /**
     * 复制当前响应，列表另建一份（元素本身不复制）
     */
    public CurrentOrderResponse cloneResponse() {
        CurrentOrderResponse r = new CurrentOrderResponse();
        r.setFromCache(isFromCache);
        r.setStatus(getStatus());
        r.setMessage(getMessage());
        // The copy shares the DelegateOrderEntity objects, so a change to an element shows in
        // both. list must be non-null here, since ArrayList.addAll throws on null.
        List<DelegateOrderEntity> entities = new ArrayList<>();
        entities.addAll(this.list);
        r.setList(entities);
        return r;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.isFromCache = fromCache;
    }
}
