/*
 * Single shared event bus: send pushes any object into one PublishSubject, and subscribers receive
 * only events sent after they subscribe. Typed subscriptions filter with ofType, so they also
 * receive subclasses of the requested type.
 */
package com.weltavel.appmarket.rxbus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * RxBus
 */

public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final PublishSubject<Object> subject = PublishSubject.create();

    public static RxBus getBus()
    {
        return INSTANCE;
    }

    public void send(Object o)
    {
        subject.onNext(o);
    }

    public Observable<Object> toObservable()
    {
        return subject;
    }

    public <T> Observable<T> toObservable(Class<T> cls){
        return subject.ofType(cls);
    }

    public boolean hasObservers()
    {
        return subject.hasObservers();
    }

    /**
     * Keep the returned Disposable and dispose it to stop receiving; until then the subject holds
     * the consumer.
     */
    public <T> Disposable subscribe(Class<T> cls, Consumer<T> onNext)
    {
        return toObservable(cls).subscribe(onNext);
    }
}
