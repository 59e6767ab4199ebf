/*
 * Gson envelope mapping the result key to an array of AccountFolow; the array stays null when the
 * key is missing.
 */
package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

public class AccountListResponse {
    @SerializedName("result")
    private AccountFolow[] accountFolows;

    public AccountFolow[] getAccountFolows() {
        return accountFolows;
    }
}
