/*
 * Declares the two order-fix actions, close and fix, without arguments.
 */
package com.ralmetix.business;

/**
 * 订单补处理的操作
 */
public interface OrderFixOperations {
    void close();
    void fix();
}
