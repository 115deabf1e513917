/*
 * Shows a member's point totals and a grid of prizes that can be exchanged for points, and submits
 * an exchange for the prize the user picks. onCreate reads the contact, group and subtitle from
 * the arguments. onActivityCreated creates the EncourageManager and asks for the prize list; the
 * reply arrives in handleResponse and bindData draws it. Tapping a grid cell stores the prize in
 * selectedPrize and marks it in PrizeAdapter, and the confirm button sends that prize's id. After
 * a successful exchange the fragment opens the score detail screen and requests the list again,
 * and the grid is redrawn through the same adapter.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.EncourageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.PrizeData;
import cn.soldalix.groups.logic.transport.data.PrizeData.Prize;
import cn.soldalix.groups.logic.transport.data.PrizeData.UserScore;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

/**
 * 积分兑换
 */
@FragmentName("EvaluateConvertFragment")
public class EvaluateConvertFragment extends BaseFragment2 implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Created in onActivityCreated and reused for the first query, the exchange and the reload
     * after it; onClick uses it without a null check.
     */
    private EncourageManager exchangeRequest;
    private String contactId;
    private String subTitle;
    private String groupNumber; //群号
    private String groupId;
    private PrizeAdapter memberAdapter;

    private MemberGridExtGridView memberGrid; //奖品列表
    private View scoreLayout;
    private TextView totalText;
    private TextView remainText;
    private TextView prizeCountText;
    private Button confirmButton;
    /**
     * String form of the picked prize id. It is handed to the adapter so getView can draw the
     * check mark on the matching cell.
     */
    private String selectedPrizeId; //当前选中的奖品ID
    /**
     * Null until a grid cell whose prize has a non-null id is tapped. The confirm button refuses
     * to submit while it is null.
     */
    private Prize selectedPrize; //选中的奖品

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contactId and groupNumber go into both requests, groupId only into the score detail
        // intent, and subTitle only into the title bar.
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        subTitle = args.getString("sub_title");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.evaluate_convert);
        UIAction.setSubTitleText(this, subTitle);

        scoreLayout = view.findViewById(R.id.item);

        totalText = (TextView)view.findViewById(R.id.key);
        remainText = (TextView)view.findViewById(R.id.value);
        // The score row stays hidden until bindData finds a total or remaining score to show.
        // Tapping it opens the score detail screen.
        scoreLayout.setVisibility(View.GONE);
        scoreLayout.setOnClickListener(this);

        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setOnItemClickListener(this);

        prizeCountText = (TextView)view.findViewById(R.id.prize_count);

        confirmButton = (Button)view.findViewById(R.id.confirm);

        confirmButton.setOnClickListener(this);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        return inflater.inflate(R.layout.evaluate_convert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        exchangeRequest = new EncourageManager(getActivity().getApplicationContext());
        // The reply is dispatched to handleResponse through the listener wrapping this fragment,
        // and the prize-list case passes it to bindData.
        exchangeRequest.queryPrizeList(this.getCurrentUserId(),this.groupNumber,"prize_list",true,1,this.contactId,new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.confirm){
            // Nothing is sent until a prize has been tapped; a toast asks the user to choose one
            // instead.
            if(this.selectedPrize == null) {
                this.showToastText(R.string.please_select_exchange_prize_toast);
                return;
            }
            initHandler();
            // The loading indicator shown here is dismissed at the start of the exchange case in
            // handleResponse, whether the exchange succeeded or failed.
            showLoadingRes(R.string.submitting_data,false);
            exchangeRequest.optimizeExchangePrize(selectedPrize.getId(),this.groupNumber,this.contactId,new WeakRefResponseListener(this));
        } else if (id == R.id.item) {
            startActivity(NormalActivity.scoreDetailIntent(getActivity(), contactId, groupId, groupNumber));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch(response.getRequestInfo().getRequestId()) {
            // 奖品列表
            case 4610: {
                PrizeData data = (PrizeData) response.getData();
                // A missing body or any code other than 1 counts as failure: the response message
                // is shown and the grid is left as it was.
                if(data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // Always passes refresh as false, so the score row is rebuilt from every list
                // response.
                this.bindData(data, false);}
                break;
            // 兑换奖品
            case 4611: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2)response.getData();
                // Only code 1 counts as success. On failure selectedPrize is kept, so the user can
                // press confirm again.
                if(resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, this.getActivity(), response, 0);
                    return;
                }
                this.showToastText(R.string.evaluate_convert_success);
                startActivity(NormalActivity.scoreDetailIntent(getActivity(), contactId, groupId, groupNumber));
                // Reloads the list after opening the score detail screen. Its reply goes through
                // the prize-list case again, which updates the scores and the remaining counts in
                // the existing adapter.
                exchangeRequest.queryPrizeList(this.getCurrentUserId(),this.groupNumber,"prize_list",true,1,this.contactId,new WeakRefResponseListener(this));}
                break;
            default:
                super.handleResponse(response);
        }
    }


    /**
     * With refresh true the score row is only hidden. Otherwise the row is shown only when
     * userScore exists and at least one of its two scores is non-empty, and each score is passed
     * through StringUtils.formatValue into its format string. The first call creates the
     * PrizeAdapter and attaches it to the grid. Later calls replace the adapter's list and refresh
     * the grid, and the adapter keeps its selected id.
     */
    protected synchronized void bindData(PrizeData data, boolean refresh) {
        if(refresh) {
            this.scoreLayout.setVisibility(View.GONE);
        } else {
            UserScore userScore = data.userScore;
            if(userScore == null) {
                this.scoreLayout.setVisibility(View.GONE);
            } else if(StringUtils.isEmpty(userScore.totalScore) && StringUtils.isEmpty(userScore.remainScore)) {
                this.scoreLayout.setVisibility(View.GONE);
            } else {
                this.scoreLayout.setVisibility(View.VISIBLE);
                this.totalText.setText(getString(R.string.evaluate_conver_all_fmt, StringUtils.formatValue(userScore.totalScore)));
                this.remainText.setText(getString(R.string.evaluate_conver_remain_fmt, StringUtils.formatValue(userScore.remainScore)));
            }
        }
        List<Prize> list = data.getPrizes();
        if (memberAdapter == null) {
            memberAdapter = new PrizeAdapter(getActivity());
            memberAdapter.setItems(list);
            memberGrid.setMembers(memberAdapter);
        } else {
            memberAdapter.setItems(list);
            memberGrid.refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's getItem for that position.
        Prize prize = (Prize) parent.getItemAtPosition(position);

        // A cell whose prize has no id cannot be selected, so selectedPrize and the cost text stay
        // unchanged.
        if (prize != null && prize.getId()  != null) {

            selectedPrizeId = String.valueOf(prize.getId());

            if (memberAdapter != null) {
                memberAdapter.setSelectedId(selectedPrizeId);
                memberGrid.refresh();
            }

            this.selectedPrize = prize;

            // Shows how many points the chosen prize costs, taken from getIntegral.
            prizeCountText.setText(getString(R.string.evaluate_exchange_prize_count_fmt, selectedPrize.getIntegral()));
        }
    }

    /**
     * Each cell shows a logo, name, point cost, a check mark for the selected id, an optional
     * days-left row and a remaining count. setItems stores the given list itself, not a copy, and
     * a null list counts as zero items.
     */
    public static class PrizeAdapter extends FlaggedBaseAdapter {

        private LayoutInflater layoutInflater;
        private List<Prize> items;
        /**
         * Compared with each prize id after String.valueOf, so it must hold that same string form.
         */
        private String selectedId;
        private Context context;

        public PrizeAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setSelectedId(String id) {
            selectedId = id;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public void setItems(List<Prize> items) {
            this.items = items;
        }

        @Override
        public Prize getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            View v = convertView;
            ViewHolder holder;
            // A new cell inflates the layout and stores its views in a ViewHolder kept as the tag.
            // A recycled cell reads that holder back instead.
            if (v == null) {
                v = layoutInflater.inflate(R.layout.prize_list_item, parent, false);
                holder = new ViewHolder();
                v.setTag(holder);
                holder.iconView = (ScaleFixedImageView) v.findViewById(R.id.icon);
                holder.iconView.setHeightScale(0.5625f);
                holder.nameText = (TextView) v.findViewById(R.id.name);
                holder.valueText = (TextView) v.findViewById(R.id.value);
                holder.checkBox = (ImageView) v.findViewById(R.id.checkbox);
                holder.containerView = v.findViewById(R.id.lave_date_item);
                holder.dateText = (TextView) v.findViewById(R.id.lave_date);
                holder.countText = (TextView) v.findViewById(R.id.count);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Prize prize = getItem(position);

            ImageLoaderUtils.displayWithoutDefault(holder.iconView, ApiUrls.resolveFileUrl(prize.getLogo()));

            holder.nameText.setText(StringUtils.formatValue(prize.getName()));
            int integral = prize.getIntegral();
            String value = this.context.getString(R.string.evaluate_prize_count, integral);
            SpannableStringBuilder sb = new SpannableStringBuilder(value);
            // link_text is the fallback color. When UserInfo has an instance, the color it
            // resolves replaces it.
            int linkColor = this.context.getResources().getColor(R.color.link_text);
            UserInfo ui = UserInfo.getInstance();
            if(ui != null) {
                linkColor = ui.resolveColor(this.context);
            }
            ForegroundColorSpan span = new ForegroundColorSpan(linkColor);
            // The span runs from index 0 to length minus one, so every character except the last
            // is colored; for a five-character text, indices 0 to 3 are colored.
            sb.setSpan(span, 0, value.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueText.setText(sb);
            // The mark shows only on the cell whose id string equals selectedId. Every other cell
            // hides it explicitly, so a recycled cell never keeps an old mark.
            if (selectedId != null && StringUtils.isSameValue(selectedId, String.valueOf(prize.getId()))) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The days-left row is hidden when the expiry date is empty or DateUtils.parseDate
            // returns null.
            if(StringUtils.isEmpty(prize.getExpireDate())) {
                holder.containerView.setVisibility(View.GONE);
            } else {
                Date expireDate = DateUtils.parseDate(this.context,prize.getExpireDate());
                if(expireDate == null) {
                    holder.containerView.setVisibility(View.GONE);
                } else {
                    Date cdate = new Date();
                    // One is added to the count from DateUtils.daysBetween. The row shows when the
                    // result is zero or more, so a count of -1 still shows 0, while -2 or less
                    // hides the row.
                    int days =  DateUtils.daysBetween(this.context,cdate,expireDate) + 1;
                    if (days >= 0) {
                        holder.dateText.setText(this.context.getString(R.string.evaluate_lave_date_fmt, days));
                        holder.containerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.containerView.setVisibility(View.GONE);

                    }
                }
            }

            holder.countText.setText(this.context.getString(R.string.evaluate_lave_fmt,prize.getCount()));

            return v;
        }

        /**
         * Views of one cell. They are looked up once when the cell is inflated and reused when it
         * is recycled.
         */
        class ViewHolder {
            ScaleFixedImageView iconView;
            TextView nameText;
            TextView valueText;
            ImageView checkBox;
            View containerView;
            TextView dateText;
            TextView countText;
        }

    }

}
