/*
 * Wraps a single account number string, set through the constructor or later through the setter;
 * nothing here checks or converts it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AccountNumber {
    private String number;

    public AccountNumber() {
    }

    public AccountNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
