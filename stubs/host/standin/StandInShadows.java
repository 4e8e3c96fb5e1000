/*
 * Hands Robolectric the reset of the native game stand-in (NativeGame), which it runs before each
 * test as it does for its own shadows: each test starts with a new native game.
 */
package standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StandInShadows implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        NativeGame.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
