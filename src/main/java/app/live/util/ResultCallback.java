package app.live.util;

import com.alibaba.fastjson.JSON;
import com.evrobex.mitebex.model.BaseResult;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * The callback of every API request: the answer is parsed into resultClass, then code 200 hands
 * the result to handleData (which calls onSuccess), any other code or a failed request goes to
 * showErrorToast (which shows msg, then calls onError, handleError and onFailure), and a cached
 * answer goes to onResult (which calls onCacheSuccess, handleCacheData and onResponse).
 */
public class ResultCallback<T> extends AbsCallback<T> {
    private final Class<?> resultClass;

    public ResultCallback(Class<?> resultClass) {
        this.resultClass = resultClass;
    }

    public Class<?> getResultClass() {
        return resultClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return (T) JSON.parseObject(response.body().string(), resultClass != null ? resultClass : BaseResult.class);
    }

    @Override
    public void onStart(Request<T, ?> request) {
        onStart();
    }

    @Override
    public void onSuccess(Response<T> response) {
        T result = response.body();
        BaseResult baseResult = (BaseResult) result;
        if (baseResult != null && Integer.valueOf(200).equals(baseResult.getCode())) {
            handleData(result);
        } else {
            showErrorToast(baseResult == null ? null : baseResult.getCode(), baseResult == null ? null : baseResult.getMsg());
        }
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
        onResult(response.body());
    }

    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        showErrorToast(response.getRawResponse() == null ? null : response.code(), exception == null ? null : exception.getMessage());
    }

    public void onStart() {
    }

    public void handleData(T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    public void onResult(T result) {
        onCacheSuccess(result);
        handleCacheData(result);
        onResponse(result);
    }

    public void onCacheSuccess(T result) {
    }

    public void handleCacheData(T result) {
    }

    public void onResponse(T result) {
    }

    public void showErrorToast(Integer code, String msg) {
        ToastUtils.showToast(msg);
        onError(code, msg);
        handleError(code, msg);
        onFailure(code, msg);
    }

    public void onError(Integer code, String msg) {
    }

    public void handleError(Integer code, String msg) {
    }

    public void onFailure(Integer code, String msg) {
    }
}
