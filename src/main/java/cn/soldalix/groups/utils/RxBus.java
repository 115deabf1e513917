/*
 * A process-wide event bus on a serialized PublishSubject. post hands an object to current
 * subscribers, and subscribe returns a stream filtered to one event type. The single instance is
 * created lazily with double-checked locking.
 */
package cn.soldalix.groups.utils;

import io.reactivex.annotations.NonNull;

public class RxBus {

    private final io.reactivex.subjects.Subject<Object> subject;

    private RxBus() {
        // toSerialized lets onNext calls from several threads arrive one at a time.
        subject = io.reactivex.subjects.PublishSubject.create().toSerialized();
    }

    private static volatile RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 发送消息
     *
     * @param object 消息对象
     */
    public void post(@NonNull Object object) {
        // Events are passed on only while subject.hasObservers() returns true. Otherwise they are dropped.
        if (subject.hasObservers()) {
            subject.onNext(object);
        }
    }

    /**
     * 接收消息
     *
     * @param eventType 接收的消息类型
     * @param action1   收到消息时的回调
     */
    public <T> io.reactivex.disposables.Disposable subscribe(Class<T> eventType, io.reactivex.functions.Consumer<T> action1) {
        // ofType passes only events that are instances of eventType, and the consumer runs on the
        // Android main thread. Disposing the returned Disposable ends the subscription, and events
        // posted earlier are not replayed.
        return subject.ofType(eventType)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(action1);
    }
}
