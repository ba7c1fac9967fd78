/*
 * Each method builds a value from its arguments through kotlin.coroutines.intrinsics.a and passes
 * it, with v.a, to g_2. Any Throwable raised in those steps is caught, converted by k_2.a, and
 * handed to m on a continuation argument instead of propagating to the caller.
 */
package kotlinx.coroutines.s2;

import kotlin.Result;
import kotlin.coroutines.c;
import kotlin.jvm.b.l_2;
import kotlin.jvm.b.p;
import kotlin.k_2;
import kotlin.v;

import kotlinx.coroutines.internal.g_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class a {

    /**
     * Here the failure goes to errorContinuation, a separate argument from the continuation that
     * was passed in.
     */
    public static final void a(@NotNull c<? super v> continuation, @NotNull c<?> errorContinuation) {
        try {
            c intercepted = kotlin.coroutines.intrinsics.a.c(continuation);
            Result.a companion = Result.g;
            v unit = v.a;
            Result.a(unit);
            g_2.c(intercepted, unit, null, 2, null);
        } catch (Throwable e) {
            Result.a companion = Result.g;
            Object failure = k_2.a(e);
            Result.a(failure);
            errorContinuation.m(failure);
        }
    }

    public static final <T> void b(@NotNull l_2<? super c<? super T>, ? extends Object> block, @NotNull c<? super T> completion) {
        try {
            // Block and completion are combined by intrinsics.a.a before the intercepting step.
            c intercepted = kotlin.coroutines.intrinsics.a.c(kotlin.coroutines.intrinsics.a.a(block, completion));
            Result.a companion = Result.g;
            v unit = v.a;
            Result.a(unit);
            g_2.c(intercepted, unit, null, 2, null);
        } catch (Throwable e) {
            Result.a companion = Result.g;
            Object failure = k_2.a(e);
            Result.a(failure);
            completion.m(failure);
        }
    }

    public static final <R, T> void c(@NotNull p<? super R, ? super c<? super T>, ? extends Object> block, R receiver, @NotNull c<? super T> completion, @Nullable l_2<? super Throwable, v> handler) {
        try {
            // Unlike a and b, the handler is passed to g_2.b rather than using g_2.c with null.
            c intercepted = kotlin.coroutines.intrinsics.a.c(kotlin.coroutines.intrinsics.a.b(block, receiver, completion));
            Result.a companion = Result.g;
            v unit = v.a;
            Result.a(unit);
            g_2.b(intercepted, unit, handler);
        } catch (Throwable e) {
            Result.a companion = Result.g;
            Object failure = k_2.a(e);
            Result.a(failure);
            completion.m(failure);
        }
    }

    public static void d(p block, Object receiver, c completion, l_2 handler, int defaults, Object unused) {
        // Bit value 4 in defaults clears the handler: defaults 4 passes null to c, while defaults
        // 3 keeps the given handler.
        if ((defaults & 4) != 0) {
            handler = null;
        }
        c(block, receiver, completion, handler);
    }
}
