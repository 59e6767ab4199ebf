/*
 * Gson envelope whose result key carries one AccountInfo, which is null when the key is absent.
 */
package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

public class AccountInfoResult {
    @SerializedName("result")
    private AccountInfo result;

    public AccountInfo getResult() {
        return result;
    }
}
