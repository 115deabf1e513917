package cn.soldalix.groups.utils;

import io.reactivex.annotations.NonNull;

/**
 * A single process-wide instance, created lazily. volatile makes the double-checked creation
 * publish a fully built object.
 */
public class RxBus {

    private final io.reactivex.e0.d_2<Object> subject;

    private RxBus() {
        subject = io.reactivex.e0.b_2.f().e();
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
        // Events are passed on only while subject.d() returns true. Otherwise they are dropped.
        if (subject.d()) {
            subject.onNext(object);
        }
    }

    /**
     * 接收消息
     *
     * @param eventType 接收的消息类型
     * @param action1   收到消息时的回调
     */
    public <T> io.reactivex.x.b_2 subscribe(Class<T> eventType, io.reactivex.z.g<T> action1) {
        return subject.b(eventType)
                .b(io.reactivex.d0.b_2.b())
                .a(io.reactivex.w.b.a_2.a())
                .a(action1);
    }
}
