/*
 * Reads the device contacts provider and turns its rows into ContactEntity lists headed by a
 * SectionHelper.SectionEntity, for a sectioned contact picker. getAllContactMap and
 * getContactMapByGroup query Contacts rows and pass the cursor to readContacts, which builds
 * id-keyed entities and hands the ids that have phones to attachPhoneNumbers. attachPhoneNumbers
 * replaces them with one copy per 11-character parsed number. getContactsForGroup and
 * filterContacts flatten or filter those entities and put a SectionEntity first, built with the
 * three section providers. The sort provider prefixes "60" to letter names and "80" to the rest,
 * and the key and title resolvers group entries by that prefix.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.SectionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TextParser;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalContactsManager {
    /**
     * Read by position in readContacts: index 0 is the contact id, 1 is the display name and 2 is
     * the has-phone flag, so reordering these columns breaks that method.
     */
    private static final String[] contactProjection
            = new String[]{ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER};

    /**
     * Read by position in getAllGroups: index 0 is the group id, 1 is the title and 2 is the
     * member count.
     */
    private static final String[] groupProjection =
            new String[]{ContactsContract.Groups._ID,
                    ContactsContract.Groups.TITLE,
                    ContactsContract.Groups.SUMMARY_COUNT};

    /**
     * Only CONTACT_ID is needed from group-membership data rows; getContactMapByGroup reads it as
     * a long at index 0.
     */
    private static final String[] groupMembershipProjection =
            new String[]{ContactsContract.Data.CONTACT_ID,};

    /**
     * attachPhoneNumbers reads index 0 as the contact id, which it uses to find the entity in the
     * map, and index 1 as the raw number.
     */
    private static final String[] phoneProjection
            = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    private Context context;

    /**
     * These three providers are passed together to every SectionHelper.createSectionEntity call in
     * this class. Only the title resolver holds state, the Context it needs for a string resource.
     */
    private SectionHelper.SectionKeyProvider<ContactEntity> sectionKeyResolver;
    private SectionHelper.SectionSortKeyProvider<ContactEntity> sectionIndexProvider;
    private SectionHelper.SectionTitleProvider<ContactEntity> sectionTitleResolver;

    /**
     * The Context is kept for content-resolver queries, TextParser and the section title resource.
     */
    public LocalContactsManager(Context context) {
        this.context = context;
        this.sectionIndexProvider = new SectionIndexProvider();
        this.sectionKeyResolver = new SectionKeyResolver();
        this.sectionTitleResolver = new SectionTitleResolver(context);
    }

    /**
     * 返回联系人名也排查后的联系人
     *
     * @param originData 原始数据
     * @param key        用户输入的过滤的关键字
     * @return 从原始数据中查找
     */
    public List filterContacts(List originData, String key) {
        // Returns the very list it was given, not a copy, when the key is empty or there is no
        // data.
        if (StringUtils.isEmpty(key) || originData == null || originData.isEmpty()) {
            return originData;
        }

        // A contact matches when the upper-cased key occurs in its sort name (already upper case
        // from readContacts), else in its upper-cased display name, else in its raw phone number.
        // The first hit adds it, so each contact appears at most once. Example: key "li" becomes
        // "LI" and matches sort name "LIMING".
        String upperKey = key.toUpperCase();
        List<ContactEntity> temp = new ArrayList<ContactEntity>();

        for (Object e : originData) {
            // Skips items that are not contacts, such as the SectionEntity at the head of lists
            // built here, so an earlier result can be filtered again.
            if (!(e instanceof ContactEntity)) {
                continue;
            }
            ContactEntity ce = (ContactEntity) e;
            String sn = ce.getSortName();
            if (sn != null && sn.contains(upperKey)) {
                temp.add(ce);
            } else {
                sn = ce.getDisplayName();
                if (sn != null && sn.toUpperCase().contains(upperKey)) {
                    temp.add(ce);
                } else {
                    String number = ce.getPhoneNumber();
                    if (!StringUtils.isEmpty(number) && number.contains(upperKey)) {
                        temp.add(ce);
                    }
                }
            }
        }

        // No match yields null rather than an empty list, so callers must handle null as well as
        // the unfiltered input.
        if (temp.isEmpty()) {
            return null;
        }

        // The result has the same shape as getContactsForGroup: one SectionEntity first, then the
        // matching contacts.
        originData = new ArrayList<Object>();
        SectionHelper.SectionEntity sectionEntity
                = SectionHelper.createSectionEntity(temp, sectionIndexProvider,
                sectionKeyResolver, sectionTitleResolver, true);
        originData.add(sectionEntity);
        originData.addAll(temp);

        return originData;
    }

    /**
     * 获取系统所有的分组
     */
    public List<GroupSummary> getAllGroups() {

        // Stays null when the cursor is null or empty or the query throws. It can be an empty list
        // when every group has zero members.
        List<GroupSummary> groupSummaryList = null;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();

            // The summary URI is queried because it supplies SUMMARY_COUNT; the selection keeps
            // only rows whose DELETED column is 0.
            cursor = contentResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                    groupProjection, ContactsContract.Groups.DELETED + "=?",
                    new String[]{"0"}, null);

            if (cursor != null && cursor.getCount() > 0) {
                groupSummaryList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    GroupSummary groupSummary = new GroupSummary();
                    long groupId = cursor.getLong(0);
                    String groupName = cursor.getString(1);
                    groupSummary.setGroupId(groupId);
                    groupSummary.setGroupName(groupName);
                    int groupCount = cursor.getInt(2);
                    // Groups with no members are left out, although their id and name were already
                    // read.
                    if (groupCount > 0) {
                        groupSummaryList.add(groupSummary);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.errorWithThrowable("LocalContactsManager", "getAllGroupList error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupSummaryList;
    }

    /**
     * 获取指定分组（-1 为全部）的联系人
     * @param groupId 分组id
     * @param alreadySelectedList 已选择的号码，这些号码会被排除
     */
    public List getContactsForGroup(long groupId, ArrayList<String> alreadySelectedList) {

        HashMap<String, ContactEntity> contactMap;
        // A groupId of -1 means every contact; any other value is looked up as a provider group
        // id.
        if (groupId == -1) {
            contactMap = getAllContactMap();
        } else {
            contactMap = getContactMapByGroup(groupId);
        }
        // Exclusion is applied only when a non-empty list of already-selected numbers was passed.
        boolean filterContact = alreadySelectedList != null && !alreadySelectedList.isEmpty();
        ArrayList<ContactEntity> allContactsList = null;
        if (contactMap != null && !contactMap.isEmpty()) {
            allContactsList = new ArrayList<>();
            Set<Map.Entry<String, ContactEntity>> entrySet = contactMap.entrySet();
            for (Map.Entry<String, ContactEntity> entry : entrySet) {
                ContactEntity contact = entry.getValue();
                String phoneNumber = contact.getPhoneNumber();
                // A contact is kept only if it has a phone number and, when filtering, that exact
                // number string is not in alreadySelectedList. Numbers from attachPhoneNumbers are
                // the parsed 11-character forms, so the list must use the same form to match.
                if ((!filterContact || !alreadySelectedList.contains(phoneNumber)) && !StringUtils.isEmpty(phoneNumber)) {
                    contact.setSelected(1);
                    allContactsList.add(contact);
                }
            }
            // The map is emptied after its values are copied; the entities live on in the returned
            // list.
            contactMap.clear();
        }
        // Returns an empty list, never null, when no contact qualifies; otherwise the
        // SectionEntity comes first and the contacts follow.
        List sectionEntityList = new ArrayList<>();
        if (allContactsList != null && !allContactsList.isEmpty()) {
            SectionHelper.SectionEntity sectionEntity = SectionHelper.createSectionEntity(allContactsList, sectionIndexProvider, sectionKeyResolver, sectionTitleResolver, true);
            sectionEntityList.add(sectionEntity);
            sectionEntityList.addAll(allContactsList);
        }
        return sectionEntityList;
    }

    /**
     * 查询某个分组下的联系人
     * @param groupId 分组id
     */
    public HashMap<String, ContactEntity> getContactMapByGroup(long groupId) {

        // First pass: collect the CONTACT_ID of each group-membership data row whose DATA1
        // equals groupId. Second pass: load those ids in batches.
        ContentResolver contentResolver = context.getContentResolver();

        List<String> contactIds = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    groupMembershipProjection,
                    ContactsContract.Data.DATA1 + "=?" + " AND "
                            + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(groupId),
                            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.DATA1 + " ASC");
            // Each membership row adds its contact id as a string, ready to be a selection
            // argument for the second pass.
            if (cursor != null && cursor.getCount() > 0) {
                contactIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    contactIds.add(String.valueOf(cursor.getLong(0)));
                }
            }
        } catch (Exception e) {
            FileLogger.errorWithThrowable("LocalContactsManager", "getContactByGroupId error", e);
        } finally {
            // The cursor is reset to null so the same variable can be reused by the batch queries
            // below.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        HashMap<String, ContactEntity> contactMap = null;

        // Returns null, not an empty map, when the group has no members or the membership query
        // failed.
        if (contactIds==null||contactIds.isEmpty()){
            return contactMap;
        }

        // 分批查询，每批最多 900 个参数
        int length = contactIds.size();
        // Keeps each query's bound arguments under SQLite's usual 999 limit. Example: 2000 ids
        // give page = ceil(2000 / 900.0) = 3, with batches of 900, 900 and 2000 − 2 × 900 = 200.
        int page = (int) Math.ceil(length / 900.0f);
        String[] array = contactIds.toArray(new String[length]);

        for (int i = 0; i < page; i++) {
            // Only the last batch can be shorter than 900; every earlier one is full.
            int arrayLen = i == (page - 1) ? length - i * 900 : 900;
            StringBuilder sb = new StringBuilder();
            sb.append(ContactsContract.Contacts._ID);
            // ContentQueries.appendInClause adds to the _ID column the clause for arrayLen
            // arguments, and newArray supplies exactly that many.
            ContentQueries.appendInClause(arrayLen, sb);
            String[] newArray = new String[arrayLen];
            // Copies this batch's slice from offset i × 900 of the full id array.
            System.arraycopy(array, i * 900, newArray, 0, arrayLen);

            try {
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection,
                        sb.toString(), newArray, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                // Each batch is read into its own map, which is then merged into the result.
                HashMap<String, ContactEntity> batchMap = readContacts(cursor, null);
                // readContacts returns null for an empty cursor, so such batches are skipped.
                // putAll lets a later batch overwrite an entry with the same key.
                if (batchMap != null) {
                    if (contactMap == null) {
                        contactMap = batchMap;
                    } else {
                        contactMap.putAll(batchMap);
                    }
                }
            } catch (Exception e) {
                FileLogger.errorWithThrowable("LocalContactsManager", "getContactByGroupId error", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        contactIds.clear();

        return contactMap;
    }


    /**
     * 读取从设备上指定的所有联系人
     */
    public HashMap<String, ContactEntity> readContacts(Cursor cursor, HashMap<String, ContactEntity> contactMap) {
        // Fills contactMap, creating it if null, with one entity per row keyed by contact id. If
        // any row has phone numbers, the whole map is then replaced by the result of
        // attachPhoneNumbers. That result holds only per-number copies, so contacts without a
        // usable number drop out. When no row has a number, the id-keyed map is returned as it is.
        // A null or empty cursor returns the given map unchanged, possibly null.
        if (cursor != null && cursor.getCount() > 0) {
            if (contactMap == null) {
                contactMap = new HashMap<>();
            }
            ArrayList<String> contactIdList = new ArrayList<>();
            ContactEntity contactEntity;
            String contactId;
            String displayName;
            String temp;
            String sortName;
            while (cursor.moveToNext()) {
                contactEntity = new ContactEntity();

                contactId = cursor.getString(0);
                displayName = cursor.getString(1);

                contactEntity.setDisplayName(displayName);
                // The sort name falls back to "" for a blank name. Otherwise it is the trimmed
                // name, replaced by TextParser's result when that is non-null. It is always
                // upper-cased, which filterContacts relies on when it compares sort names directly
                // with the upper-cased key.
                sortName = "";
                if (!StringUtils.isEmpty(displayName)) {
                    sortName = displayName.trim();
                    temp = TextParser.parseText(context, sortName);
                    if (temp != null) {
                        sortName = temp;
                    }
                }

                contactEntity.setSortName(sortName.toUpperCase());
                // Column 2 is HAS_PHONE_NUMBER; only ids with a positive value are looked up in
                // the phone table.
                if (cursor.getInt(2) > 0) {
                    contactIdList.add(contactId);
                }

                contactEntity.setContactId(contactId);
                contactMap.put(contactId, contactEntity);
            }
            // The cursor is closed here, so it is consumed; the callers' finally blocks close it
            // again.
            cursor.close();

            if (!contactIdList.isEmpty()) {
                contactMap = attachPhoneNumbers(contactMap, contactIdList);
            }
        }

        return contactMap;
    }

    /**
     * 查询所有的联系人信息
     */
    public HashMap<String, ContactEntity> getAllContactMap() {

        HashMap<String, ContactEntity> contactMap = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, contactProjection,
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            // readContacts closes the cursor itself on success; the finally block covers the case
            // where it throws first.
            contactMap = readContacts(cursor, null);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("LocalContactsManager", "getAllContacts error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactMap;
    }

    /**
     * Builds a new map with one copy of a contact for each usable phone number, keyed by the
     * contact id followed by the number. Example: id "12" and number "12345678901" give key
     * "1212345678901", which also becomes the copy's contactId. The input map is only read, and
     * ids without qualifying numbers are absent from the result.
     */
    public HashMap<String, ContactEntity> attachPhoneNumbers(HashMap<String, ContactEntity> contacts
            , List<String> contactIdList) {
        // Null or empty input is returned as given, so a null map stays null.
        if (contacts == null || contacts.isEmpty()
                || contactIdList == null || contactIdList.isEmpty()) {
            return contacts;
        }

        HashMap<String, ContactEntity> resultContacts = new HashMap<String, ContactEntity>();

        int length = contactIdList.size();
        // Lists longer than 900 are split, and each slice is handled by a recursive call. That
        // call takes the single-query path because the slice has at most 900 ids. Example: 1000
        // ids give the slices [0, 900) and [900, 1000).
        if (length > 900) {
            int page = (int) Math.ceil(length / 900.0f);
            for (int i = 0; i < page; i++) {
                List<String> subList = i == (page - 1) ? contactIdList.subList(i * 900, length)
                        : contactIdList.subList(i * 900, (i + 1) * 900);
                resultContacts.putAll(attachPhoneNumbers(contacts, subList));
            }
            return resultContacts;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        ContentQueries.appendInClause(length, sb);
        String[] array = contactIdList.toArray(new String[length]);

        Cursor cursor = null;
        ContactEntity contactEntity;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    phoneProjection,
                    sb.toString(),
                    array, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Despite the names, phoneNumber holds column 0, the contact id, and del holds
                    // column 1, the raw number. phoneNumber is reused below to build the map key.
                    String phoneNumber = cursor.getString(0);
                    String del = cursor.getString(1);
                    // Numbers with spaces are compacted before Utility.parsePhoneNumber sees them.
                    if (del.contains(" ")) {
                        del = Utility.removeWhitespace(del).trim();
                    }

                    String parsePhoneNumber = Utility.parsePhoneNumber(del);
                    // Only parsed numbers exactly 11 characters long whose contact id is in the
                    // input map are kept.
                    if (parsePhoneNumber != null && parsePhoneNumber.length() == 11
                            && !StringUtils.isEmpty(parsePhoneNumber)
                            && contacts.containsKey(phoneNumber)) {
                        contactEntity = contacts.get(phoneNumber);
                        // A fresh entity is made per number, so a contact with two qualifying
                        // numbers yields two entries. Only the name, sort name, number and
                        // combined id are copied.
                        ContactEntity copy = new ContactEntity();
                        phoneNumber = phoneNumber + parsePhoneNumber;
                        copy.setContactId(phoneNumber);
                        copy.setPhoneNumber(parsePhoneNumber);
                        copy.setSortName(contactEntity.getSortName());
                        copy.setDisplayName(contactEntity.getDisplayName());
                        resultContacts.put(phoneNumber, copy);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.errorWithThrowable("LocalContactsManager", "getPhoneNumbers error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultContacts;
    }

    /**
     * SectionKey resolver.
     */
    private static class SectionKeyResolver
            implements SectionHelper.SectionKeyProvider<ContactEntity> {

        /**
         * sectionIndex is a sort key from SectionIndexProvider. Keys starting with "80" (empty or
         * non-letter names) all share the key "80"; the others use the third character, the first
         * letter of the sort name. Example: "60WANG" gives "W".
         */
        @Override
        public String getSectionKey(ContactEntity item, String sectionIndex) {
            String firstTwoChars = getFirstTwoChars(sectionIndex);
            if ("80".equals(firstTwoChars)) {
                return firstTwoChars;
            }
            return getThirdChar(sectionIndex);
        }
    }

    /**
     * SectionTitle resolver.
     */
    private static class SectionTitleResolver
            implements SectionHelper.SectionTitleProvider<ContactEntity> {
        private Context context;

        public SectionTitleResolver(Context context) {
            this.context = context;
        }

        /**
         * The "80" group gets a localized title from resources; each letter group uses its key as
         * its title.
         */
        @Override
        public String getSectionTitle(ContactEntity item, String sectionIndex, String sectionKey) {
            String firstTwoChars = getFirstTwoChars(sectionIndex);
            if ("80".equals(firstTwoChars)) {
                return context.getString(R.string.import_from_local_contacts_list_section_undefined_py);
            }
            return sectionKey;
        }
    }


    /**
     * 获得字符串的前2个字符
     *
     * @param in 输入的字符串
     * @return 前2个字符
     */
    public static String getFirstTwoChars(String in) {
        // Needs a string of at least two characters; every key from SectionIndexProvider has one.
        return in.substring(0, 2);
    }

    /**
     * SectionIndex provider.
     */
    private static class SectionIndexProvider implements SectionHelper.SectionSortKeyProvider<ContactEntity> {

        /**
         * Prefixes "60" when the first character is an ASCII letter and "80" otherwise, so letter
         * names sort ahead of the rest when keys are compared as strings. Examples: "LI" gives
         * "60LI", "9A" gives "809A", and an empty sort name gives "80".
         */
        @Override
        public String getSortKey(ContactEntity item) {
            ContactEntity contactEntity = item;
            String sortName = contactEntity.getSortName();
            if (sortName.length() < 1) {
                return "80" + sortName;
            }
            char firstChar = sortName.charAt(0);
            // 是字母
            if (firstChar >= 'A' && (firstChar <= 'Z' || firstChar >= 'a') && firstChar <= 'z') {
                return "60" + sortName;
            }
            return "80" + sortName;
        }

    }

    /**
     * 获得字符串的第3个字符
     *
     * @param in 输入的字符串
     * @return 第3个字符
     */
    public static String getThirdChar(String in) {
        // Called only for "60" keys, which always have a third character because their sort name
        // is non-empty.
        return String.valueOf(in.charAt(2));
    }

    /**
     * Id and title of a provider contact group as filled by getAllGroups; the member count is used
     * only to drop empty groups and is not stored.
     */
    public static class GroupSummary {
        private long groupId;
        private String groupName;

        public long getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /**
     * 「<b>功能描述</b>」联系人实体<br>
     */
    public static class ContactEntity implements Parcelable {
        /**
         * One field name does not match its accessor: setExtraThree writes extraFour.
         */
        private Integer status;

        /**
         * 联系人标示
         */
        private String contactId;

        /**
         * 联系人姓名
         **/
        private String displayName;

        /**
         * 排序用的名称。
         */
        private String sortName;

        /**
         * 扩展字段１
         */
        private String sectionKey;

        /**
         * 联系人号码
         **/
        private String phoneNumber;
        /**
         * 扩展字段1
         */
        private String extraOne;
        /**
         * 扩展字段2
         */
        private String extraTwo;
        /**
         * 扩展字段4
         */
        private String extraFour;

        /**
         * The member's user id, user type, sex, birthday and extension when the contact is a known
         * user (e.g. picked from another group); null for a phone contact.
         */
        private String userId;
        private String userType;
        private Integer sex;
        private String birthday;
        private String extension;

        /**
         * 构造一个联系人
         */
        public ContactEntity() {
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public Integer getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getExtension() {
            return extension;
        }

        public void setSectionKey(String sectionKey) {
            this.sectionKey = sectionKey;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        /**
         * 功能描述： 设置联系人标示
         *
         * @param contactId 联系人标示
         */
        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public void setExtraTwo(String extraTwo) {
            this.extraTwo = extraTwo;
        }

        /**
         * 功能描述：设置联系人姓名
         *
         * @param displayName 联系人姓名
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * 功能描述：设置联系人手机号码
         *
         * @param phoneNumber 联系人手机号码
         */
        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * 设置排序用的名称。
         *
         * @param sortName 名称。
         */
        public void setSortName(String sortName) {
            this.sortName = sortName;
        }

        public void setExtraThree(String extraThree) {
            this.extraFour = extraThree;
        }

        public String getExtraFour() {
            return extraFour;
        }

        /**
         * 功能描述： 返回此联系人的姓名
         *
         * @return 联系人的姓名
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * 功能描述： 返回此联系人的手机号码
         *
         * @return 联系人的手机号码
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }

        /**
         * 获得排序用的名称。
         *
         * @return 名称。
         */
        public String getSortName() {
            return sortName;
        }

        public Integer getStatus() {
            return status;
        }

        /**
         * 联系人是否选中
         */
        public void setSelected(int type) {

        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ContactEntity.class != o.getClass()) {
                return false;
            }

            ContactEntity that = (ContactEntity) o;

            return !(contactId != null && !contactId.equals(that.contactId)) && super.equals(o);
        }

        public void setExtraOne(String extraOne) {
            this.extraOne = extraOne;
        }

        public String getExtraOne() {
            return extraOne;
        }

        /**
         * Rebuilds an entity through the private Parcel constructor, which reads the fields back
         * in the order writeToParcel wrote them.
         */
        public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
            @Override
            public ContactEntity createFromParcel(Parcel source) {
                return new ContactEntity(source);
            }

            @Override
            public ContactEntity[] newArray(int size) {
                return new ContactEntity[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match readFromParcel exactly. A null display name, section key or
         * extra field is written as "" and a null status as -1, so these come back as "" and -1.
         * contactId, the phone number and the user fields keep null. Whitespace is removed from
         * the phone number in the field itself before it is written.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status == null ? -1 : status);
            dest.writeString(this.contactId);
            dest.writeString(this.displayName == null ? "" : displayName.trim());
            dest.writeString(this.sectionKey == null ? "" : sectionKey);
            if (!StringUtils.isEmpty(phoneNumber) && phoneNumber.contains(" ")) {
                phoneNumber = Utility.removeWhitespace(phoneNumber).trim();
            }
            dest.writeString(phoneNumber == null ? phoneNumber : phoneNumber.trim());
            dest.writeString(this.extraOne == null ? "" : extraOne);
            dest.writeString(this.extraTwo == null ? "" : extraTwo);
            dest.writeString(this.extraFour == null ? "" : extraFour);
            dest.writeString(userId);
            dest.writeString(userType);
            // writeValue keeps a null sex apart from zero, and readValue in readFromParcel reads
            // it back as an Integer.
            dest.writeValue(sex);
            dest.writeString(birthday);
            dest.writeString(extension);
        }

        /**
         * 获得联系人标示
         *
         * @return 联系人标示
         */
        public String getContactId() {
            return contactId;
        }

        public String getExtraTwo() {
            return extraTwo;
        }

        public String getSectionKey() {
            return sectionKey;
        }

        protected void readFromParcel(Parcel in) {
            status = in.readInt();
            contactId = in.readString();
            displayName = in.readString();
            sectionKey = in.readString();
            phoneNumber = in.readString();
            extraOne = in.readString();
            extraTwo = in.readString();
            extraFour = in.readString();
            userId = in.readString();
            userType = in.readString();
            sex = (Integer) in.readValue(Integer.class.getClassLoader());
            birthday = in.readString();
            extension = in.readString();
        }

        private ContactEntity(Parcel in) {
            readFromParcel(in);
        }
    }
}
