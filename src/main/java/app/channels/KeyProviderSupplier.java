/*
 * Supplies a value chosen by kind: kind 0 gives a loaded AndroidKeyStore, and any other kind gives
 * the ECParameterSpec of the secp256r1 curve. Checked exceptions from either lookup escape
 * unchanged through sneakyThrow.
 */
package app.channels;

import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

public final class KeyProviderSupplier implements f1.a_2 {
  public final int kind;

  public KeyProviderSupplier(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object a() {
    try {
      switch (kind) {
        case 0: {
          KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
          // The keystore must be loaded before use, and AndroidKeyStore takes no input stream,
          // hence null.
          keyStore.load(null);
          return keyStore;
        }
        default: {
          AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
          params.init(new ECGenParameterSpec("secp256r1"));
          return params.getParameterSpec(ECParameterSpec.class);
        }
      }
    } catch (Throwable t) {
      // sneakyThrow always throws, so this throw statement only tells Java that the method ends
      // here.
      throw KeyProviderSupplier.<RuntimeException>sneakyThrow(t);
    }
  }

  // Rethrows checked exceptions unchanged without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
