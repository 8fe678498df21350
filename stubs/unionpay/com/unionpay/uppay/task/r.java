package com.unionpay.uppay.task;

/**
 * Stand-in for an item of the UnionPay SDK's task list.
 */
final class r {
}
