/*
 * Plain mutable holder for a reward's type and amount; type is null and amount is 0 until set.
 */
package org.galvalor.stark.openapi;

public class RewardTerm {
    private String type;
    private int amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
