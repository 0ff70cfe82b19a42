/*
 * Holds one payment record between a payer and a receiver. Each party is given by a type string, a
 * numeric id and two free-text descriptions, alongside the amount, a transaction id and a payment
 * time. It is a plain Serializable holder: every method reads or writes one field, and nothing
 * checks or links the values.
 */
package com.lannovel.tms.model.outputdao.cod;

import java.io.Serializable;

public class CODTransaction implements Serializable
{
    /**
     * The ids are primitives, so an unset transactionId, receiverId or payerId reads as 0 rather
     * than null.
     */
    private long transactionId;
    private String receiverType;
    private long receiverId;
    /**
     * The amount is a double, unlike the Long amounts in TripDetails, so a value such as 0.1 is
     * held only approximately and sums can carry small rounding errors.
     */
    private double paidAmount;
    private String payerType;
    private long payerId;
    private String payerDescription1;
    private String payerDescription2;
    private String receiverDescription1;
    private String receiverDescription2;
    /**
     * The payment time is a long number rather than the date string used in TripDetails; its unit
     * and epoch are not fixed here, and it reads 0 when never assigned.
     */
    private long paymentDate;

    public long getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(long paymentDate) {
        this.paymentDate = paymentDate;
    }

    public long getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(long transactionId)
    {
        this.transactionId = transactionId;
    }

    public String getReceiverDescription1()
    {
        return receiverDescription1;
    }

    public void setReceiverDescription1(String receiverDescription1)
    {
        this.receiverDescription1 = receiverDescription1;
    }

    public String getPayerDescription1()
    {
        return payerDescription1;
    }

    public void setPayerDescription1(String payerDescription1)
    {
        this.payerDescription1 = payerDescription1;
    }

    public String getReceiverDescription2()
    {
        return receiverDescription2;
    }

    public void setReceiverDescription2(String receiverDescription2)
    {
        this.receiverDescription2 = receiverDescription2;
    }

    public long getReceiverId()
    {
        return receiverId;
    }

    public void setReceiverId(long receiverId)
    {
        this.receiverId = receiverId;
    }

    public String getPayerDescription2()
    {
        return payerDescription2;
    }

    public void setPayerDescription2(String payerDescription2)
    {
        this.payerDescription2 = payerDescription2;
    }

    public String getPayerType()
    {
        return payerType;
    }

    public void setPayerType(String payerType)
    {
        this.payerType = payerType;
    }

    public double getPaidAmount()
    {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount)
    {
        this.paidAmount = paidAmount;
    }

    public long getPayerId()
    {
        return payerId;
    }

    public void setPayerId(long payerId)
    {
        this.payerId = payerId;
    }

    public String getReceiverType()
    {
        return receiverType;
    }

    public void setReceiverType(String receiverType)
    {
        this.receiverType = receiverType;
    }

}
