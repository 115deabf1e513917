/*
 * Base for the app's activities. On Android N and later it applies the saved language to the
 * context. Its toast helpers show text or string resources through ToastUtil with the application
 * context. It relays lifecycle callbacks and activity results to a list of ActivityCallback
 * listeners: each relay first runs the framework's own handling and then calls every listener in
 * list order, and onDestroy also empties the list.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.utils.locale.LocaleUtil;
import cn.soldalix.groups.utils.ToastUtil;

import java.util.ArrayList;

abstract class BaseActivity extends FragmentActivity {
	/**
	 * Listeners that receive the relayed lifecycle calls; the list may be null, and every relay
	 * checks for null and empty before looping.
	 */
	private ArrayList<ActivityCallback> listeners;

    public void showShortToast(CharSequence text) {
        ToastUtil.showLong(getApplicationContext(), text);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only API 24 and later get the wrapped context; older versions attach newBase unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String language = AppPreferences.getLanguage(newBase);
            newBase = LocaleUtil.wrap(newBase, language);
        }
        // The wrap has to happen before this call, since the context passed to super becomes the
        // base that resources and strings are read from.
        super.attachBaseContext(newBase);
    }

    public void showMessage(CharSequence text) {
        showLongToast(text);
    }

    public void showToast(int stringId) {
        showShortToastRes(stringId);
    }

    public void showLongToast(CharSequence text) {
		ToastUtil.showShort(getApplicationContext(), text);
	}

    /**
     * getText keeps any styling in the resource, whereas showShortToastRes uses getString, which
     * returns plain text.
     */
    public void showLongToastRes(int stringId) {
        showLongToast(getText(stringId));
    }

    public void showShortToastRes(int stringId) {
        ToastUtil.showLong(getApplicationContext(), getString(stringId));
    }

	@Override
	public void finish() {
		super.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Listeners see the result after the activity's own handling, including the superclass's
		// dispatch to its fragments.
		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Listeners are told first and then removed, so a listener kept after destruction gets no
		// further calls.
		if (listeners != null) {
			if (!listeners.isEmpty()) {
				for (ActivityCallback l : listeners) {
					l.onDestroy();
				}
			}
			listeners.clear();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onNewIntent(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onPause();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onRestart();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle state) {
		super.onRestoreInstanceState(state);

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onRestoreInstanceState(state);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onResume();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onSaveInstanceState(outState);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onStart();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listeners != null && !listeners.isEmpty()) {
			for (ActivityCallback l : listeners) {
				l.onStop();
			}
		}
	}
}
