package com.fenbetor.android.volley;

import com.android.volley.Response;
import com.fenbetor.android.model.ResponseEntity;

/**
 * 接口请求回调：同时接收成功结果与失败错误
 */
public interface RequestCallback extends Response.Listener<ResponseEntity>, Response.ErrorListener {
}
