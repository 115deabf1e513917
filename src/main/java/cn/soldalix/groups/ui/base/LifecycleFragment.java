/*
 * Base fragment that turns its lifecycle into a stream and relays it to listeners. Most callbacks
 * run the framework handling, then call every FragmentListener, then emit the matching
 * RxFragmentLifeCycle value on a BehaviorSubject that bindLifecycle hands to RxUtils. Disposables
 * added through addDisposable are disposed when the view is destroyed. The toast and message
 * helpers do nothing once the fragment is not added, and otherwise forward to the host, which must
 * be a BaseActivity.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.utils.RxUtils;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
abstract class LifecycleFragment extends Fragment implements MessageNotifier {
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a binding made
     * mid-life still sees the current stage.
     */
    final io.reactivex.subjects.BehaviorSubject<RxFragmentLifeCycle> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();
    private ArrayList<FragmentListener> listeners;
    /**
     * Created on the first addDisposable and kept afterwards; it stays null until then, which
     * onDestroyView checks.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    public void showToastRes(int res) {
        // Before attach or after detach there is no activity to show the toast through, so the
        // call is dropped.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).showShortToastRes(res);
    }

    public void showToast(int res) {
        // Same as showToastRes; the argument is a string resource id, not a number to display.
        showToastRes(res);
    }

    public void showToastText(int msgId) {
        // Uses showLongToastRes, which reads the resource with getText, whereas showToastRes goes
        // through showShortToastRes and getString.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).showLongToastRes(msgId);
    }

    public void addDisposable(io.reactivex.disposables.Disposable d) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(d);
    }

    public void showMessage(CharSequence msg) {
        if (!isAdded()) {
            return;
        }
        // Token errors are not shown to the user.
        if (msg instanceof String) {
            if (((String) msg).contains("TOKEN信息错误")) {
                return;
            }
        }
        ((BaseActivity) getActivity()).showLongToast(msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onActivityCreated(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach listeners only while the fragment is added, unlike the other relays, which
        // have no such check.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        for (FragmentListener l : listeners) {
            l.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onAttach(this, activity);
            }
        }
        // Listeners hear of the attach before the ATTACH event is emitted; the same order holds in
        // the later relays.
        lifecycleSubject.onNext(RxFragmentLifeCycle.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(RxFragmentLifeCycle.CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (FragmentListener l : listeners) {
                    l.onDestroy(this);
                }
            }
            // Emptied after the last notification, so listeners are released with the fragment.
            listeners.clear();
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onDestroyView(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY_VIEW);
        // clear disposes every held subscription but leaves the container usable, so subscriptions
        // added for a new view go into the same one.
        if (null != disposables) {
            disposables.clear();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onDetach(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.DETACH);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onPause(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onResume(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.RESUME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onSaveInstanceState(this, outState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onStart(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onStop(this);
            }
        }
        lifecycleSubject.onNext(RxFragmentLifeCycle.STOP);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentListener l : listeners) {
                l.onViewStateRestored(this, savedInstanceState);
            }
        }
    }

    public <T> io.reactivex.ObservableTransformer<T, T> bindLifecycle(@NonNull RxFragmentLifeCycle event) {
        // The requested event and the live subject go to RxUtils.IoScheduler.bind, which builds
        // the transformer applied to a stream.
        return RxUtils.IoScheduler.bind(lifecycleSubject, event);
    }

    @Override
    public void showToast(CharSequence msg) {
        if (!isAdded()) {
            return;
        }
        // Token errors are not shown to the user.
        if (msg instanceof String) {
            if (((String) msg).contains("TOKEN信息错误")) {
                return;
            }
        }
        ((BaseActivity) getActivity()).showShortToast(msg);
    }
}
