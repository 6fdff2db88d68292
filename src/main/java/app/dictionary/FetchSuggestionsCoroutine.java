package app.dictionary;

import java.net.URLEncoder;

import com.xr.aidictionary.MainActivity;

import app.dictionary.model.LookupResult;
import app.dictionary.model.WordEntry;

/**
 * One class runs eight jobs chosen by kind. create() must pass kind through unchanged, or the new
 * instance would run a different branch.
 */
public final class FetchSuggestionsCoroutine extends j4.i_2 implements p4.p_2 {
    public final int kind;
    public final MainActivity activity;
    public final String query;

    public FetchSuggestionsCoroutine(MainActivity activity, String query, h4.d_2 continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final h4.d_2 create(Object value, h4.d_2 continuation) {
        switch (kind) {
            case 0:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 0);
            case 1:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 1);
            case 2:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 2);
            case 3:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 3);
            case 4:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 4);
            case 5:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 5);
            case 6:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 6);
            default:
                return new FetchSuggestionsCoroutine(activity, query, continuation, 7);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 1:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 2:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 3:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 4:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 5:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            case 6:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
            default:
                return ((FetchSuggestionsCoroutine) create((x4.u_2) p1, (h4.d_2) p2)).invokeSuspend(d4.h.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    p5.l_2.F(obj);
                    return this.activity.fetchDefinition(this.query);
                case 1:
                    p5.l_2.F(obj);
                    LookupResult lookupResult;
                    // If the search throws, fall back to the local lookup. An error result is
                    // built only when that finds nothing too.
                    try {
                        lookupResult = MainActivity.resolveSearchResult(this.activity, this.query);
                    } catch (Exception e) {
                        WordEntry wordEntry = this.activity.lookupWordLocally(this.query);
                        if (wordEntry != null) {
                            lookupResult = new LookupResult(true, null, wordEntry, 2);
                        } else {
                            String message = e.getMessage();
                            if (message == null) {
                                // Covers exceptions without a message, so the text never reads
                                // "Error: null".
                                message = "Something went wrong while fetching data.";
                            }
                            lookupResult = new LookupResult(false, "Error: ".concat(message), null, 12);
                        }
                    }
                    return lookupResult;
                case 2:
                    p5.l_2.F(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 3:
                    p5.l_2.F(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 4:
                    p5.l_2.F(obj);
                    return this.activity.fetchDefinition(this.query);
                case 5:
                    p5.l_2.F(obj);
                    return WordSuggester.fetchSuggestions(this.activity.httpClient, this.query);
                case 6:
                    p5.l_2.F(obj);
                    // Unlike the other kinds, this uses the sug endpoint with up to 8 results, and
                    // the query is encoded exactly as given.
                    String encoded = URLEncoder.encode(this.query, "UTF-8");
                    return this.activity.fetchSuggestions("https://api.datamuse.com/sug?s=" + encoded + "&max=8");
                default:
                    p5.l_2.F(obj);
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
        throw (T) thrown;
    }
}
