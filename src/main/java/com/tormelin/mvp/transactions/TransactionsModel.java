/*
 * Counts pages for transaction requests, starting at page 1, with 20 items per page.
 */
package com.tormelin.mvp.transactions;

public class TransactionsModel implements TransactionsContract.Model {
    private int firstPage = 1;
    private int currentPage = firstPage;

    @Override
    public int nextPage() {
        // After resetPage, calls return 1, then 2.
        return currentPage++;
    }

    @Override
    public int resetPage() {
        currentPage = firstPage;
        return currentPage;
    }

    @Override
    public int getPageSize() {
        return 20;
    }
}
