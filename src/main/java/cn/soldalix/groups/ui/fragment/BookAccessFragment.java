/*
 * Builds a menu of entries (query, warehousing, donation, scrap and, in one mode, subscription)
 * whose labels and destinations depend on an access mode passed in the arguments. onCreate reads
 * that mode and copies three identifiers from GroupSession. onViewCreated labels the rows and
 * registers this fragment as their click listener. onClick then forwards the identifiers to the
 * chosen screen. isBook chooses between two sets of titles and destination arguments at each step,
 * so it gives a meaningful answer only after onCreate has set accessMode.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.scancode.ScanBookScrapFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("BookAccessFragment")
public class BookAccessFragment extends BaseFragment {

    private String roleType;
    private String schoolId;
    private String accountId;
    private String accessMode;

    /**
     * The mode goes under the same extra key that onCreate looks up in the arguments; a null mode,
     * or no arguments at all, makes isBook false.
     */
    public static Intent newIntent(Context context, String accessMode){
        Intent intent = BaseFragment.createIntent(context, BookAccessFragment.class);
        intent.putExtra("", accessMode);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_access;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.enter:
                // Enter and donate both call newBookIntent with the same session identifiers; only
                // the final string is chosen by isBook.
                startActivity(NormalActivity.newBookIntent(getActivity(),
                        roleType, schoolId, accountId, isBook() ? ""
                                : ""));
                break;
            case R.id.scrap:
                startActivity(ScanBookScrapFragment.newIntent(getActivity(),
                        roleType, schoolId, accountId, isBook() ? ""
                                : ""));
                break;
            case R.id.search:
                // When isBook is true the periodical type search opens, otherwise the book type
                // search.
                startActivity(isBook() ? PeriodicalTypeSearchFragment.newIntent(getActivity(), "")
                        : BookTypeSearchFragment.newIntent(getActivity(), ""));
                break;
            case R.id.donate:
                startActivity(NormalActivity.newBookIntent(getActivity(),
                        roleType, schoolId, accountId, isBook() ? ""
                                : ""));
                break;
            case R.id.subscription:
                // The subscription row is made visible and clickable only when isBook is true, so
                // this case is reached only in that mode.
                Intent fragment = PublishPeriodicalFragment.createIntent(getActivity(),
                        roleType, schoolId, accountId,
                        GroupSession.getGroupType(),"");
                startActivity(fragment);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accessMode = bundle.getString("");
        }
        // The identifiers are read once per creation, so session changes made while this screen is
        // open are not seen here.
        roleType = GroupSession.getGroupId2();
        schoolId = GroupSession.getGroupNumber();
        accountId = GroupSession.getGroupName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // accountId, which holds the group name from the session, is used as the subtitle.
        setTitleAndSubTitle(getString(isBook() ? R.string.journal_title : R.string.book_title), accountId);
        UIAction.setItemValueRightAlignedClickable(view, R.id.search, R.string.title_query, this);
        UIAction.setItemValueRightAlignedClickable(view, R.id.enter, R.string.warehousing_title, this);

        UIAction.setItemValueRightAlignedClickable(view, R.id.donate, isBook() ? R.string.book_donate : R.string.alms_book_title, this);
        UIAction.setItemValueRightAlignedClickable(view, R.id.scrap, R.string.scrap, this);
        // Outside this mode the subscription row keeps its layout visibility and gets no click
        // listener.
        if (!isBook()) return;
        View subscriptionView = view.findViewById(R.id.subscription);
        TextView subscription = (TextView) subscriptionView.findViewById(R.id.key);
        subscription.setText(R.string.subscription);
        subscriptionView.setVisibility(View.VISIBLE);
        subscriptionView.setOnClickListener(this);
    }

    /**
     * True only when accessMode equals one of the fixed mode strings; equals is called on the
     * literals, so a null accessMode gives false rather than throwing.
     */
    private boolean isBook(){
        boolean flag = false;
        if ("".equals(accessMode) || "".equals(accessMode)
                || "".equals(accessMode)
                || "".equals(accessMode) || "".equals(accessMode)) {
            flag = true;
        }
        return flag;
    }
}
