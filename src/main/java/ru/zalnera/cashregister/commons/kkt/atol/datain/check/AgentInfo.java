/*
 * Holds agent data mapped to JSON by Gson through the @SerializedName keys: three nested operator
 * objects and a list of agent strings. Setters store what they are given with no checks, so absent
 * parts stay null.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgentInfo{
    @SerializedName("payingAgent")
    private PayingAgent payingAgent;
    @SerializedName("moneyTransferOperator")
    private MoneyTransferOperator moneyTransferOperator;
    @SerializedName("receivePaymentsOperator")
    private ReceivePaymentsOperator receivePaymentsOperator;
    @SerializedName("agents")
    private List<String> agents;

    public void setPayingAgent(final PayingAgent payingAgent){
        this.payingAgent = payingAgent;
    }

    public PayingAgent getPayingAgent(){
        return payingAgent;
    }

    public void setMoneyTransferOperator(MoneyTransferOperator moneyTransferOperator){
        this.moneyTransferOperator = moneyTransferOperator;
    }

    public MoneyTransferOperator getMoneyTransferOperator(){
        return moneyTransferOperator;
    }

    public void setReceivePaymentsOperator(ReceivePaymentsOperator receivePaymentsOperator){
        this.receivePaymentsOperator = receivePaymentsOperator;
    }

    public ReceivePaymentsOperator getReceivePaymentsOperator(){
        return receivePaymentsOperator;
    }

    public void setAgents(List<String> agents){
        this.agents = agents;
    }

    public List<String> getAgents(){
        return agents;
    }

    @Override
    public String toString(){
        // Each field is wrapped in single quotes, so a missing part prints as 'null'.
        return
                "AgentInfo{" +
                        "payingAgent = '" + payingAgent + '\'' +
                        ",moneyTransferOperator = '" + moneyTransferOperator + '\'' +
                        ",receivePaymentsOperator = '" + receivePaymentsOperator + '\'' +
                        ",agents = '" + agents + '\'' +
                        "}";
    }
}
