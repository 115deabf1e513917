/*
 * Keeps the root view it inflates so the lookup and item helpers can work on it, and injects
 * annotated fields from the arguments in onCreate. In onViewCreated it puts the back icon on the
 * title bar with this fragment as its click listener. In onActivityCreated it runs initViews and
 * then, while isCacheEnabled is true, loadCachedData, so subclass views exist before cached
 * replies are shown. Title and cache helpers delegate to UIAction and Utility, keyed by the
 * current user's id.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * Base fragment that inflates the layout from getRootLayoutId and handles the three title-bar
 * buttons.
 */
public abstract class BaseFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set in createContentView and null before the view is created. findViewByIdSafe and
     * postOnAnimation return null or do nothing while it is null, while the item helpers pass it
     * on as is.
     */
    private View rootView;

    protected static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivity.createIntent(context, clazz);
    }

    protected <T extends View> T findViewByIdSafe(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * The reply that a manager cached for the current user under the request's key (a request id,
     * as BaseManager.buildCacheKey builds it), or null when there is none.
     */
    protected <T> T getCacheData(Class<T> cls, String key) {
        String userId = getCurrentUserId();
        // The user id is passed both as the cache owner and into buildCacheKey, whose key field is
        // the lookup key.
        return Utility.getContentFromCache(getActivity(), userId,
                cn.soldalix.groups.logic.BaseManager.buildCacheKey(userId, key).key, cls);
    }

    protected void showTitle(@StringRes int resId) {
        UIAction.setTitleText(this, resId);
    }

    public void hideKeyboard() {
        ViewUtil.hideKeyboard(getView());
    }

    protected boolean checkLogin() {
        // Returns true when the user is a visitor, after opening the login screen, so true means
        // the action needs a login first.
        boolean visitor = UserInfo.getInstance().visitor;
        if (visitor) {
            startActivity(Login.createBaseIntent(getActivity()));
        }
        return visitor;
    }

    public void showKeyboard() {
        ViewUtil.showKeyboard(getView());
    }

    protected void onLeftButtonClick(View view, int id) {
        // Default for the back icon set in onViewCreated: the activity handles the click as a back
        // key press.
        getActivity().onBackPressed();
    }

    protected @LayoutRes int getRootLayoutId() {
        // Defaults to getLayoutId, which subclasses such as RecyclerViewFragment choose;
        // SettingFragment overrides this method instead.
        return getLayoutId();
    }

    /** Fills the @SimpleAutowire fields from the arguments again (onCreate fills them first). */
    protected void initAutowiredFields() {
        AutowireUtils.injectFieldsFromBundle(getArguments(), this);
    }

    protected void onRightImageButtonClick(View view, int id) {}

    protected void onRightButtonClick(View view, int id) {}

    protected void initViews() {

    }

    /** Set-up a subclass runs once its activity exists; none by default. */
    protected void initFragment() {
    }

    protected void setSubTitle(String text) {
        UIAction.setSubTitleText(this, text);
    }

    protected void setTitleAndSubTitle(String titleText, String subTitleText) {
        UIAction.setTitleText(this, titleText);
        UIAction.setSubTitleText(this, subTitleText);
    }


    protected void setTitle(String titleText) {
        UIAction.setTitleText(this, titleText);
    }

    protected View setItemKeyText(@IdRes int valueId, @StringRes int keyId) {
        return UIAction.setItemKeyText(rootView, valueId, keyId);
    }

    protected TextView setItemValueRightAligned(int valueId, int descId) {
        return UIAction.setItemValueRightAligned(rootView, valueId, descId);
    }

    protected TextView setItemValueRightAlignedClickable(int valueId, int descId) {
        return UIAction.setItemValueRightAlignedClickable(rootView, valueId, descId, this);
    }

    protected void setTitleAndSubTitleRes(int titleId, int subTitleId) {
        UIAction.setTitleText(this, titleId);
        UIAction.setSubTitleText(this, subTitleId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs before loadCachedData so the views the cache fills already exist.
        initViews();
        if (isCacheEnabled()) {
            loadCachedData();
        }
    }

    /**
     * Shows what the cache holds, before the page's own request answers.
     */
    protected void loadCachedData() {
    }

    /**
     * Default true; a subclass returns false to skip loadCachedData in onActivityCreated.
     */
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
		// Any other id is ignored here; subclasses that listen to other views override onClick and
		// pass unknown views back to this method.
		if (id == R.id.title_left_img_btn) {
			onLeftButtonClick(v, id);
		} else if (id == R.id.title_right_img_btn) {
			onRightImageButtonClick(v, id);
		} else if (id == R.id.title_right_btn) {
			onRightButtonClick(v, id);
		}
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Fields are filled before any subclass onCreate code that follows its super call, so that
        // code can already read them.
        AutowireUtils.injectFieldsFromBundle(bundle, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back icon gets this fragment as listener, so its click reaches onClick and then
        // onLeftButtonClick.
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the view is returned for the caller to add to the container
        // rather than added here.
        rootView = inflater.inflate(getRootLayoutId(), container, false);
        return rootView;
    }


    protected <T> T getCacheByKeys(Class<T> cls, String... keys) {
        return Utility.getCacheByKeys(getActivity(), getCurrentUserId(), cls, keys);
    }

    protected TextView setOptionalItem(int keyId, int valueId, boolean hasArrow) {
        return UIAction.setOptionalItem(rootView, keyId, valueId, this, hasArrow);
    }

    /**
     * Variant for items under a given view rather than the root view.
     */
    protected TextView setOptionalItem(View view, int keyId, int valueId, boolean hasArrow) {
        return UIAction.setOptionalItem(view, keyId, valueId, this, hasArrow);
    }

    public void postOnAnimation(Runnable action) {
        if (null != rootView) {
            rootView.postOnAnimation(action);
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
