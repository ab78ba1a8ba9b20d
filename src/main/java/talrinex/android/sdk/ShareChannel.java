/*
 * A BitFlags subclass whose package-visible constructors take an extra byte argument only to reach
 * the private no-argument and int constructors.
 */
package talrinex.android.sdk;

import com.z.core.BitFlags;

public final class ShareChannel extends BitFlags {

  private ShareChannel() {
  }

  ShareChannel(byte b) {
    this();
  }

  private ShareChannel(int i) {
    super(i);
  }

  ShareChannel(int i, byte b) {
    this(i);
  }
}
