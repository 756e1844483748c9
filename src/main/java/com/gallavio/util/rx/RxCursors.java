package com.gallavio.util.rx;

import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Tuple;

import io.reactivex.Observable;

public class RxCursors {

    /**
     * Emits the result's tuples on subscription, then closes the result (also on error or
     * disposal). The result can be consumed once.
     */
    public static Observable<Tuple> consume(QueryResult result) {
        return Observable.using(
                () -> result,
                r -> Observable.<Tuple>generate(emitter -> {
                    if (r.hasMoreElements()) {
                        emitter.onNext(r.nextElement());
                    } else {
                        emitter.onComplete();
                    }
                }),
                QueryResult::close);
    }
}
