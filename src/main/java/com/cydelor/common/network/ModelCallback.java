/*
 * Sorts Retrofit outcomes into two callbacks; fail logs the message first whenever AssertUtils'
 * debug flag is on.
 */
package com.cydelor.common.network;

import android.util.Log;

import com.cydelor.common.utils.AssertUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands an answer with code 200 to onSuccess; an HTTP error, an empty body, another code or a
 * failed call goes to onError with a message.
 */
public abstract class ModelCallback<T extends BaseModel<?>> implements Callback<T> {

    protected abstract void onSuccess(T model);

    protected abstract void onError(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T model = response.body();
        // Retrofit leaves the body null for a non-2xx answer, so both cases give a message such as
        // "HTTP 404 Not Found".
        if (!response.isSuccessful() || model == null) {
            fail("HTTP " + response.code() + " " + response.message());
        } else if (model.code != 200) {
            fail("code " + model.code + " " + model.message);
        } else {
            onSuccess(model);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A throwable without a message gives the text "null" rather than a null argument.
        fail(String.valueOf(t.getMessage()));
    }

    private void fail(String message) {
        if (AssertUtils.isDebugEnabled()) {
            Log.w("ApiClient", message);
        }
        onError(message);
    }
}
