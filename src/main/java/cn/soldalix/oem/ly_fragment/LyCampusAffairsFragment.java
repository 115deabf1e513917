/*
 * Web page fragment that loads a fixed report page from the API server with its title bar hidden,
 * and passes group and user context into the page as a JavaScript call. orgType is read from the
 * arguments that showPayDialog sets, and after the first page load finishes onPageFinished sends
 * the message once. sendGroupAction sends it again for another group on demand. Both build the
 * call through queryMessageAndOpen.
 */
package cn.soldalix.oem.ly_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.ValueCallback;

import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;

@FragmentName("LYCampusAffairsFragment")
public class LyCampusAffairsFragment extends WebPageFragment {

    private String orgType;

    /**
     * Serialises a WebActionMessage with Gson and wraps the JSON as a single-quoted argument to
     * wc.postAction inside a javascript: string.
     */
    private String queryMessageAndOpen(String groupNumber, String orgType) {
        Gson gson = new Gson();
        WebActionMessage message = new WebActionMessage();
        message.setGroupNumber(groupNumber);
        message.setOrgType(orgType);
        message.setType("userInfo");
        message.setUserId(getCurrentUserId());
        String param = gson.toJson(message);
        return "javascript:wc.postAction('" + param + "')";
    }

    /**
     * True until the first onPageFinished sends the message, so later page loads don't send it
     * again.
     */
    private boolean needsInit = true;

    /**
     * Builds the fragment with arguments that hide the initial back button and carry the group
     * number and org type.
     */
    public static LyCampusAffairsFragment showPayDialog(String groupNumber, String orgType) {
        Bundle args = new Bundle();
        args.putBoolean("hide_initial_back", true);
        args.putString("group_number", groupNumber);
        args.putString("org_type", orgType);
        LyCampusAffairsFragment mfrag = new LyCampusAffairsFragment();
        mfrag.setArguments(args);
        return mfrag;
    }

    @Override
    protected void onPageFinished(MGWebView viewer, String url) {
        super.onPageFinished(viewer, url);
        if (needsInit) {
            final String jscode = queryMessageAndOpen(groupNumber, orgType);
            // The callback ignores whatever value the script returns.
            this.webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
            this.needsInit = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgType = bundle.getString("org_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is hidden and the imageListener bridge removed before the page URL is set.
        ViewUtil.setGone(this.titleBar);
        this.webView.removeJavascriptInterface("imageListener");
        StrBuilder.Builder serverUrl = StrBuilder.newBuilder();
        serverUrl.append(ApiUrls.getServerUrl());
        // The part after # selects the leya route inside report.html.
        serverUrl.append("/h5app/report.html#/leya");
        setPageUrl(serverUrl.build());
    }

    /**
     * Sends the message for the given chat's group number and org type to the loaded page; a null
     * callback sends nothing, and unlike onPageFinished this isn't limited by needsInit.
     */
    public void sendGroupAction(AbstractItemLoader.ChatCallback callback) {
        if (callback != null) {
            final String jscode = queryMessageAndOpen(callback.getGroupNumber(), callback.getOrgType());
            this.webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }


    private static class WebActionMessage {
        public void setGroupNumber(String groupNumber) {
        }

        public void setOrgType(String orgType) {
        }

        public void setType(String s) {
        }

        public void setUserId(String mUserId) {
        }
    }
}
