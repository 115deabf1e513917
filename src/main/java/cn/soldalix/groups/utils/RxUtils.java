package cn.soldalix.groups.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Rx helpers of the app.
 */
public class RxUtils {

    /** The io scheduler, and transformers that use it or end a stream with a lifecycle event. */
    public static class IoScheduler {

        public static Scheduler get() {
            return Schedulers.io();
        }

        public static Scheduler getInstance() {
            return get();
        }

        /** Work on the io threads, results on the main thread. */
        public static <T> ObservableTransformer<T, T> transformer() {
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> upstream) {
                    return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }
            };
        }

        /** Ends the stream when the lifecycle emits the event. */
        public static <T, E> ObservableTransformer<T, T> bind(final BehaviorSubject<E> lifecycle, final E event) {
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> upstream) {
                    return upstream.takeUntil(lifecycle.filter(new Predicate<E>() {
                        @Override
                        public boolean test(E e) {
                            return e == event;
                        }
                    }));
                }
            };
        }
    }
}
