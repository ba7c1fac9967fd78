/*
 * Its only method, a, always throws a NullPointerException, because throw null throws that
 * exception when the thrown value is null.
 */
package kotlinx.coroutines.flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class l1 implements d {
    @Override // kotlinx.coroutines.flow.d
    @Nullable
    public Object a(Object value, @NotNull kotlin.coroutines.c continuation) {
        throw null;
    }
}
