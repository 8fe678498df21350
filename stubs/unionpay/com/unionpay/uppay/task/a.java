package com.unionpay.uppay.task;

/**
 * Stand-in for the UnionPay SDK's task list (its internals can't be had): the item clicks that
 * b, c and d hand on do nothing.
 */
final class a {

	static void access$900(a owner, r item) {
	}

	static void access$1000(a owner, r item) {
	}
}
