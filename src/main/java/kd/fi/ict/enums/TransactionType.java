/*
 * Enum giving a scheme transaction type its string code, read through getTransactionType.
 */
package kd.fi.ict.enums;

/**
 * 对账方案的交易类型（transactiontype）
 */
public enum TransactionType {
    /** 现金流量 */
    CASH_FLOW("2");

    private final String transactionType;

    TransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }
}
