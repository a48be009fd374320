/*
 * Names the stages of polling an order's payment, ending paid, failed or timed out.
 */
package com.example.ui.screens

enum class PaymentPollState {
    ORDER_RECEIVED,
    POLLING,
    PAID,
    FAILED,
    TIMEOUT
}
