/*
 * Adds nothing to PostRequest and only gives that type a name in this package.
 */
package talrinex.android.sdk.model;

import talrinex.android.sdk.account.PostRequest;

public final class DefaultResult extends PostRequest {
}
