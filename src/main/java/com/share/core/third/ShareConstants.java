/*
 * Holds one shared flag, enabled, which is set to true.
 */
package com.share.core.third;

public final class ShareConstants
{
    public static final boolean enabled = Boolean.TRUE;
}
