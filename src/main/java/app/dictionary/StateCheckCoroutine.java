/*
 * Wraps a one-step coroutine body that reads the activity's preference provider and then finishes
 * with Boolean.FALSE without ever suspending.
 */
package app.dictionary;

import com.xr.aidictionary.MainActivity;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

public final class StateCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public StateCheckCoroutine(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StateCheckCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke builds a fresh copy bound to the given continuation and starts it with Unit,
        // so a single instance can be launched more than once.
        return ((StateCheckCoroutine) create((CoroutineScope) obj,
            (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value carries a failure, before any activity state is touched.
        ResultKt.throwOnFailure(obj);
        int marker = MainActivity.initMarker;
        // getValue() obtains the provider's value and getClass() throws if it is null; the value
        // itself is discarded.
        this.activity.prefsProvider.getValue().getClass();
        return Boolean.FALSE;
    }
}
