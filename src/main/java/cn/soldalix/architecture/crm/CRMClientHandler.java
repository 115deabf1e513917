/*
 * Holds the views of a CRM client form and wires them up, carries the form's values across state
 * saves, assembles a ContactBundle and checks required fields. bindViews must run first: it looks
 * up each view in the given layout, sets labels and hints, routes taps to one shared listener, and
 * hides the members-count item, the power item and the managers arrow. Until then the view fields
 * are null, and validate would throw. SavedState carries values through a Parcel, storing both
 * lists as JSON text, and ClientBuilder fills a ContactBundle supplied from outside through
 * providers and a consumer.
 */
package cn.soldalix.architecture.crm;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactBundle;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public class CRMClientHandler {
    public ImageView avatarView;
    public TextView nameView;
    public TextView typeView;
    public TextView addressView;
    public View membersCountItem;
    public TextView classCountView;
    public TextView powerView;
    public TextView managersView;
    public View classCountItem;
    public View managersItem;
    public ImageView arrowView;
    public TextView channelView;
    public TextView relatedView;
    public LinearLayout contactListView;
    public TextView operationManagerView;
    public TextView relatedSchoolView;
    public EditText reasonEdit;
    public TextView onlineProductManagerView;
    public TextView categoryView;
    public TextView wxGroupView;

    /**
     * The same listener is set on the avatar, add-contact and related items and passed to each
     * UIAction.setOptionalItem call, so it has to tell its sources apart by view.
     */
    public void bindViews(View view, View.OnClickListener listener) {
        View item = view.findViewById(R.id.avatar);
        item.setOnClickListener(listener);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.crm_client_info_v1p1_avatar);
        avatarView = item.findViewById(com.huawei.hms.R.id.icon);
        avatarView.setImageResource(R.drawable.ic_avatar_def_2);

        // setOptionalItem gets the container id, a label and the listener, and the TextView it
        // returns is kept as the value view. The last flag differs per item and is passed through
        // as given.
        nameView = UIAction.setOptionalItem(view, R.id.name_item, R.string.crm_client_info_v1p1_name, listener, false);
        typeView = UIAction.setOptionalItem(view, R.id.type_item, R.string.crm_client_info_v1p1_type, listener, true);
        addressView = UIAction.setOptionalItem(view, R.id.address_item, R.string.crm_client_info_v1p1_address, listener, false);
        // Turns off single-line mode so an address can wrap over several lines.
        addressView.setSingleLine(false);
        classCountItem = view.findViewById(R.id.class_count_item);
        classCountView = UIAction.setOptionalItem(view, R.id.class_count_item, R.string.crm_client_info_v1p1_class_count, listener, false);
        // The members-count item is set up but hidden, and its value view is not kept.
        membersCountItem = view.findViewById(R.id.members_count_item);
        UIAction.setOptionalItem(view, R.id.members_count_item, R.string.crm_client_info_v1p1_members_count, listener, true);
        membersCountItem.setVisibility(View.GONE);
        View powerItem = view.findViewById(R.id.power_item);
        powerView = UIAction.setOptionalItem(view, R.id.power_item, R.string.crm_client_info_v1p1_power, listener, true);
        powerItem.setVisibility(View.GONE);
        // Unlike the other rows, the managers item is not built through setOptionalItem: its value
        // view is looked up directly and its arrow is hidden.
        managersItem = view.findViewById(R.id.managers_item);
        managersView = view.findViewById(R.id.managers);
        arrowView = managersItem.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.section_title)).setText(R.string.crm_client);

        // The divider background is applied with the item's padding kept, before the item is
        // labelled.
        UIAction.setBackgroundResourceKeepPadding(view.findViewById(R.id.channel_item), R.drawable.bg_pref_item_divider);
        channelView = UIAction.setOptionalItem(view, R.id.channel_item, R.string.crm_contract_relative_agent, listener, true);

        item = view.findViewById(R.id.add_contact_item);
        item.setOnClickListener(listener);

        item = view.findViewById(R.id.related_item);
        item.setOnClickListener(listener);
        relatedView = view.findViewById(R.id.related);
        relatedView.setHint(R.string.hint_optional);

        contactListView = view.findViewById(R.id.contact_list);

        operationManagerView = UIAction.setOptionalItem(view, R.id.operation_item, R.string.crm_client_offline_product_manager, listener, true);
        relatedSchoolView = UIAction.setOptionalItem(view, R.id.related_school, R.string.crm_client_related_school, listener, true);

        // The free-text reason field gets the leave-reason hint.
        reasonEdit = view.findViewById(com.huawei.hms.R.id.text);
        reasonEdit.setHint(R.string.leave_reason_hint);

        onlineProductManagerView = UIAction.setOptionalItem(view, R.id.online_product_manager_item, R.string.crm_client_online_product_manager, listener, true);
        categoryView = UIAction.setOptionalItem(view, R.id.category_item, R.string.create_course_sort, listener, true);
        wxGroupView = UIAction.setOptionalItem(view, R.id.wx_group_item, R.string.wx_group, listener, true);
    }

    /**
     * Parcelable snapshot of the form's values. readFromParcel must read fields in exactly the
     * order writeToParcel writes them, or every later field is misread.
     */
    public static class SavedState implements android.os.Parcelable {
        public String clientName;
        public String clientType;
        public List<CategoryResp.Category> categories;
        public ReverseGeoCodeResult.AddressComponent addressComponent;
        public String address;
        public LatLng location;
        public String channel;
        public String operationManager;
        public long classCount;
        public String relatedSchool;
        public String onlineProductManager;
        public List<GroupRelationInfo> relations;
        public long membersCount;
        public String wxGroup;
        // not written to the parcel
        public String remark;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState() {
        }

        public SavedState(Parcel in) {
            readFromParcel(in);
        }

        /**
         * A list saved as null is written as a null string. When StringUtils.isEmpty reports the
         * read string empty, parsing is skipped and the list stays null.
         */
        private void readFromParcel(Parcel in) {
            clientName = in.readString();
            clientType = in.readString();
            String categoriesJson = in.readString();
            if (!StringUtils.isEmpty(categoriesJson)) {
                categories = Utility.fromJsonList(categoriesJson, CategoryResp.Category.class);
            }
            // Both parcelables are read with this class's class loader.
            ClassLoader cl = SavedState.class.getClassLoader();
            addressComponent = in.readParcelable(cl);
            address = in.readString();
            location = in.readParcelable(cl);
            channel = in.readString();
            operationManager = in.readString();
            classCount = in.readLong();
            relatedSchool = in.readString();
            onlineProductManager = in.readString();
            String relationString = in.readString();
            if (!StringUtils.isEmpty(relationString)) {
                relations = Utility.fromJsonList(relationString, GroupRelationInfo.class);
            }
            membersCount = in.readLong();
            wxGroup = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(clientName);
            dest.writeString(clientType);
            // Lists are written as Gson JSON text rather than element by element, and a null list
            // writes a null string.
            dest.writeString(categories != null ? JsonUtils.getGson().toJson(categories) : null);
            dest.writeParcelable(addressComponent, flags);
            dest.writeString(address);
            dest.writeParcelable(location, flags);
            dest.writeString(channel);
            dest.writeString(this.operationManager);
            // Counts are written as longs, so a SavedState made with the no-arg constructor
            // parcels 0 for each.
            dest.writeLong(classCount);
            dest.writeString(relatedSchool);
            dest.writeString(onlineProductManager);
            dest.writeString(relations != null ? JsonUtils.getGson().toJson(relations) : null);
            dest.writeLong(membersCount);
            dest.writeString(wxGroup);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * The view must be a TextView or the cast throws. The method returns its text with surrounding
     * whitespace removed.
     */
    public String getText2(View view) {
        return ((TextView) view).getText().toString().trim();
    }

    /**
     * These provider interfaces let ClientBuilder fetch metadata and relations only when the
     * matching setter is called.
     */
    public interface MetaDataProvider {
        List<MetaData> getMetaDatas();
    }

    public interface RelationsProvider {
        List<GroupRelationInfo> getRelations();
    }

    public interface ClientInfoConsumer {
        void accept(ContactBundle info);
    }

    public static class ClientBuilder {
        /**
         * Every setter edits this one instance and build returns it rather than a copy, so
         * setClientInfo must come first or the other setters throw NullPointerException.
         */
        private ContactBundle info;

        public ClientBuilder setClientInfo(ContactBundle info) {
            this.info = info;
            return this;
        }

        /**
         * Replaces clients with a new one-element list instead of appending, so after two calls
         * only the second client remains.
         */
        public ClientBuilder addClient(GroupInfo client) {
            List<GroupInfo> clients = new ArrayList<>();
            clients.add(client);

            info.clients = clients;

            return this;
        }

        /**
         * A null provider leaves metaDatas unchanged, but a provider that returns null sets it to
         * null.
         */
        public ClientBuilder setMetaDatas(MetaDataProvider metaDatas) {
            if (metaDatas != null) {
                info.metaDatas = metaDatas.getMetaDatas();
            }

            return this;
        }

        /**
         * Same rule as setMetaDatas: only a non-null provider overwrites relations.
         */
        public ClientBuilder setRelations(RelationsProvider relations) {
            if (relations != null) {
                info.relations = relations.getRelations();
            }
            return this;
        }

        /**
         * Passes the bundle to the consumer for edits that have no setter here; a null consumer is
         * ignored.
         */
        public ClientBuilder apply(ClientInfoConsumer c) {
            if (c != null) {
                c.accept(this.info);
            }
            return this;
        }

        public ContactBundle build() {
            return this.info;
        }
    }

    /**
     * Returns the string resource id of the first failing check, in the order name, address, class
     * count, or null when all pass. Each value is trimmed first, so a name of three spaces gives
     * the empty-name error even if the address is also empty.
     */
    public Integer validate(boolean requiredMembersCount) {
        if (StringUtils.isEmpty(nameView.getText().toString().trim())) {
            return R.string.create_crm_client_v1p1_err_empty_name;
        }
        if (StringUtils.isEmpty(addressView.getText().toString().trim())) {
            return R.string.create_crm_client_v1p1_err_empty_address;
        }
        // Class count is required only when requiredMembersCount is false; with true, an empty
        // class count passes.
        if (StringUtils.isEmpty(classCountView.getText().toString().trim()) && !requiredMembersCount) {
            return R.string.create_crm_client_v1p1_err_empty_class_count;
        }

        return null;
    }
}
