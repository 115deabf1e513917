/*
 * Carries group and message parameters (group id, number, type and name, message id and type,
 * title, text, parent id and role) between Android components as a Parcelable. Callers start from
 * builder(), newBuilder(), createGroup() or createGroupMessage(). They chain setters that all
 * write into one lazily created entity, then take that entity with build(). writeToParcel and the
 * Parcel constructor visit the twelve fields in the same order, because a Parcel is read back by
 * position and not by name.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParameterEntity implements Parcelable {

    public String groupNumber;

    public String groupId;

    public String groupName;

    public String messageType;

    public String groupType;

    /**
     * Boxed so it can be null. It is parceled with writeValue and readValue, which keep a null
     * apart from false, while the other fields go through writeString.
     */
    public Boolean isManager;

    public String mTitle;

    public String messageId;

    public String userType;

    public String type;

    public String text;

    public String mParentId;

    public static class Builder {

        /**
         * Every setter on this builder shares this object. build() hands out this same instance,
         * so a second build() returns it again, and setters called after build() still change the
         * entity already returned.
         */
        ParameterEntity mEntity = null;

        /**
         * groupId, groupName, groupNumber, groupType and manager only delegate to the matching set
         * methods, so both spellings fill the same field.
         */
        public Builder groupId(String groupId) {
            return setGroupId(groupId);
        }

        public Builder groupName(String groupName) {
            return setGroupName(groupName);
        }

        public Builder groupNumber(String groupNumber) {
            return setGroupNumber(groupNumber);
        }

        public Builder groupType(String groupType) {
            return setGroupType(groupType);
        }

        public Builder manager(Boolean manager) {
            return setManager(manager);
        }

        public Builder setGroupId(String str) {
            ensureEntity();
            this.mEntity.groupId = str;
            return this;
        }

        public Builder setGroupNumber(String str) {
            ensureEntity();
            this.mEntity.groupNumber = str;
            return this;
        }

        public Builder setGroupType(String str) {
            ensureEntity();
            this.mEntity.groupType = str;
            return this;
        }

        public Builder setMessageId(String str) {
            ensureEntity();
            this.mEntity.messageId = str;
            return this;
        }

        public Builder setMessageType(String str) {
            ensureEntity();
            this.mEntity.messageType = str;
            return this;
        }

        public Builder setParentId(String str) {
            ensureEntity();
            this.mEntity.mParentId = str;
            return this;
        }

        public Builder setText(String str) {
            ensureEntity();
            this.mEntity.text = str;
            return this;
        }

        public Builder setTitle(String str) {
            ensureEntity();
            this.mEntity.mTitle = str;
            return this;
        }

        public Builder setType(String str) {
            ensureEntity();
            this.mEntity.type = str;
            return this;
        }

        public Builder setManager(Boolean bool) {
            ensureEntity();
            this.mEntity.isManager = bool;
            return this;
        }

        /**
         * Stores the role in the userType field, which writeToParcel sends as the ninth value.
         */
        public Builder setUserRole(String str) {
            ensureEntity();
            this.mEntity.userType = str;
            return this;
        }

        public Builder setGroupName(String str) {
            ensureEntity();
            this.mEntity.groupName = str;
            return this;
        }

        /**
         * Only the setters call ensureEntity, so build() returns null when no setter ran;
         * builder().build() yields null, not an empty entity.
         */
        public ParameterEntity build() {
            return this.mEntity;
        }

        // Creates the entity lazily on the first setter call
        private void ensureEntity() {
            if (this.mEntity == null) {
                this.mEntity = new ParameterEntity();
            }
        }
    }

    public ParameterEntity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder(): each call gives a fresh Builder that holds no entity yet.
     */
    public static Builder newBuilder() {
        return builder();
    }

    /**
     * Fills the four group fields in one chain and returns the Builder, not the entity, so callers
     * can add more setters before build().
     */
    public static Builder createGroup(String groupId, String groupNumber, String groupType, String groupName) {
        return builder().setGroupId(groupId).setGroupNumber(groupNumber).setGroupType(groupType).setGroupName(groupName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds on createGroup and adds messageId. For example, createGroupMessage("g1", "100", "t",
     * "name", "m9").build() has those five fields set and the other seven null.
     */
    public static Builder createGroupMessage(String groupId, String groupNumber, String groupType, String groupName, String messageId) {
        return createGroup(groupId, groupNumber, groupType, groupName).setMessageId(messageId);
    }

    /**
     * The field order here is the wire format, running from groupNumber first to mParentId last.
     * The Parcel constructor reads in exactly this order, so a new field has to be added at the
     * same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.groupNumber);
        parcel.writeString(this.groupId);
        parcel.writeString(this.groupName);
        parcel.writeString(this.messageType);
        parcel.writeString(this.groupType);
        parcel.writeValue(this.isManager);
        parcel.writeString(this.mTitle);
        parcel.writeString(this.messageId);
        parcel.writeString(this.userType);
        parcel.writeString(this.type);
        parcel.writeString(this.text);
        parcel.writeString(this.mParentId);
    }

    /**
     * Only CREATOR calls this. Each read takes the value written at the same position by
     * writeToParcel, so reordering either side shifts every later field into the wrong member.
     */
    protected ParameterEntity(Parcel parcel) {
        this.groupNumber = parcel.readString();
        this.groupId = parcel.readString();
        this.groupName = parcel.readString();
        this.messageType = parcel.readString();
        this.groupType = parcel.readString();
        // Passing Boolean's class loader lets readValue rebuild the boxed value, and a null
        // written by writeValue comes back as null.
        this.isManager = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        this.mTitle = parcel.readString();
        this.messageId = parcel.readString();
        this.userType = parcel.readString();
        this.type = parcel.readString();
        this.text = parcel.readString();
        this.mParentId = parcel.readString();
    }

    public static final Creator<ParameterEntity> CREATOR = new Creator<ParameterEntity>() {
        @Override
        public ParameterEntity createFromParcel(Parcel parcel) {
            return new ParameterEntity(parcel);
        }

        @Override
        public ParameterEntity[] newArray(int size) {
            return new ParameterEntity[size];
        }
    };
}
