package app.dictionary;

import com.xr.aidictionary.MainActivity;

import context.Continuation;

import base.Unit;

import lambdas.SuspendLambda;

import functions.Function2;

import helpers.ResultKt;

import scope.CoroutineScope;

public final class StateCheckCoroutine extends SuspendLambda implements Function2 {
    public final MainActivity activity;

    public StateCheckCoroutine(MainActivity activity, Continuation continuation) {
        // Arity 2: invoke takes a scope and a continuation.
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call builds a fresh instance, so no state carries over between runs.
        return new StateCheckCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StateCheckCoroutine) create((CoroutineScope) obj,
            (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result before doing any work.
        ResultKt.throwOnFailure(obj);
        int marker = MainActivity.initMarker;
        ((PrefsStore) this.activity.prefsProvider.getValue()).getClass();
        // Always reports false once prefsProvider's value has been fetched and null-checked.
        return Boolean.FALSE;
    }
}
