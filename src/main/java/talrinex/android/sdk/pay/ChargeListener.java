package talrinex.android.sdk.pay;

/**
 * Marks the parts of the charge flow (controller, pay dialog, charge dialog).
 */
interface ChargeListener {
}
