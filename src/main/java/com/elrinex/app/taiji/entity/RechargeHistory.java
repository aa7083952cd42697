package com.elrinex.app.taiji.entity;

/**
 * One balance change; a negative amount is a payment. Parsed with Gson, so the field names are
 * the JSON keys.
 */
public class RechargeHistory {
    private String title;
    private String date;
    private double amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
