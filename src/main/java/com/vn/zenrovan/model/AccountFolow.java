/*
 * Wraps one account id string, returned by getAccountFolow; the no-argument constructor leaves it
 * null.
 */
package com.vn.zenrovan.model;

public class AccountFolow {
    String accountId;

    public AccountFolow(String accountId) {
        this.accountId = accountId;
    }

    public AccountFolow() {
    }

    public String getAccountFolow() {
        return accountId;
    }
}
