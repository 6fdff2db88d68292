/*
 * Runs one lookup job as a coroutine body picked by an integer kind: fetching a definition,
 * resolving a search with a local fallback, or fetching word suggestions. invoke asks create for a
 * fresh instance bound to the given continuation and runs its invokeSuspend once with Unit as the
 * starting result. Each branch calls plain methods and returns the result directly without
 * suspending, so runSearchFetch, which passes null for both scope and continuation, gets the value
 * on the calling thread. Any exception from the work reaches the caller as thrown.
 */
package app.dictionary;

import java.net.URLEncoder;

import com.xr.aidictionary.MainActivity;

import app.dictionary.model.LookupResult;
import app.dictionary.model.WordEntry;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * One class runs eight jobs chosen by kind. create() must pass kind through unchanged, or the new
 * instance would run a different branch.
 */
public final class SearchFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Read by create, invoke and invokeSuspend; values 0 to 6 pick their own branch, and any other
     * value runs the default branch.
     */
    public final int kind;
    public final MainActivity activity;
    public final String query;

    /**
     * Arity 2 matches Function2; the continuation may be null, as runSearchFetch passes it.
     */
    public SearchFetchCoroutine(MainActivity activity, String query, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Any kind outside 0 to 6 maps to 7. For example, kind 9 yields an instance with kind 7,
        // which runs the same default branch, so behaviour is kept.
        switch (kind) {
            case 0:
                return new SearchFetchCoroutine(activity, query, continuation, 0);
            case 1:
                return new SearchFetchCoroutine(activity, query, continuation, 1);
            case 2:
                return new SearchFetchCoroutine(activity, query, continuation, 2);
            case 3:
                return new SearchFetchCoroutine(activity, query, continuation, 3);
            case 4:
                return new SearchFetchCoroutine(activity, query, continuation, 4);
            case 5:
                return new SearchFetchCoroutine(activity, query, continuation, 5);
            case 6:
                return new SearchFetchCoroutine(activity, query, continuation, 6);
            default:
                return new SearchFetchCoroutine(activity, query, continuation, 7);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Every branch does the same thing: it builds a new instance through create and runs it
        // with Unit, so the instance invoke is called on is never itself run.
        switch (this.kind) {
            case 0:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SearchFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    // Throws only when obj is a failed Result; the Unit that invoke passes goes
                    // through.
                    ResultKt.throwOnFailure(obj);
                    // Kinds 0 and 4 both return the activity's definition fetch for the query
                    // unchanged.
                    return this.activity.fetchDefinition(this.query);
                case 1:
                    ResultKt.throwOnFailure(obj);
                    LookupResult lookupResult;
                    // If the search throws, fall back to the local lookup. An error result is
                    // built only when that finds nothing too.
                    try {
                        // Only an Exception thrown here is caught; an Error propagates to the
                        // caller.
                        lookupResult = MainActivity.resolveSearchResult(this.activity, this.query);
                    } catch (Exception e) {
                        WordEntry wordEntry = this.activity.lookupWordLocally(this.query);
                        if (wordEntry != null) {
                            // A local match becomes a result carrying the found entry and an empty
                            // message.
                            lookupResult = new LookupResult(true, "", wordEntry, true);
                        } else {
                            String message = e.getMessage();
                            if (message == null) {
                                // Covers exceptions without a message, so the text never reads
                                // "Error: null".
                                message = "Something went wrong while fetching data.";
                            }
                            // For example, an exception with the message "timeout" gives the text
                            // "Error: timeout" and no entry.
                            lookupResult = new LookupResult(false, "Error: ".concat(message), null, false);
                        }
                    }
                    return lookupResult;
                case 2:
                    ResultKt.throwOnFailure(obj);
                    // Kinds 2, 3, 5 and the default all ask WordSuggester with the activity's
                    // shared HTTP client.
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 3:
                    ResultKt.throwOnFailure(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 4:
                    ResultKt.throwOnFailure(obj);
                    return this.activity.fetchDefinition(this.query);
                case 5:
                    ResultKt.throwOnFailure(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 6:
                    ResultKt.throwOnFailure(obj);
                    // Unlike the other kinds, this uses the sug endpoint with up to 8 results, and
                    // the query is encoded exactly as given.
                    String encoded = URLEncoder.encode(this.query, "UTF-8");
                    // URLEncoder uses form encoding, so "ice cream" is sent as "ice+cream", and
                    // "&" or "?" in the query cannot end the s parameter.
                    return this.activity.fetchSuggestions("https://api.datamuse.com/sug?s=" + encoded + "&max=8");
                default:
                    ResultKt.throwOnFailure(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
            }
        } catch (Throwable th) {
            // Rethrows checked exceptions unwrapped, since invokeSuspend cannot declare them.
            // Errors pass through unchanged as well.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable itself is thrown; the
        // RuntimeException return type only lets the caller write "throw sneakyThrow(th)" so the
        // compiler sees that the path ends.
        throw (T) thrown;
    }
}
