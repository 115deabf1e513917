/*
 * Lists the cards of one group and chooses its source by message type: "1131" calls
 * getVCardsDetail and "1243" calls getAnswerCardList. Four list response ids store the result in
 * mCards. Unless the screen was opened from search, the list is then filtered locally by user name
 * as the search text changes. Submitting a query instead asks the server to search under the
 * parent id. Tapping a row opens VCardListFragment when the card has sub-cards and VCardFragment
 * otherwise, and an OK result for request code 1 or 2 reloads the list.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("VCardsDetailFragment")
public class VCardsDetailFragment extends WithKVRecycleViewFragment<VCardsResp.Card>
        implements SearchBar.OnSearchListener, SearchBar.OnUserSearchListener {

    @SimpleAutowire("group_name")
    private String mGroupName;

    @SimpleAutowire("group_id")
    protected String mGroupId;

    /**
     * Shows the add button and makes rows without sub-cards display their own decimalCardId.
     */
    @SimpleAutowire("flag")
    private boolean mIsEvaluationCard;

    /**
     * Chooses both the load call and the row binding. Any value other than "1131" or "1243" loads
     * nothing and leaves the value column untouched.
     */
    @SimpleAutowire("message_type")
    private String mMessageType;

    @SimpleAutowire("parent_id")
    protected String mParentId;

    /**
     * In this mode typing does not filter locally, and clearing the search empties the list.
     */
    @SimpleAutowire("is_from_search")
    private boolean mIsFromSearch;

    protected TerminalManager mDataService;

    //班级卡或者成绩反馈卡片
    private List<VCardsResp.Card> mCards;

    //过滤过的集合
    private List<VCardsResp.Card> mFilteredCards;

    /**
     * Starts empty, and every name contains "", so the first load shows all cards.
     */
    private String mSearchKeyword = "";
    private SearchBar mSearchBar;

    private boolean isMessageType1243() {
        return "1243".equals(mMessageType);
    }

    private boolean isMessageType1131() {
        return "1131".equals(mMessageType);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Null data or any code other than 1 stops here with the server message, and mCards keeps
        // its old value.
        if (resp == null || resp.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        int requestId = r.getRequestId();
        // All four ids deliver a card list and share the same handling.
        switch (requestId) {
            case 0x4101:
            case 0x410A:
            case 0x4201:
            case 0x4311:
                dismissLoading();
                mCards = ((VCardsResp) resp).getCards();

                //如果不是来自搜索，则过滤
                if (StringUtils.isEmpty(mSearchKeyword) && !mIsFromSearch) {
                    filterCards();
                } else {
                    this.adapter.setNewData(mCards);
                }
                break;
            default: {
                super.handleResponse(response);
                break;
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recycler_view_layout;
    }

    @Override
    protected void onRightImageButtonClick(View v, int id) {
        super.onRightImageButtonClick(v, id);
        //成绩反馈卡片
        VCardsResp.Card card = new VCardsResp.Card();
        // mParentId must be a numeric string, or Long.valueOf throws. The new card carries only
        // the school id.
        card.setSchoolId(Long.valueOf(mParentId));
        VCardFragment.start(this, mMessageType, mGroupId, card, mIsEvaluationCard, 1);
    }

    /**
     * Protected so a subclass can swap the request. The response must still arrive with one of the
     * ids that handleResponse handles.
     */
    protected void loadCards() {
        showLoadingRes(R.string.loading_data, true);
        initHandler();

        // Any other message type sends no request.
        if (isMessageType1131()) {
            mDataService.getVCardsDetail(mGroupId, new WeakRefResponseListener(this));
        } else if (isMessageType1243()) {
            mDataService.getAnswerCardList(mGroupId, (Response.ResponseListener) new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before loadCards, which uses it.
        mDataService = new TerminalManager(getActivity().getApplicationContext());
        loadCards();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            //创建班级卡返回后更新数据
            case 2:
                //成绩反馈卡创建后数据刷新
            case 1:
                loadCards();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The position indexes the adapter's current data, which may be the filtered list rather
        // than mCards.
        VCardsResp.Card card = this.adapter.getData().get(position);
        card.setSchoolId(Long.valueOf(mParentId));
        // Cards with sub-cards open the list screen, passing the no-group flag with request code
        // 2. Others open the single-card screen with code 1.
        if (Utility.isCollectionNotEmpty(card.getCards())) {
            VCardListFragment.start(this, mParentId, mGroupId, card, isNoGroupMode(), 2);
        } else {
            VCardFragment.start(this, mMessageType, mGroupId, card, mIsEvaluationCard, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(mGroupName);
        if (mIsEvaluationCard) {
            UIAction.setRightTitleImageButton(view, R.drawable.icon_title_bar_add, this);
        }
        mSearchBar = (SearchBar) view.findViewById(R.id.search_bar);
        mSearchBar.setOnSearchListener(this);
        mSearchBar.setUserSearchListener(this);
    }

    @Override
    public void onUserSearch(SearchBar searchBar, String query) {
        mSearchKeyword = query;
        //班级卡服务查询
        showProgress(R.string.loading_data);
        // A server search scoped by the parent id. Its response goes through handleResponse, where
        // the non-empty keyword skips local filtering.
        mDataService.searchSchoolCardListByKey(mParentId, mSearchKeyword, new WeakRefResponseListener(this));
    }

    //区分入口
    public static void start(Context context, String id, String name, String type, String parentId, boolean isE) {
        // Opening from this overload is never treated as coming from search.
        start(context, id, name, type, parentId, isE, false);
    }

    public static void start(Context context, String id, String name, String type, String parentId, boolean isE, boolean fromSearch) {
        Intent intent = BaseFragment.createIntent(context, VCardsDetailFragment.class);
        // Extras are keyed by this class's autowired fields.
        AutowireUtils.injectIntentExtras(intent, VCardsDetailFragment.class,
                id, name, type, parentId, isE, fromSearch);
        context.startActivity(intent);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        mSearchKeyword = searchText;
        //过滤器过滤
        if (!mIsFromSearch) {
            filterCards();
        }
    }

    /**
     * Holds the running filter so that a new keystroke can cancel the previous one.
     */
    private Disposable mSearchDisposable;

    //本地过滤
    private void filterCards() {
        // There is nothing to filter before the first load, or when the load returned no cards.
        if (Utility.isCollectionEmpty(mCards)) {
            return;
        }

        if (mSearchDisposable != null && !mSearchDisposable.isDisposed()) {
            mSearchDisposable.dispose();
            mSearchDisposable = null;
        }

        // No scheduler is set, so the filter runs on the calling thread. The match is
        // case-sensitive: with names "Li Lei" and "Han" and keyword "Li", only "Li Lei" is kept.
        mSearchDisposable = Observable.fromIterable(mCards)
                .filter(new Predicate<VCardsResp.Card>() {
                    @Override
                    public boolean test(VCardsResp.Card card) throws Exception {
                        // A null name is treated as empty, so it matches only an empty keyword.
                        return StringUtils.nullToEmpty(card.getUserName()).contains(mSearchKeyword);
                    }
                })
                .collect(new Callable<List<VCardsResp.Card>>() {
                    @Override
                    public List<VCardsResp.Card> call() throws Exception {
                        List<VCardsResp.Card> filterContacts = new ArrayList<>();
                        return filterContacts;
                    }
                }, new BiConsumer<List<VCardsResp.Card>, VCardsResp.Card>() {
                    @Override
                    public void accept(List<VCardsResp.Card> contacts, VCardsResp.Card info) throws Exception {
                        contacts.add(info);
                    }
                })
                .subscribe(new BiConsumer<List<VCardsResp.Card>, Throwable>() {
                    @Override
                    public void accept(List<VCardsResp.Card> res, Throwable throwable) throws Exception {
                        // The filtered result replaces the shown data, while mCards keeps the full
                        // list for the next keystroke.
                        mFilteredCards = res;
                        setData(mFilteredCards);
                    }
                });
    }


    //本地搜索后，如果是来自搜索联系人则只显示当前过滤的人,退出搜索框后回复原数据
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        if (mIsFromSearch) {
            // In search mode the results are cleared. Otherwise the full unfiltered list comes
            // back.
            setData((List<VCardsResp.Card>) null);
        } else {
            setData(mCards);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VCardsResp.Card data) {
        super.bindItem(holder, data);
        holder.setText(R.id.key, StringUtils.nullToEmpty(data.getUserName()));
        // For "1131": one sub-card shows its decimalCardId, and several show a count, so 3
        // sub-cards format vcard_money_count_fmt with 3.
        if (isMessageType1131()) {
            List<VCardsResp.Card> cards = data.getCards();
            if (Utility.isCollectionNotEmpty(cards)) {
                int size = cards.size();
                String human = size == 1 ? cards.get(0).decimalCardId : getString(R.string.vcard_money_count_fmt, size);
                holder.setText(R.id.value, human);
            } else {
                // Without sub-cards, evaluation mode shows the card's own decimalCardId. Otherwise
                // the value column is blanked.
                if (mIsEvaluationCard) {
                    holder.setText(R.id.value, StringUtils.nullToEmpty(data.decimalCardId));
                } else {
                    holder.setText(R.id.value, "");
                }
            }
        } else if (isMessageType1243()) {
            // For "1243" the value column shows the card id, or empty text when it is null.
            holder.setText(R.id.value, StringUtils.nullToEmpty(data.getCardId()));
        }
    }

    /**
     * false here and true in NoGroupCardDetailFragment. It is used only when opening
     * VCardListFragment.
     */
    protected boolean isNoGroupMode() {
        return false;
    }

}
